/*
 * Checks the AdPage that PageFactory builds for an "ad" page inside an AdSession, with
 * Robolectric's ShadowMediaPlayer scripting each video's length, first-frame info and error.
 * page() builds an activity, container and session, listens on the session's event bus, and
 * records event names into events while dropping consecutive repeats. play() also sends the
 * playback state and the load event and creates the surfaces so that playback can start. Tests
 * advance the main looper by set times and compare the events and the AdEventReporter reports.
 */
package com.bytedance.sdk.openadsdk.adpage.container;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.*;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.abx.link.*;
import com.bytedance.sdk.openadsdk.abx.page.*;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.dynamic.track.*;
import com.bytedance.sdk.openadsdk.flow.dsl.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    /**
     * Holds event names, with consecutive duplicates collapsed by record().
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Shared with the session and the CountdownTickGate; page() sets its active page to "ad-1".
     */
    private final PlaybackState state = new PlaybackState();
    private FrameLayout container;
    private final List<AdPage> pages = new ArrayList<>(); // the host keeps its pages

    /** An ad video file; the platform player is told its media. */
    public static String video(int durationMs, boolean firstFrame, int errorAtMs) throws Exception {
        File file = File.createTempFile("video", ".mp4");
        // Sixteen zero bytes only make the file exist; the media info registered under its path
        // decides what the player sees.
        Files.write(file.toPath(), new byte[16]);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        // Info 3 is MEDIA_INFO_VIDEO_RENDERING_START. Without firstFrame it is scheduled past the
        // end, so it never arrives.
        info.scheduleInfoAtOffset(firstFrame ? 1 : durationMs + 1, 3, 0);
        // An errorAtMs of 0 pushes the error past the end. The error is MEDIA_ERROR_UNKNOWN with
        // extra MEDIA_ERROR_IO.
        info.scheduleErrorAtOffset(errorAtMs > 0 ? errorAtMs : durationMs + 1, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
        return file.getPath();
    }

    /** The device creates the surfaces of the views under the given one. */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            // Robolectric does not create surfaces itself, so surfaceCreated is called on each
            // registered callback so the player can attach.
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(((SurfaceView) view).getHolder());
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    public static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void record(List<String> names, Object name) {
        // Skips null and any name equal to the last one kept. For example, progress, progress,
        // complete gives [video_progress, play_complete].
        if (name != null && (names.isEmpty() || !names.get(names.size() - 1).equals(name))) {
            names.add(String.valueOf(name));
        }
    }

    public static List<String> reports(boolean data) {
        return ShadowLog.getLogsForTag("AdEventReporter").stream()
                .map(log -> data ? log.msg : log.msg.substring(0, log.msg.indexOf(" ad="))).collect(Collectors.toList());
    }

    private AdPage page(String ad) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        state.setActivePageId("ad-1");
        AdSession session = new AdSession(PagesTest.host(activity, container), new DynamicTrackerFactory(), state,
                new CountdownTickGate(state), new PagePerformanceTracker());
        // An event is recorded by its "name", or by "reason" when it has no name. Events without
        // data, or with a player_state_changed value, map to null and are skipped.
        session.getEventBus().addListener(e -> record(events, e.getData() == null || e.getData().containsValue("player_state_changed")
                ? null : e.getData().getOrDefault("name", e.getData().get("reason"))));
        FlowConfig flow = new FlowConfig();
        flow.setMaterial(new AdModel(new JSONObject(ad)));
        PageConfig config = new PageConfig();
        config.setId("ad-1");
        config.setType("ad");
        // The cast holds because the config's type is "ad".
        AdPage page = (AdPage) new PageFactory(flow).createPage(config, session);
        page.init(session, null);
        pages.add(page);
        return page;
    }

    private AdPage play(int durationMs, boolean firstFrame, int errorAtMs) throws Exception {
        AdPage page = page("{id: 1, vast: {}, video_url: '" + video(durationMs, firstFrame, errorAtMs) + "'}");
        // The order matters: the playback state comes first, then the load event, then surfaces
        // for the player.
        page.onPlaybackState(state);
        page.onLoadEvent(LoadEvent.PAGE);
        createSurfaces(container);
        return page;
    }

    @Test
    public void playsTheAdsVideoInTheSessionAndSendsItsEventsToThePage() throws Exception {
        play(1000, true, 0);
        idle(1500);
        // A 1000 ms video idled for 1500 ms runs to completion.
        assertEquals(Arrays.asList("render_finish", "video_progress", "play_complete"), events);
    }

    @Test
    public void hidingThePageOrShowingTheDialogPausesTheVideoUntilItComesBack() throws Exception {
        AdPage page = play(2000, true, 0);
        idle(500);
        // The page is hidden at 500 ms, and the next 3000 ms must record nothing.
        page.onHideEvent(LoadEvent.HOST);
        events.clear();
        idle(3000);
        assertEquals(Collections.emptyList(), events);
        page.onLoadEvent(LoadEvent.HOST);
        idle(500);
        AdView dialog = (AdView) page.getDialogHost();
        dialog.setPopupVisible(true);
        // A visible popup plus onDialogShow pauses the video in the same way.
        dialog.onDialogShow();
        events.clear();
        idle(3000);
        assertEquals(Collections.emptyList(), events);
        dialog.onDialogDismiss();
        dialog.setPopupVisible(false);
        // After the dismiss and the regained focus, the rest of the video plays out.
        page.onFocusChanged(true);
        idle(3000);
        assertEquals(Arrays.asList("dialog_dismiss", "video_progress", "play_complete"), events);
        assertTrue(reports(false).contains("vast mute"));
    }

    @Test
    public void anErrorOrAMissingFirstFrameEndsThePlayOnce() throws Exception {
        // The error fires at 500 ms of a 3000 ms video.
        play(3000, true, 500);
        idle(4000);
        assertEquals(Arrays.asList("render_finish", "video_progress", "play_error"), events);
        assertTrue(reports(false).contains("video error"));
        events.clear();
        // Without a first frame, a 20 s video idled for 12 s ends in play_timeout before its end.
        play(20000, false, 0);
        idle(12000);
        assertEquals(Arrays.asList("render_finish", "video_progress", "play_timeout"), events);
    }

    @Test
    public void aTemplateAdPrerendersThenActivatesAndDropsAResultOfAnOlderGeneration() throws Exception {
        AdPage page = page("{id: 2, is_express: true}");
        // The load callback reports success with code 0 after the looper runs.
        assertTrue(page.load((ok, code, message) -> events.add(ok + "/" + code)));
        idle(10);
        assertTrue(page.show() && page.isActivated());
        // This is a second page's controller; nextGeneration after its prerender starts means its
        // result must be dropped, and only "true/0" remains.
        RewardExpressController late = (RewardExpressController) page("{id: 3, is_express: true}").getPlayer();
        assertTrue(late.prerenderTarget((ok, code, message) -> events.add("late")));
        late.nextGeneration();
        idle(10);
        assertEquals(Arrays.asList("true/0"), events);
    }
}
