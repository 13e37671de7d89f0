/*
 * Sizes and positions a full-screen ad page inside its Activity window. The constructor sets
 * window features and flags. applyLayout then derives the ad's dp size from screen size,
 * orientation and aspect ratio, stores it in a RewardPageContext and pads the decor view to center
 * the ad. Square-window mode, checked through SquareWindowHelper, bypasses that path: sizes come
 * from the shorter decor side minus the status bar, and postApplyWindowSize centers the target
 * view at that size. getSizeFor and the static size methods measure the laid-out decor view and
 * correct for orientation; when a setting is on, they can swap in system-density sizes and report
 * the difference, while PaddingApplier adds status-bar padding on notch or screen-adapt devices
 * once the decor covers the screen.
 */
package com.bytedance.sdk.openadsdk.component.reward.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.component.utils.LogUtils;
import com.bytedance.sdk.component.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.activity.single.PageBehavior;
import com.bytedance.sdk.openadsdk.core.AdSdkContext;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.render.window.SquareWindowHelper;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.sdk.openadsdk.core.settings.SettingsHolder;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.utils.ScreenUtils;

import org.json.JSONObject;

/**
 * 广告页面的窗口尺寸、方向与 padding 适配工具。
 */
public class ScreenLayoutHelper {

    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;
    /**
     * Sizes below this count as not yet laid out. computeWindowSize and getWindowSizeWithAd
     * compare it against pixels, while computeSize compares it against dp values.
     */
    private static final int MIN_VISIBLE_THRESHOLD = 10;

    /**
     * Status-bar height converted to dp in the constructor; none of this class's own methods read
     * it afterwards.
     */
    protected int insetPx = 0;
    private Activity activity;
    private AdModel adModel;
    /**
     * Set once in the constructor, from the context when one is given; applyLayout treats any
     * value other than ORIENTATION_LANDSCAPE as portrait.
     */
    private int orientation;

    /**
     * Screen height from ScreenUtils in pixels, converted to dp with the activity's density, so it
     * matches the dp padding math in applyLayout.
     */
    private float getScreenHeight() {
        int screenHeight = ScreenUtils.getScreenHeight(activity);
        return ScreenUtils.pxToDp(activity, screenHeight);
    }

    /**
     * 将广告窗口尺寸同步到实际 View 的 LayoutParams（居中 + FrameLayout）。
     */
    private static void applyWindowSize(final Activity activity, final View targetView, final AdModel adModel) {
        // In square mode the view gets a centered square whose side comes from computeWindowSize.
        // Otherwise it is reset to fill its parent with no gravity, which undoes an earlier square
        // layout.
        boolean squareMode = SquareWindowHelper.isSquareMode(activity);
        final int targetWidth;
        final int targetHeight;
        final int targetGravity;

        if (squareMode) {
            // 使用居中的方形窗口尺寸
            float[] sizes = computeWindowSize(activity, getOrientation(activity, adModel));
            targetWidth = (int) sizes[0];
            targetHeight = (int) sizes[1];
            // A side of 0 arises when the status bar is at least as tall as the short side,
            // because computeWindowSize clamps at 0; the current layout is then left untouched.
            if (targetWidth <= 0 || targetHeight <= 0) {
                return;
            }
            targetGravity = Gravity.CENTER;
        } else {
            // 未启用时使用 match_parent 尺寸
            targetWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            targetHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            targetGravity = Gravity.NO_GRAVITY;
        }

        ViewGroup.LayoutParams currentLp = targetView.getLayoutParams();
        FrameLayout.LayoutParams newLp;
        // Existing FrameLayout params are changed in place. Other params are copied into
        // FrameLayout params so gravity can be set, and a view with no params gets fresh ones.
        if (currentLp instanceof FrameLayout.LayoutParams) {
            newLp = (FrameLayout.LayoutParams) currentLp;
        } else if (currentLp != null) {
            newLp = new FrameLayout.LayoutParams(currentLp);
        } else {
            newLp = new FrameLayout.LayoutParams(targetWidth, targetHeight);
        }

        // Compared before the assignments below, so setLayoutParams, which triggers a new layout,
        // is called only when width, height or gravity actually differ.
        boolean needUpdate = newLp.width != targetWidth || newLp.height != targetHeight || newLp.gravity != targetGravity;
        newLp.width = targetWidth;
        newLp.height = targetHeight;
        newLp.gravity = targetGravity;

        if (needUpdate) {
            targetView.setLayoutParams(newLp);
        }
    }

    public ScreenLayoutHelper(RewardPageContext context) {
        // Delegates with the context's own fields; the main constructor then recomputes the
        // context's orientation through prepareContext before using it.
        this(context.activity, context.adModel, context.orientation, context.immersive, context);
    }

    /**
     * 判断目标方向与设备当前方向是否均为横屏。
     * @param deviceOrientation 方向一
     * @param windowOrientation 方向二
     * @return true 表示两者均为横屏
     */
    private static boolean isBothLandscape(int deviceOrientation, int windowOrientation) {
        // Both arguments are compared against 2, which equals Configuration.ORIENTATION_LANDSCAPE
        // as well as this class's landscape code, so getDecorOffset can pass a raw Configuration
        // value.
        return ORIENTATION_LANDSCAPE == deviceOrientation
                && ORIENTATION_LANDSCAPE == windowOrientation;
    }

    /**
     * @param adModel     广告对象
     * @param orientation 页面方向，context 不为空时以 context 中的方向为准
     * @param immersive   传给窗口标志设置的开关
     * @param context     页面上下文，可为 null；不为空时会被填充比例与方向
     */
    public ScreenLayoutHelper(Activity activity, AdModel adModel, int orientation, boolean immersive, RewardPageContext context) {
        this.activity = activity;
        this.adModel = adModel;
        this.immersive = immersive;
        // prepareContext fills ratio and orientation first, so a given context overrides the
        // orientation argument.
        if (context != null) {
            prepareContext(context);
            orientation = context.orientation;
        }
        this.orientation = orientation;

        try {
            insetPx = ScreenUtils.pxToDp(activity, ScreenUtils.getStatusBarHeight());

            // Android accepts requestWindowFeature only before content is added to the window, so
            // this constructor has to run before setContentView. A failure there lands in the
            // catch below, and the window flags after it are then not applied.
            if (!activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE)) {
                activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Landscape pages and screens without a notch get FLAG_FULLSCREEN; only a
            // non-landscape page on a notch screen keeps its status-bar area.
            if (this.orientation == ORIENTATION_LANDSCAPE || !ScreenUtils.isNotchScreen(activity)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, "", "", "", 83, "");
            Log.e("", "init: ", t);
        }
    }

    /**
     * Passed unchanged to SystemUiHelper by applyWindowFlags.
     */
    private boolean immersive;

    /**
     * 计算居中方形窗口的像素尺寸，必要时扣除状态栏高度。
     * @return width=result[0], height=result[1]
     */
    private static float[] computeWindowSize(Activity activity, int orientation) {
        // Example: a 1080x2340 px decor in portrait with a 90 px status bar gives min 1080, minus
        // 90, so a 990x990 px square. In landscape with neither a notch nor screen adapt, the
        // status bar is kept and the square is 1080x1080.
        float[] result = new float[2];

        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight();

        boolean screenAdaptOn = AdSdkContext.getConfig().getScreenAdaptMode() == 1;
        boolean hasNotch = ScreenUtils.isNotchScreen(activity);

        boolean subtractStatusBar = orientation == ORIENTATION_PORTRAIT || hasNotch || screenAdaptOn;
        // Read from window insets or the platform resource through the local getStatusBarHeight,
        // not from ScreenUtils as getWindowSizeWithAd does.
        int statusBarHeight = getStatusBarHeight(activity, decorView);

        // A decor below 10 px in either side has not been laid out yet, so the display metrics
        // stand in for its size.
        if (width < MIN_VISIBLE_THRESHOLD || height < MIN_VISIBLE_THRESHOLD) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        }

        int windowSize = Math.min(width, height);
        if (subtractStatusBar) {
            // Clamped at 0 so a status bar taller than the short side cannot give a negative size;
            // applyWindowSize then skips the update.
            windowSize = Math.max(windowSize - statusBarHeight, 0);
        }
        result[0] = windowSize;
        result[1] = windowSize;

        return result;
    }

    public void applyWindowFlags() {
        // Delegates to SystemUiHelper with this page's orientation and immersive switch;
        // applyLayout calls it on every non-square layout pass.
        SystemUiHelper.applyWindowFlags(activity, orientation, immersive, 1);
    }

    /**
     * 延迟 300ms 隐藏状态栏背景视图。
     *
     * @param handler 用于 postDelayed 延迟执行的 handler
     */
    public void hideStatusBarDelayed(WeakHandler handler) {
        // Without a handler nothing is scheduled.
        if (handler == null) {
            return;
        }
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs 300 ms later, when the window may already be gone. Any
                            // exception is reported instead of being thrown on the handler's
                            // thread.
                            View decor = activity.getWindow().getDecorView();
                            if (decor != null) {
                                // statusBarBackground is the platform view drawn behind the status
                                // bar; setting it GONE removes that colored band.
                                View statusBarBg = decor.findViewById(
                                        android.R.id.statusBarBackground);
                                if (statusBarBg != null) {
                                    statusBarBg.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            ErrorReporter.report(
                                    e,
                                    "",
                                    "", "", 108, "");
                        }
                    }
                },
                300L);
    }

    /**
     * 将广告窗口尺寸同步设置到实际 View 的 LayoutParams 上，通过 post 在下一帧执行。
     */
    public static void postApplyWindowSize(final Activity activity, final View targetView, final AdModel adModel) {
        // Posting to the view's queue runs the sizing after the current layout pass, when the
        // decor normally has real dimensions. computeWindowSize still falls back to display
        // metrics if it does not.
        if (activity == null || targetView == null) {
            return;
        }
        targetView.post(new Runnable() {
            @Override
            public void run() {
                applyWindowSize(activity, targetView, adModel);
            }
        });
    }

    private void prepareContext(RewardPageContext context) {
        // The ratio comes from the ad and the orientation from getOrientation, so on Android 8.0
        // the live configuration decides instead of the ad.
        context.ratio = context.adModel.getAspectRatio();
        context.orientation = getOrientation(context.activity, context.adModel);
    }

    /**
     * @return 页面方向；Android 8.0 上按当前 Configuration 判断，其余版本取广告配置
     */
    public static int getOrientation(Activity activity, AdModel adModel) {
        // Portrait is the default when neither a configuration nor an ad model is available.
        int orientation = ORIENTATION_PORTRAIT;
        // Only API 26 exactly reads the configuration, where any non-portrait value, including
        // undefined, maps to landscape. Every other version uses the ad's orientation.
        if (Build.VERSION_CODES.O == Build.VERSION.SDK_INT) {
            Resources resources = activity != null ? activity.getResources() : null;

            Configuration configuration = resources != null ? resources.getConfiguration() : null;
            if (configuration != null) {
                switch (configuration.orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        orientation = ORIENTATION_PORTRAIT;
                        break;
                    default:
                        orientation = ORIENTATION_LANDSCAPE;
                        break;
                }
            }
        } else if (adModel != null) {
            orientation = adModel.getOrientation();
        }
        return orientation;
    }

    /**
     * 计算并应用广告 View 的布局尺寸与 padding。
     * @param context RewardPageContext，会被填充 width/height 字段
     * @param expand true 表示直接使用屏幕尺寸，false 按 ratio 计算边距
     */
    public void applyLayout(RewardPageContext context, boolean expand) {
        if (context == null) {
            return;
        }
        // Square mode only fills the context with the square dp size and returns, leaving window
        // flags and decor padding unchanged.
        boolean squareMode = SquareWindowHelper.isSquareMode(activity);
        if (squareMode) {
            float[] windowSize = getWindowSizeWithAd(activity, orientation, true, context.adModel);
            context.width = (int) windowSize[0];
            context.height = (int) windowSize[1];
            return;
        } else {
            applyWindowFlags();
        }

        float screenRealWidth = getScreenWidth();
        float screenRealHeight = getScreenHeight();
        // Width and height are picked from the longer or shorter side by the target orientation,
        // so a device still held the other way yields the intended shape.
        float screenWidth = orientation == ORIENTATION_LANDSCAPE
                ? Math.max(screenRealWidth, screenRealHeight)
                : Math.min(screenRealWidth, screenRealHeight);
        float screenHeight = orientation == ORIENTATION_LANDSCAPE
                ? Math.min(screenRealWidth, screenRealHeight)
                : Math.max(screenRealWidth, screenRealHeight);
        int statusBarHeight = ScreenUtils.pxToDp(activity, ScreenUtils.getStatusBarHeight());

        // On notch screens the status bar is taken from the height in portrait and from the width
        // in landscape, the axis where it sits in each case.
        if (orientation != ORIENTATION_LANDSCAPE) {
            if (ScreenUtils.isNotchScreen(activity)) {
                // 竖屏：高度扣除状态栏
                screenHeight -= statusBarHeight;
            }
        } else if (ScreenUtils.isNotchScreen(activity)) {
            // 横屏：宽度扣除状态栏
            screenWidth -= statusBarHeight;
        }

        if (expand) {
            context.width = (int) screenWidth;
            context.height = (int) screenHeight;
            return;
        }

        // 按比例居中，短边两侧各保留 20dp
        int paddingLeft = 0;
        int paddingRight = 20;
        int paddingTop;
        int paddingBottom;
        // Portrait example: with a 360x780 dp screen and ratio 0.5625, the ad height is
        // (360-40)/0.5625 ≈ 568.9. Top and bottom padding are (780-568.9)/2 ≈ 105 and the sides
        // 20, giving a 320x570 dp ad. Ratio 0 or 100 gives no padding at all, so the ad takes the
        // full screen size.
        if (orientation != ORIENTATION_LANDSCAPE) {
            if (context.ratio != 0.0F && context.ratio != 100.0F) {
                paddingTop = (int) Math.max((screenHeight - (screenWidth - 20.0F - 20.0F) / context.ratio) / 2.0F, 0.0F);
                paddingBottom = paddingTop;
                paddingLeft = 20;
            } else {
                paddingTop = 0;
                paddingBottom = 0;
                paddingRight = 0;
            }
        } else {
            // Landscape mirrors this: a 780x360 dp screen at ratio 1.778 gives an ad width of
            // (360-40)*1.778 ≈ 569, side padding 105, top and bottom 20, and a 570x320 dp ad.
            if (context.ratio != 0.0F && context.ratio != 100.0F) {
                paddingLeft = (int) Math.max((screenWidth - (screenHeight - 20.0F - 20.0F) * context.ratio) / 2.0F, 0.0F);
                paddingRight = paddingLeft;
                paddingTop = 20;
                paddingBottom = 20;
            } else {
                paddingTop = 0;
                paddingBottom = 0;
                paddingRight = 0;
            }
        }
        // The size is stored in the context even when the padding step below is skipped.
        context.width = (int) (screenWidth - paddingLeft - paddingRight);
        context.height = (int) (screenHeight - paddingTop - paddingBottom);

        PageBehavior dialog = context.dialog;
        // While the dialog state is non-zero, or skipPadding is set, the decor keeps its current
        // padding.
        if (dialog != null && dialog.state != 0) {
            return;
        }

        if (context.skipPadding) {
            return;
        }

        // Padding is worked out in dp and converted to pixels only here, because setPadding takes
        // pixels.
        int top = ScreenUtils.dpToPx(activity, paddingTop);
        int bottom = ScreenUtils.dpToPx(activity, paddingBottom);
        int left = ScreenUtils.dpToPx(activity, paddingLeft);
        int right = ScreenUtils.dpToPx(activity, paddingRight);
        activity.getWindow().getDecorView().setPadding(left, top, right, bottom);
    }

    public void setupSystemUiListener() {
        // System UI is hidden at once. Each time it becomes visible again, it is hidden once more
        // 2.5 s later, unless the Activity is finishing by then.
        ScreenUtils.hideSystemUi(activity);
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (visibility == View.VISIBLE) {
                            try {
                                if (activity.isFinishing()) return;
                                activity.getWindow()
                                        .getDecorView()
                                        .postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ScreenUtils.hideSystemUi(activity);
                                            }
                                        }, 2500L);
                            } catch (Exception e) {
                                ErrorReporter.report(
                                        e,
                                        "",
                                        "", "", 348,
                                        "");
                                LogUtils.e("", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Screen width in dp, converted with the activity's density like getScreenHeight.
     */
    private float getScreenWidth() {
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        return ScreenUtils.pxToDp(activity, screenWidth);
    }

    private static void reportSizeMismatch(final Activity activity, final AdModel adModel,
                                            float[] sourceSizes, float[] drawSizes) {
        // Without an ad model there is no ad to attach the event to, so nothing is reported.
        if (adModel == null) {
            return;
        }
        // Copies are needed because applyWebViewSizeOpt overwrites the result array right after
        // this call, and getEventData may build the payload later; the copies keep the values as
        // they were at the mismatch.
        final float[] finalSource = copySize(sourceSizes);
        final float[] finalExp = copySize(drawSizes);
        AdEventReporter.report(
                System.currentTimeMillis(),
                adModel,
                adModel.getEventTag(),
                "",
                new EventDataProvider() {
                    @Override
                    public JSONObject getEventData() {
                        return SizeReportBuilder.build(activity, finalSource, finalExp);
                    }
                });
    }

    private static int getDecorOffset(Activity activity, int targetOrientation) {
        // Gives how far the decor falls short of the screen along the status-bar axis: width when
        // target and device are both landscape, otherwise height. Example: a 2400 px screen height
        // with a 2310 px decor gives 90. Only a result of 0 lets computeSize and the padding
        // listener add status-bar padding.
        int deviceOrientation = activity.getResources().getConfiguration().orientation;
        int decorOffset;
        if (isBothLandscape(targetOrientation, deviceOrientation)) {
            int decorWidth = activity.getWindow().getDecorView().getWidth();
            decorOffset = Math.abs(ScreenUtils.getScreenWidth(activity) - decorWidth);
        } else {
            int decorHeight = activity.getWindow().getDecorView().getHeight();
            decorOffset = Math.abs(ScreenUtils.getScreenHeight(activity) - decorHeight);
        }
        return decorOffset;
    }

    private static void swapSize(float[] sourceSize) {
        // Swaps the two entries in place; null or short arrays are left as they are.
        if (sourceSize == null || sourceSize.length < 2) {
            return;
        }
        float temp = sourceSize[1];
        sourceSize[1] = sourceSize[0];
        sourceSize[0] = temp;
    }

    private static float[] computeSize(int orientation, Activity activity, AdModel adModel) {
        float[] result = new float[2];

        // Without a window the result stays {0, 0}.
        if (activity == null || activity.getWindow() == null) {
            return result;
        }

        View decorView = activity.getWindow().getDecorView();

        // Existing decor padding is taken as the status-bar allowance. When none is set yet, notch
        // or screen adapt is on and the decor covers the screen, the padding PaddingApplier would
        // add is computed here, so the size already accounts for it.
        int left = decorView.getPaddingLeft(), top = decorView.getPaddingTop();
        boolean noPadding = left == 0 && top == 0;

        boolean screenAdaptOn = AdSdkContext.getConfig().getScreenAdaptMode() == 1;
        boolean hasNotch = ScreenUtils.isNotchScreen(activity);
        if (noPadding && (screenAdaptOn || hasNotch) && getDecorOffset(activity, orientation) == 0) {
            int[] padding = PaddingApplier.computePadding(activity, decorView, orientation, hasNotch, screenAdaptOn);
            left = padding[0];
            top = padding[1];
        }

        int width = decorView.getWidth();
        int height = decorView.getHeight();

        // Padding is normally removed from both sides (left*2, top*2), as for a centered area; on
        // API 35+ with ratio 100 it is removed once. Example: a 1080x2400 px decor with top 90
        // gives height 2220 px, or 2310 px on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                && adModel != null && adModel.getAspectRatio() == 100f) {
            result[0] = width - left;
            result[1] = height - top;
        } else {
            result[0] = width - left * 2;
            result[1] = height - top * 2;
        }

        // Each side is converted twice: with the app's density into result and with system density
        // into sizeFromDraw. Only applyWebViewSizeOpt reads the second pair.
        float screenWidth = ScreenUtils.pxToDpSystem(result[0]);
        result[0] = ScreenUtils.pxToDp(activity, result[0]);

        float screenHeight = ScreenUtils.pxToDpSystem(result[1]);
        result[1] = ScreenUtils.pxToDp(activity, result[1]);

        float[] sizeFromDraw = {screenWidth, screenHeight};
        // Under 10 dp counts as not laid out; SquareWindowHelper's fallback then fills both pairs,
        // so they cannot differ afterwards.
        if (result[0] < MIN_VISIBLE_THRESHOLD || result[1] < MIN_VISIBLE_THRESHOLD) {
            result = SquareWindowHelper.getFallbackSize(
                    activity, ScreenUtils.pxToDp(activity, ScreenUtils.getStatusBarHeight()), orientation);
            sizeFromDraw[0] = result[0];
            sizeFromDraw[1] = result[1];
        }

        // On 8.0 and 8.1 the measured sizes are kept. On other versions, when the device
        // orientation differs from the target, the sides are swapped so a landscape target gets
        // width ≥ height and a portrait target height ≥ width; both pairs swap together so they
        // stay comparable.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            // 8.0/8.1 不做方向校正
        } else if (activity.getResources() != null
                && activity.getResources().getConfiguration() != null) {
            int deviceOrientation = activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE
                    ? ORIENTATION_LANDSCAPE
                    : ORIENTATION_PORTRAIT;
            if (deviceOrientation != orientation) {
                if (orientation == ORIENTATION_LANDSCAPE) {
                    if (result[0] < result[1]) {
                        swapSize(result);
                        swapSize(sizeFromDraw);
                    }
                } else if (result[0] > result[1]) {
                    swapSize(result);
                    swapSize(sizeFromDraw);
                }
            }
        }
        result = applyWebViewSizeOpt(activity, adModel, result, sizeFromDraw);
        return result;
    }

    public static class PaddingApplier {
        /**
         * At most one listener is held: addListener does nothing while it is set, and
         * removeListener clears it.
         */
        private SizeChangeListener listener;

        /**
         * 修改 View 的 padding，比例为 100 时设置黑色背景。
         * @return true 表示 View 已 attach 并完成处理；false 表示未执行。
         */
        private static boolean applyPaddingTo(View target, int left, int top, int right, int bottom, float ratio) {
            // Returns false for a detached view, so the caller can try again on a later layout.
            // Padding is set only when it differs, and ratio 100 paints a black background behind
            // the padded area.
            if (target == null) {
                return false;
            }

            if (target.isAttachedToWindow()) {
                boolean changed = target.getPaddingLeft() != left || target.getPaddingTop() != top
                        || target.getPaddingRight() != right || target.getPaddingBottom() != bottom;
                if (changed) {
                    target.setPadding(left, top, right, bottom);
                }

                if (ratio == 100) {
                    target.setBackgroundColor(0xFF000000); // 设置黑色背景
                }
                return true;
            } else {
                return false;
            }
        }

        public void removeListener(Activity activity) {
            if (listener == null || activity == null) {
                return;
            }
            Window window = activity.getWindow();
            if (window == null) {
                return;
            }
            View decorView = window.getDecorView();
            // After removal the field is cleared so addListener can register a new listener later.
            decorView.removeOnLayoutChangeListener(listener);
            listener = null;
        }

        /**
         * 在当前 padding 基础上按方向叠加状态栏高度。
         *
         * @param activity     Activity（用于获取 resources）
         * @param decorView    decorView（用于获取当前 padding，可为 null）
         * @param orientation  期望的页面方向
         * @param hasNotch     横屏时是否在左侧叠加
         * @param screenAdaptOn 横屏时是否在顶部叠加
         * @return 长度为 5 的数组 {newLeft, newTop, newRight, newBottom, shouldChange}
         */
        private static int[] computePadding(
                Activity activity,
                View decorView,
                int orientation,
                boolean hasNotch,
                boolean screenAdaptOn) {

            // Insets are added on top of the decor's current padding, so a second call after
            // padding is applied would add the status bar again; the listener's paddingApplied
            // flag prevents that.
            int left = 0, top = 0, right = 0, bottom = 0;
            boolean shouldChange = false;

            if (decorView != null) {
                left = decorView.getPaddingLeft();
                top = decorView.getPaddingTop();
                right = decorView.getPaddingRight();
                bottom = decorView.getPaddingBottom();
            }

            // Without an activity, decor or configuration, the current padding is returned
            // unchanged with shouldChange 0.
            if (activity == null || decorView == null
                    || activity.getResources() == null
                    || activity.getResources().getConfiguration() == null) {
                int[] result = new int[5];
                result[0] = left;
                result[1] = top;
                result[2] = right;
                result[3] = bottom;
                result[4] = 0;
                return result;
            }

            // Configuration values 1 and 2 equal this class's portrait and landscape codes, so
            // they compare directly.
            int currentOrientation = activity.getResources().getConfiguration().orientation;
            int inset = (int) ScreenUtils.getStatusBarHeight();

            // Only a device already in the target orientation sets shouldChange; a mismatch still
            // shifts left or top but reports no change. Example with a 90 px status bar and zero
            // padding: portrait target on a portrait device gives {0, 90, 0, 0, 1}, and a
            // landscape target on a landscape notch device with screen adapt gives {90, 90, 0, 0,
            // 1}.
            if (orientation == ORIENTATION_PORTRAIT) {
                if (currentOrientation != ORIENTATION_PORTRAIT) {
                    left += inset;
                } else {
                    top += inset;
                    shouldChange = true;
                }
            } else if (orientation == ORIENTATION_LANDSCAPE) {
                if (currentOrientation != ORIENTATION_LANDSCAPE) {
                    top += inset;
                } else {
                    if (hasNotch) {
                        left += inset;
                        shouldChange = true;
                    }
                    if (screenAdaptOn) {
                        top += inset;
                        shouldChange = true;
                    }
                }
            }

            int[] result = new int[5];
            result[0] = left;
            result[1] = top;
            result[2] = right;
            result[3] = bottom;
            result[4] = shouldChange ? 1 : 0;
            return result;
        }

        /**
         * 布局监听器基类，仅在尺寸变化时回调。
         */
        private abstract static class SizeChangeListener implements View.OnLayoutChangeListener {
            private int lastWidth;
            private int lastHeight;

            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom) {
                // Only the size is tracked, not the position. The first layout reports unless the
                // view is 0x0, because the stored size starts at 0.
                int w = right - left;
                int h = bottom - top;
                if (w != lastWidth || h != lastHeight) {
                    lastWidth = w;
                    lastHeight = h;
                    onSizeChanged(w, h);
                }
            }

            abstract void onSizeChanged(int w, int h);
        }

        public void addListener(Activity activity,
                                final int orientation,
                                final float ratio) {
            // A listener that is already registered, a missing activity or a missing window means
            // nothing is added.
            if (listener != null || activity == null || activity.getWindow() == null) {
                return;
            }

            try {
                // Square mode, and devices with neither a notch nor screen adapt, get no listener.
                if (SquareWindowHelper.isSquareMode(activity)) {
                    return;
                }

                boolean screenAdaptOn = AdSdkContext.getConfig().getScreenAdaptMode() == 1;
                boolean hasNotch = ScreenUtils.isNotchScreen(activity);
                if (!hasNotch && !screenAdaptOn) {
                    return;
                }

                final View decorView = activity.getWindow().getDecorView();

                listener = new SizeChangeListener() {
                    /** 是否已由本监听器设置过 padding */
                    private boolean paddingApplied;

                    @Override
                    void onSizeChanged(int w, int h) {
                        applyPadding();
                    }

                    private void applyPadding() {
                        try {
                            // Padding is applied at most once, and only while the decor covers the
                            // screen and computePadding reports a change. applyPaddingTo's result
                            // becomes the flag, so a detached view retries on the next size
                            // change. Once the decor stops covering the screen, the earlier top
                            // padding is cleared and the flag reset so padding can be applied
                            // again.
                            int decorOffset = getDecorOffset(activity, orientation);
                            if (decorOffset == 0) {
                                int[] computed = computePadding(activity, decorView, orientation,
                                hasNotch, screenAdaptOn);
                                if (computed[4] == 1 && !paddingApplied) {
                                    paddingApplied = applyPaddingTo(decorView, computed[0],
                                    computed[1], computed[2], computed[3], ratio);
                                }
                            } else if (paddingApplied) {
                                clearTopPadding(decorView);
                                paddingApplied = false;
                            }
                        } catch (Throwable t) {
                            ErrorReporter.report(t, "",
                            "",
                            "", 482, "");
                        }
                    }

                    /**
                     * 仅清除顶部 padding，保留 left/right/bottom。
                     */
                    private void clearTopPadding(View target) {
                        // Only the top is reset; left, right and bottom padding, including a left
                        // inset added for a notch, stay as they are.
                        if (target == null) return;
                        target.setPadding(target.getPaddingLeft(), 0, target.getPaddingRight(),
                                target.getPaddingBottom());
                    }
                };

                // The listener is registered only if a decor view was obtained; the field is set
                // either way, so later addListener calls still return early.
                if (decorView != null) {
                    decorView.addOnLayoutChangeListener(listener);
                }
            } catch (Exception exception) {
                ErrorReporter.report(
                        exception,
                        "",
                        "",
                        "", 508, "");

            }
        }
    }

    /**
     * 安全比较两个 size 数组是否不同。
     */
    private static boolean sizesDiffer(float[] a, float[] b) {
        // Null or short arrays count as equal, so applyWebViewSizeOpt keeps the original sizes.
        if (a == null || a.length < 2 || b == null || b.length < 2) {
            return false;
        }
        return Float.compare(a[0], b[0]) != 0 || Float.compare(a[1], b[1]) != 0;
    }

    /**
     * 安全复制 size 数组，null 时返回 {-1, -1}。
     */
    private static float[] copySize(float[] sizes) {
        // Returns a new array in both cases, so later writes to the input do not reach the copy;
        // {-1, -1} marks a missing size in the report.
        if (sizes != null && sizes.length >= 2) {
            return new float[]{sizes[0], sizes[1]};
        }
        return new float[]{-1f, -1f};
    }

    /**
     * 按目标方向计算广告窗口尺寸。
     * @param orientation 目标方向（ORIENTATION_PORTRAIT 或 ORIENTATION_LANDSCAPE）
     * @return 长度为 2 的数组 {width, height}
     */
    public float[] getSizeFor(int orientation) {
        float[] result;
        // Square mode gives the dp square; otherwise the measured decor size comes from
        // computeSize. Both use the orientation argument, not the field set in the constructor.
        if (SquareWindowHelper.isSquareMode(activity)) {
            result =  getWindowSizeWithAd(activity, orientation, true, adModel);
        } else {
            result = getSizeForOrientation(orientation, activity, adModel);
        }
        return result;
    }

    /**
     * 按目标方向计算窗口尺寸。
     * @return 长度为 2 的数组 {width, height}
     */
    public static float[] getSizeForOrientation(int orientationFlag, final Activity activity, final AdModel adModel) {
        return computeSize(orientationFlag, activity, adModel);
    }

    private static float[] applyWebViewSizeOpt(Activity activity, AdModel adModel, float[] result, float[] sizeFromDraw) {
        // The result array is changed in place and returned. When the webview_size_opt_enable
        // setting is 0, the default, the app-density sizes are kept.
        if (result == null || result.length < 2 || sizeFromDraw == null || sizeFromDraw.length < 2) {
            return result;
        }
        if (SettingsHolder.getInstance().getInt("webview_size_opt_enable", 0) == 0) {
            return result;
        }
        if (!sizesDiffer(result, sizeFromDraw)) {
            return result;
        }

        reportSizeMismatch(activity, adModel, result, sizeFromDraw);

        result[0] = sizeFromDraw[0];
        result[1] = sizeFromDraw[1];
        return result;
    }

    /**
     * 计算方形窗口尺寸信息
     * @param activity      目标 Activity
     * @param orientation   方向（ORIENTATION_PORTRAIT/ORIENTATION_LANDSCAPE）
     * @param inDp true 返回 dp 尺寸，false 返回像素尺寸
     * @return 长度为 2 的数组 {width, height}
     */
    public static float[] getWindowSize(Activity activity, int orientation, boolean inDp) {
        // No ad model is passed, so a size difference can still replace the result but is never
        // reported.
        return getWindowSizeWithAd(activity, orientation, inDp, null);
    }

    /**
     * 计算方形窗口尺寸信息（支持广告对象）
     * @param activity      目标 Activity
     * @param orientation   方向（ORIENTATION_PORTRAIT/ORIENTATION_LANDSCAPE）
     * @param inDp true 返回 dp 尺寸，false 返回像素尺寸
     * @param adModel       广告模型（可为 null，用于尺寸差异上报）
     * @return 长度为 2 的数组 {width, height}
     */
    public static float[] getWindowSizeWithAd(Activity activity, int orientation, boolean inDp, AdModel adModel) {
        // Follows the same square rule as computeWindowSize, but the status-bar height comes from
        // ScreenUtils and a decor that is not laid out falls back to
        // ScreenUtils.getRealScreenSize.
        float[] result = new float[2];

        if (activity == null || activity.getWindow() == null) {
            return result;
        }

        View decorView = activity.getWindow().getDecorView();

        int width = decorView.getWidth();
        int height = decorView.getHeight();
        boolean screenAdaptOn = AdSdkContext.getConfig().getScreenAdaptMode() == 1;
        boolean hasNotch = ScreenUtils.isNotchScreen(activity);
        int inset = (int) ScreenUtils.getStatusBarHeight();
        boolean subtractStatusBar = orientation == ORIENTATION_PORTRAIT || hasNotch || screenAdaptOn;

        if (width < MIN_VISIBLE_THRESHOLD || height < MIN_VISIBLE_THRESHOLD) {
            Point size = ScreenUtils.getRealScreenSize(activity);
            width = size.x;
            height = size.y;
        }

        int windowSize = Math.min(width, height);

        if (subtractStatusBar) {
            windowSize = Math.max(windowSize - inset, 0);
        }

        // In dp, both sides are the same conversion of one number; the system-density pair can
        // differ from the app-density pair, and applyWebViewSizeOpt may swap it in. Pixel results
        // skip that step.
        if (inDp) {
            result[0] = ScreenUtils.pxToDp(activity, windowSize);
            result[1] = ScreenUtils.pxToDp(activity, windowSize);
            float screenWidth = ScreenUtils.pxToDpSystem(windowSize);
            float screenHeight = ScreenUtils.pxToDpSystem(windowSize);
            result = applyWebViewSizeOpt(activity, adModel, result, new float[]{screenWidth, screenHeight});
        } else {
            result[0] = result[1] = windowSize;
        }

        return result;
    }

    /**
     * Android 11+ 优先使用 WindowInsets API 获取状态栏高度，
     * 回退使用 android.R.dimen.status_bar_height 资源。
     */
    private static int getStatusBarHeight(final Activity activity, final View decorView) {
        // From API 30 the insets are read ignoring visibility, so a hidden status bar still
        // counts. Missing insets or a top of 0 fall back to the platform status_bar_height
        // dimension, and then to ScreenUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && decorView != null) {
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets != null) {
                Insets statusBarsVisible = insets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars());
                if (statusBarsVisible.top > 0) {
                    return statusBarsVisible.top;
                }
            }
        }

        Resources resources = activity == null ? null : activity.getResources();
        if (resources == null) {
            return (int) ScreenUtils.getStatusBarHeight();
        }
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return resources.getDimensionPixelSize(identifier);
        }
        return (int) ScreenUtils.getStatusBarHeight();
    }
}
