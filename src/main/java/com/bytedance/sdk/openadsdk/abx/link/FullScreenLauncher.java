/*
 * Validates an ad model and starts the matching full-screen or reward video activity for it.
 * launchFullScreenVideo checks, in order, the model, its response, the response's first material
 * and a usable context. On the first failure it reports through the callback and returns false.
 * Otherwise it resets the response to its first material, optionally updates conversion state,
 * builds the Intent through RewardIntentWriter plus extras copied from the source activity, and
 * hands it to ActivityStarter. A true result only means the start was submitted; the launch
 * outcome arrives through the callback's onSuccess or onError.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.component.utils.ActivityStarter;
import com.bytedance.sdk.openadsdk.activity.single.TTFullScreenExpressVideoActivity;
import com.bytedance.sdk.openadsdk.activity.single.TTFullScreenVideoActivity;
import com.bytedance.sdk.openadsdk.activity.single.TTRewardExpressVideoActivity;
import com.bytedance.sdk.openadsdk.activity.single.TTRewardVideoActivity;
import com.bytedance.sdk.openadsdk.component.reward.launch.RewardIntentWriter;
import com.bytedance.sdk.openadsdk.core.AdSdkContext;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.core.model.AdTypeUtils;
import com.bytedance.sdk.openadsdk.event.TimeoutReport;
import com.bytedance.sdk.openadsdk.dynamic.link.AdRequestParams;


/**
 * 全屏激励视频跳转统一入口。<br>
 */
public final class FullScreenLauncher {

    /**
     * Receives the launch outcome. onError gets both validation failures, delivered before false
     * is returned, and start failures reported by ActivityStarter.
     */
    public interface ShowCallback {
        void onSuccess();
        void onError(Throwable e);
    }

    /**
     * 根据广告数据跳转到全屏激励视频页面。<br>
     *
     * @param activity     当前Activity，null时使用应用级别Context
     * @param materialMeta 素材模型，不能为null
     * @param tag          传给激励页的标记
     * @param isMuted      传给激励页的开关
     * @param orientationAngle 屏幕方向
     * @param startShowTime    开始展示时间
     * @param adRequestParams   广告参数
     * @param userData     额外数据
     * @param callback     展示回调
     * @return true表示已提交启动流程，false表示参数非法
     */
    public static boolean launchFullScreenVideo(
            Activity activity,
            AdModel materialMeta,
            String tag,
            boolean isMuted,
            int orientationAngle,
            long startShowTime,
            AdRequestParams adRequestParams,
            Object userData,
            ShowCallback callback
    ) {
        // Each check returns immediately after notifying, so the callback sees at most one
        // validation error and no Intent is built or started.
        if (materialMeta == null) {
            notifyFailure(callback, new IllegalStateException("materialMeta is null"));
            return false;
        }

        AdResponse adResponse = materialMeta.getAdResponse();
        // A response that is missing or reports itself invalid stops the launch before its first
        // material is read.
        if (adResponse == null || !adResponse.isValid()) {
            notifyFailure(callback, new IllegalStateException("adInfo is invalid"));
            return false;
        }

        AdModel firstMaterialMeta = adResponse.getFirstMaterial();
        if (firstMaterialMeta == null) {
            notifyFailure(callback, new IllegalStateException("first material is null"));
            return false;
        }

        // A null activity falls back to the SDK-wide context; the launch fails only when both are
        // null.
        Context context = activity != null ? activity : AdSdkContext.getContext();
        if (context == null) {
            notifyFailure(callback, new IllegalStateException("context is null"));
            return false;
        }

        // 预处理广告响应与首素材
        prepareMaterial(adResponse, firstMaterialMeta);

        // 判断是否需要写入转化链路标记
        boolean shouldApplyTransferLink = markConversionReported(firstMaterialMeta);

        // 构建 Intent 并写入核心数据
        Intent rewardIntent = new Intent(context, resolveActivityClass(firstMaterialMeta));
        // The activity passed here is the caller's argument and may be null even though a context
        // was found.
        RewardIntentWriter.write(rewardIntent, activity, isMuted, adResponse, tag);

        // Launch metadata is written after RewardIntentWriter, so these values replace any
        // same-named extras it set.
        rewardIntent.putExtra("orientation_angle", orientationAngle);
        rewardIntent.putExtra("start_show_time", startShowTime);
        rewardIntent.putExtra("back_up", true);

        // Copied after the core extras, so media_extra and user_id from the source activity's
        // Intent take precedence over same-named extras set earlier.
        copyExtrasFrom(activity, rewardIntent);
        // Only set when markConversionReported returned true, that is, when the first material's
        // ad type supports the conversion link.
        if (shouldApplyTransferLink) {
            rewardIntent.putExtra("extra_conversion_link", 5);
        }

        // 启动目标页面
        ActivityStarter.start(
                context,
                rewardIntent,
                new ActivityStarter.StartCallback() {
                    @Override
                    public void onSuccess() {
                        // A null callback is tolerated; success is then not reported anywhere.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The failure is recorded as a show_ad_fail event tagged
                        // activity_start_fail for the first material before the throwable is
                        // forwarded, so it is logged even when no callback was given.
                        TimeoutReport.report(firstMaterialMeta, "show_ad_fail", firstMaterialMeta.getEventTag(), "activity_start_fail");
                        notifyFailure(callback, throwable);
                    }
                },
                true
        );

        // True means the Intent was handed to ActivityStarter, not that the page was shown.
        return true;
    }

    /**
     * 通知失败回调（内部统一处理）。<br>
     *
     * @param callback 回调
     * @param throwable 异常
     */
    private static void notifyFailure(ShowCallback callback, Throwable throwable) {
        // With a null callback, failures are dropped without any report from this method.
        if (callback != null) {
            callback.onError(throwable);
        }
    }

    /**
     * 预处理广告响应与首素材。<br>
     *
     * @param adResponse        广告响应
     * @param firstMaterialMeta 初始素材
     */
    private static void prepareMaterial(AdResponse adResponse, AdModel firstMaterialMeta) {
        // The response's current index is reset to 0 and the first material's show-started flag is
        // cleared, so each launch starts from the first material.
        adResponse.setCurrentIndex(0);
        firstMaterialMeta.setShowStarted(false);
    }

    /**
     * 处理转化链路标记。<br>
     *
     * @param firstMaterialMeta 首素材
     * @return 是否需要在 Intent 中写入转化链路标记
     */
    private static boolean markConversionReported(AdModel firstMaterialMeta) {

        // Unsupported ad types leave the material untouched and add no conversion extra to the
        // Intent.
        if (!AdTypeUtils.supportsConversionLink(firstMaterialMeta)) {
            return false;
        }
        // This mutates the first material before the Intent is built: its conversion state is
        // updated, and the link on its conversion info is replaced when that info exists.
        firstMaterialMeta.updateConversionState(7, 8);
        if (firstMaterialMeta.getConversionInfo() != null) {
            firstMaterialMeta.getConversionInfo().setLink("");
        }
        return true;
    }

    /**
     * 解析对应的激励/全屏Activity。<br>
     *
     * @param firstMaterialMeta 首素材
     * @return Activity Class
     */
    private static Class<?> resolveActivityClass(AdModel firstMaterialMeta) {

        // The mapping has four outcomes. For example, reward false and express true selects
        // TTFullScreenExpressVideoActivity, while reward true and express false selects
        // TTRewardVideoActivity.
        boolean isRewardSlot = firstMaterialMeta.isRewardVideo();
        boolean isExpressAd = firstMaterialMeta.isExpressAd();
        if (isRewardSlot) {
            return isExpressAd ? TTRewardExpressVideoActivity.class : TTRewardVideoActivity.class;
        }
        return isExpressAd
                ? TTFullScreenExpressVideoActivity.class
                : TTFullScreenVideoActivity.class;
    }


    /**
     * 从来源 Activity 复制 media_extra/user_id。<br>
     *
     * @param activity       来源Activity
     * @param rewardIntent   目标Intent
     */
    private static void copyExtrasFrom(Activity activity, Intent rewardIntent) {
        // A null activity, or an activity without an Intent, copies nothing. hasExtra guards keep
        // absent keys from being added with null values.
        Intent currentIntent = activity == null ? null : activity.getIntent();
        if (currentIntent == null) {
            return;
        }
        if (currentIntent.hasExtra("media_extra")) {
            rewardIntent.putExtra("media_extra", currentIntent.getStringExtra("media_extra"));
        }
        if (currentIntent.hasExtra("user_id")) {
            rewardIntent.putExtra("user_id", currentIntent.getStringExtra("user_id"));
        }
    }
}
