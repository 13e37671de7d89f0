package com.bytedance.sdk.openadsdk.abx.page;

/** One part of an end card page (its web page or its template), as EndcardHost drives it. */
interface EndcardComponent {
    /** Renders the end card; prerender marks a render ahead of the page's show. */
    void render(boolean preRender);

    String getType();

    default void onStart() {
    }

    /** The render result the host settled on. */
    default void onRenderResult(boolean success, int error, String message) {
    }

    default void onShow() {
    }

    default void onVisible() {
    }

    default void handleClose(boolean fromRealDown, int force, String flag) {
    }

    default void onClosed() {
    }

    void release();
}
