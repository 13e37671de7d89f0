package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host app's part: creates the SDK's real entry classes, feeds them sample input and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        System.out.println("SDK " + android.os.Build.VERSION.SDK_INT + " " + RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void bytedanceBases() throws Exception {
        com.bytedance.sdk.openadsdk.core.wx.render.UgenSplashController topBar =
                new com.bytedance.sdk.openadsdk.core.wx.render.UgenSplashController(RuntimeEnvironment.getApplication(),
                        new com.bytedance.sdk.openadsdk.core.model.AdModel(),
                        new org.json.JSONObject("{type: 'LinearLayout', children: [{type: 'CountdownText'},"
                                + " {type: 'Text', id: 'Skip', text: '${skip}', event: 'skip'}]}"),
                        new org.json.JSONObject("{skip: 'Skip ad'}"));
        topBar.render(new com.bytedance.sdk.openadsdk.core.wx.listener.RenderCallback() {
            @Override
            public void onRenderSuccess(android.view.View view) {
                topBar.updateCountdown(3, 15);
                android.view.ViewGroup bar = (android.view.ViewGroup) view;
                System.out.println("top bar: " + bar.getClass().getSimpleName() + " with "
                        + ((android.widget.TextView) bar.getChildAt(0)).getText() + " s left and '"
                        + ((android.widget.TextView) bar.getChildAt(1)).getText() + "'");
            }

            @Override
            public void onRenderFail(int code, String message) {
                System.out.println("top bar failed: " + code + " " + message);
            }
        }, 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
