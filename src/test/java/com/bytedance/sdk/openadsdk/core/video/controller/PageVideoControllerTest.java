/*
 * Exercises PageVideoController under Robolectric by building it over a FrameLayout that becomes
 * the activity's content view, then giving it a dynamic-proxy VideoPlayerCallback that appends
 * each invoked method name to events. Each test then drives the controller in order: play, surface
 * creation through createSurfaces, and idle time through idle. It asserts the callback sequence,
 * the report names returned by reports, and the controller's state getters.
 */
package com.bytedance.sdk.openadsdk.core.video.controller;

import static com.bytedance.sdk.openadsdk.adpage.container.AdViewTest.*;
import static android.content.pm.ActivityInfo.*;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.video.layout.VideoLayout;
import com.bytedance.sdk.openadsdk.core.widget.PlayMenuView;

import java.lang.reflect.Proxy;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import videoplayer.api.VideoPlayerCallback;

@RunWith(RobolectricTestRunner.class)
public class PageVideoControllerTest {
    /**
     * Callback method names in call order, written by the proxy in setUp; the looping test clears
     * it so only callbacks after the loop switch count.
     */
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);
    /**
     * Built in a field initializer from an AdModel over an empty JSONObject; the container is only
     * made the activity's content in setUp, before any test runs.
     */
    private final PageVideoController controller = new PageVideoController(activity, new AdModel(new JSONObject()), container);

    @Before
    public void setUp() {
        activity.setContentView(container);
        // Every callback method, whatever its signature, is recorded by name through record and
        // answered with null.
        controller.setPlayerCallback((VideoPlayerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VideoPlayerCallback.class}, (proxy, method, args) -> { record(events, method.getName()); return null; }));
    }

    @Test
    public void playsOnceTheSurfaceExistsAndReportsStartPlayProgressTrackAndEnd() throws Exception {
        controller.play(new VideoPlayConfig(video(1000, true, 0), false));
        // The texture is destroyed right after play, so 500 ms of idling must leave the controller
        // unprepared; playback may only start once createSurfaces supplies a surface.
        controller.onTextureDestroyed(controller.getVideoManager(), null);
        idle(500);
        assertFalse(controller.isPrepared());
        createSurfaces(container);
        idle(1500);
        // Expected order: a progress tick, the render start, another tick, then completion, with
        // no duplicate completion.
        assertEquals(Arrays.asList("onProgress", "onRenderStart", "onProgress", "onComplete"), events);
        assertEquals(Arrays.asList("video play", "load stage_5", "video start", "track videoPercent30", "video play_track"), reports(false));
    }

    @Test
    public void seeksByPercentTogglesFullScreenAndLoops() throws Exception {
        controller.play(new VideoPlayConfig(video(1000, true, 0), false));
        createSurfaces(container);
        idle(100);
        VideoLayout layout = controller.getVideoManager();
        // Seeks by percent: 60 with the flag set, then seek completion, and 250 ms later the
        // position must be at least 600.
        controller.onSeekProgress(layout, 60, true);
        controller.onSeekComplete(layout, 60);
        idle(250);
        assertTrue(controller.getCurrentPosition() >= 600);
        // onViewAttach toggles: the first call gives landscape, FLAG_FULLSCREEN set and the layout
        // moved out of container; the second restores portrait, clears the flag and puts the
        // layout back.
        for (int i = 0; i < 2; i++) {
            controller.onViewAttach(layout, null);
            assertEquals(i == 0 ? SCREEN_ORIENTATION_LANDSCAPE : SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
            assertEquals(i == 0, (activity.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0);
            assertEquals(i == 0, layout.getParent() != container);
        }
        // After looping is switched on, 2500 ms of idling must show progress but never onComplete.
        controller.onLoopingChanged(true, "user");
        events.clear();
        idle(2500);
        assertTrue(events.contains("onProgress") && !events.contains("onComplete"));
    }

    @Test
    public void theMenusPauseActionPausesThePlayer() throws Exception {
        controller.play(new VideoPlayConfig(video(1000, true, 0), false));
        createSurfaces(container);
        idle(100);
        // The menu pause action takes a null extra and must leave the controller paused and the
        // player not playing.
        controller.onMenuAction(PlayMenuView.Action.MENU_PAUSE_OPER, null);
        assertTrue(controller.isPaused());
        assertFalse(controller.isPlayerPlaying());
    }
}
