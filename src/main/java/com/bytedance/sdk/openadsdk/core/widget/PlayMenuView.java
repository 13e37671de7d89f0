package com.bytedance.sdk.openadsdk.core.widget;

/** The video's menu; its actions go to the video controller. */
public final class PlayMenuView {
    private PlayMenuView() {
    }

    public enum Action {
        MENU_PAUSE_OPER,
        WEB_LANDING_PAGE,
        MENU_BACK_OPER
    }
}
