/*
 * Drives AndroidMediaPlayer through Robolectric's scripted ShadowMediaPlayer and checks the order
 * of listener callbacks, each logged as a string in events. play prepares asynchronously and idles
 * the main looper so the prepared callback runs. It then starts playback and advances two seconds
 * of looper time so that scheduled info, error and completion events all fire. The error
 * listener's result decides whether completion still follows an error, and a throwing listener
 * must be logged without breaking playback.
 */
package com.bykv.vk.openvk.tz.tz.wt.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidMediaPlayerTest {
    private final List<String> events = new ArrayList<>();

    private AndroidMediaPlayer playerWithListeners(boolean errorHandled) {
        AndroidMediaPlayer player = new AndroidMediaPlayer();
        player.setOnPreparedListener(p -> events.add("prepared"));
        player.setOnCompletionListener(p -> events.add("completed"));
        player.setOnInfoListener((p, what, extra) -> events.add("info " + what + "/" + extra));
        // List.add returns true, so the listener returns exactly errorHandled while still
        // recording the error.
        player.setOnErrorListener((p, what, extra) -> events.add("error " + what + "/" + extra) && errorHandled);
        return player;
    }

    private static void play(MediaPlayer player) throws Throwable {
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void playsAppDataSourceThroughPreparedInfoAndCompletion() throws Throwable {
        // A 1000 ms clip with no preparation delay; its duration is checked at the end.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        info.scheduleInfoAtOffset(200, 701, 0);
        // The provider answers for any source, so the custom DataSource needs no registration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> info);
        AndroidMediaPlayer player = playerWithListeners(true);
        player.setDataSource(new MediaSource.DataSource() {
            public int readAt(long position, byte[] buffer, int offset, int size) { return -1; }
            public long getSize() { return 0; }
            public void close() { }
        });

        play(player);

        assertEquals(List.of("prepared", "info 701/0", "completed"), events);
        assertEquals(1000, player.getDuration());
    }

    @Test
    public void errorEndsPlaybackWithCompletionOnlyWhenUnhandled() throws Throwable {
        // Both cases run in one test, so events is cleared on each pass.
        for (boolean handled : new boolean[] {true, false}) {
            events.clear();
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
            info.scheduleErrorAtOffset(300, 1, -1004);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("broken.mp4"), info);
            AndroidMediaPlayer player = playerWithListeners(handled);
            player.setDataSourcePath("broken.mp4");

            play(player);

            // Returning false from the error listener is what lets completion follow the error.
            assertEquals(handled ? List.of("prepared", "error 1/-1004")
                    : List.of("prepared", "error 1/-1004", "completed"), events);
        }
    }

    @Test
    public void listenerExceptionIsReportedAndSwallowed() throws Throwable {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("sample.mp4"), new ShadowMediaPlayer.MediaInfo(500, 0));
        AndroidMediaPlayer player = playerWithListeners(true);
        player.setOnPreparedListener(p -> {
            throw new IllegalStateException("listener failed");
        });
        player.setDataSourcePath("sample.mp4");

        play(player);

        // The throwing prepared listener adds nothing, yet completion still arrives; the log check
        // finds the report under ErrorReporter carrying the listener's exception.
        assertEquals(List.of("completed"), events);
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").stream().anyMatch(
                l -> l.msg.startsWith("code=88") && "listener failed".equals(l.throwable.getMessage())));
    }
}
