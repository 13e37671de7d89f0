package example;

import android.graphics.PointF;
import android.os.Looper;

import com.bykv.vk.openvk.tz.tz.wt.playback.AndroidMediaPlayer;
import com.bytedance.adsdk.anim.value.Keyframe;
import com.bytedance.adsdk.wt.tz.animation.PointKeyframeAnimation;

import java.time.Duration;
import java.util.List;

import com.bytedance.sdk.openadsdk.abx.validation.DslValidator;
import com.bytedance.sdk.openadsdk.abx.validation.ErrorInfo;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfigParser;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

import java.util.Arrays;

import org.json.JSONObject;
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

    @Test
    public void coherence() throws Exception {
        // A module that outputs its JSON argument, then the last value written to it.
        String hex = "0061736d01000000010b0260027f7f0060017f017f020e0103656e76066f7574707574000003040301"
                + "000005030100010611037f014180080b7f0141000b7f0141000b072304066d656d6f7279020005616c6c6f"
                + "63000106696e766f6b65000205777269746500030a27030b002300230020006a24000b0e00200020011000"
                + "2301230210000b0a0020002401200124020b";
        byte[] wasm = java.util.HexFormat.of().parseHex(hex);
        try (com.unity3d.coherence.CoherenceEngine engine = new com.unity3d.coherence.CoherenceEngine(
                new com.unity3d.coherence.AppContextConfig.Builder(RuntimeEnvironment.getApplication()).build());
             com.unity3d.coherence.WasmInstance instance = engine.getInstanceFactory().createInstance(
                     new com.unity3d.coherence.WasmModule.Builder().setWasmBytes(wasm).build())) {
            instance.write(" (written)".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            byte[] out = instance.invoke("{\"greeting\":\"hello\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            System.out.println("coherence: " + new String(out, java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    @Test
    public void flowDsl() throws Exception {
        // A video ad, then an end card its linked material can't show (no show time), then a playable page that goes back.
        AdModel ad = new AdResponse(Arrays.asList(new AdModel(new JSONObject("{'id':1,'playable_url':'https://p'}")),
                new AdModel(new JSONObject("{'id':2,'multi_ad_config':{'show_time':0}}")))).getAdList().get(0);
        String finishGoto = "'events':[{'on':{'protocol':'page','name':'finish'},'actions':[{'type':'page.goto','args':{'id':'%s'}}]}]";
        JSONObject dsl = new JSONObject("{'dynamic_link_dsl':{'entryPageId':'video','pages':["
                + "{'pageId':'video','type':'ad','materialBinding':{'index':0}," + String.format(finishGoto, "endcard") + "},"
                + "{'pageId':'endcard','type':'endcard','materialBinding':{'index':1}," + String.format(finishGoto, "play") + "},"
                + "{'pageId':'play','type':'playable','materialBinding':{'index':0}," + String.format(finishGoto, "video") + "}]}}");
        FlowConfig flow = new FlowConfigParser().parseFlow(dsl, ad);
        for (ErrorInfo error : new DslValidator().validateWithMaterials(flow, ad)) {
            System.out.println("DSL error: " + error);
        }
        for (PageConfig page : flow.getPages()) {
            System.out.println("DSL page: " + page.getPageId() + " (" + page.getType() + ")" + (page.getPageId().equals(flow.getEntryPage()) ? " entry" : ""));
        }
    }

    @Test
    public void bytedanceBases() throws Exception {
        com.bytedance.sdk.openadsdk.core.wx.render.UgenSplashController topBar =
                new com.bytedance.sdk.openadsdk.core.wx.render.UgenSplashController(RuntimeEnvironment.getApplication(),
                        new AdModel(new JSONObject()),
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

    @Test
    public void screenLayout() throws Exception {
        // A square (1:1) creative on a portrait page: the layout pads the window around it.
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.bytedance.sdk.openadsdk.core.AdSdkContext.init(activity);
        com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext page =
                new com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext(activity, null,
                        new AdModel(new JSONObject("{ad_slot: {duration_slot_type: 7}, aspect_ratio: 1}")), null, 1);
        page.screenHelper.applyLayout(page, false);
        android.view.View decor = activity.getWindow().getDecorView();
        System.out.println("screen layout: " + page.adType + " page " + page.width + "x" + page.height + " dp, window padding "
                + decor.getPaddingLeft() + "/" + decor.getPaddingTop() + "/" + decor.getPaddingRight() + "/" + decor.getPaddingBottom()
                + ", size for landscape " + Arrays.toString(com.bytedance.sdk.openadsdk.component.reward.controller.ScreenLayoutHelper
                .getSizeForOrientation(2, activity, page.adModel)));
    }
}
