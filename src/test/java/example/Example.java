package example;

import android.graphics.PointF;
import android.os.Looper;

import com.bykv.vk.openvk.tz.tz.wt.playback.AndroidMediaPlayer;
import com.bytedance.adsdk.anim.value.Keyframe;
import com.bytedance.adsdk.wt.tz.animation.PointKeyframeAnimation;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host app's part: creates the SDK's real entry classes, feeds them sample input and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        System.out.println("SDK " + android.os.Build.VERSION.SDK_INT + " " + RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void mediaAndAnimation() throws Throwable {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1500, 0);
        info.scheduleInfoAtOffset(500, 701, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("sample.mp4"), info);
        AndroidMediaPlayer player = new AndroidMediaPlayer();
        player.setOnPreparedListener(p -> System.out.println("player: prepared"));
        player.setRenderObserver((p, what, extra) -> {
            System.out.println("player: info " + what);
            return true;
        });
        player.setOnCompletionListener(p -> System.out.println("player: completed"));
        player.setDataSourcePath("sample.mp4");
        player.prepareAsync();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        player.start();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        player.release();

        PointKeyframeAnimation point = new PointKeyframeAnimation(List.of(
                new Keyframe<>(new PointF(0, 0), new PointF(100, 50), null, 0f, 30f),
                new Keyframe<>(new PointF(100, 50), new PointF(100, 200), null, 30f, 60f)));
        for (float progress : new float[] {0f, 0.25f, 0.5f, 0.75f, 1f}) {
            point.setProgress(progress);
            System.out.println("point at " + progress + ": " + point.getValue());
        }
    }
}
