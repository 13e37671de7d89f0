/*
 * Builds a stack of FrameLayouts for a landing page from an AdInfo. buildConfig turns the ad's
 * three enable flags into a LayoutConfig. createLayout uses that config's padding to push the
 * root's content down, stacks three full-size child layers inside the root, and wraps them all in
 * a Container. The Container exposes the first, second and third layers as the web, loading and
 * error layouts. The third layer starts hidden and sits above the other two because it is added
 * last.
 */
package com.bytedance.sdk.openadsdk.landingpage;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.utils.ScreenUtils;

public final class ContainerFactory {

    /**
     * Returns null when there is no Context; otherwise every call creates new views, so each
     * caller owns its own Container.
     */
    public Container createLayout(Context context, AdInfo adInfo) {
        if (context == null) {
            return null;
        }

        LayoutConfig config = buildConfig(adInfo);
        FrameLayout root = new FrameLayout(context);
        FrameLayout first = new FrameLayout(context);
        FrameLayout second = new FrameLayout(context);
        FrameLayout third = new FrameLayout(context);

        // 任一子区域启用时，为根布局设置顶部间距。
        int paddingDp = config.getPadding();
        if (paddingDp > 0) {
            int paddingPx = ScreenUtils.dpToPx(context, paddingDp);
            root.setPadding(0, paddingPx, 0, 0);
        }


        // Starts hidden; because it is clickable, once made visible it consumes touches instead of
        // letting them reach the layers beneath it.
        third.setVisibility(FrameLayout.GONE);
        third.setClickable(true);

        // Add order sets the z-order: the first layer is drawn lowest and the third on top.
        root.addView(first, createMatchParentParams());
        root.addView(second, createMatchParentParams());
        root.addView(third, createMatchParentParams());

        return new Container(root, first, second, third, config);
    }

    public LayoutConfig buildConfig(AdInfo adInfo) {
        // A null adInfo turns all three flags off, which leaves padding at 0 and the root without
        // padding.
        boolean hasFirst = adInfo != null && adInfo.isFirstEnabled();
        boolean hasSecond = adInfo != null && adInfo.isSecondEnabled();
        boolean hasThird = adInfo != null && adInfo.isThirdEnabled();

        int padding = 0;
        // Any one flag is enough; for example, only the third enabled still gives 58 dp, the same
        // as all three enabled.
        if (hasFirst || hasSecond || hasThird) {
            padding = 58;
        }

        // The same value fills the top, bottom and side slots.
        return new LayoutConfig(padding, padding, padding, hasFirst, hasSecond, hasThird);
    }

    private FrameLayout.LayoutParams createMatchParentParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
    }

    public static final class Container {

        private final FrameLayout root;
        private final FrameLayout first;
        private final FrameLayout second;
        private final FrameLayout third;
        private final LayoutConfig config;

        private Container(FrameLayout root, FrameLayout first, FrameLayout second, FrameLayout third, LayoutConfig config) {
            this.root = root;
            this.first = first;
            this.second = second;
            this.third = third;
            this.config = config;
        }

        public FrameLayout getRootLayout() {
            return root;
        }

        public FrameLayout getWebLayout() {
            return first;
        }

        public FrameLayout getLoadingLayout() {
            return second;
        }

        public FrameLayout getErrorLayout() {
            return third;
        }

    }

    public static final class LayoutConfig {

        private final int topPadding;
        private final int bottomPadding;
        private final int sidePadding;

        private final boolean firstEnabled;
        private final boolean secondEnabled;
        private final boolean thirdEnabled;

        /**
         * Returns only the top value; createLayout treats it as dp and converts it with
         * ScreenUtils.dpToPx before applying it.
         */
        public int getPadding()
        {
            return topPadding;
        }

        private LayoutConfig(int topPadding, int bottomPadding, int sidePadding, boolean firstEnabled, boolean secondEnabled, boolean thirdEnabled) {
            this.topPadding = topPadding;
            this.bottomPadding = bottomPadding;
            this.sidePadding = sidePadding;
            this.firstEnabled = firstEnabled;
            this.secondEnabled = secondEnabled;
            this.thirdEnabled = thirdEnabled;
        }


    }
}
