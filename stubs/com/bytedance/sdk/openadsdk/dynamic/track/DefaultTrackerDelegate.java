// Stand-in for the playable engine's render manager (the engine can't be had here): each request
// gets a session whose PlayableController renders the playable's URL as a plain View.
package com.bytedance.sdk.openadsdk.dynamic.track;

import com.bytedance.sdk.openadsdk.playable.manager.PlayableController;

public final class DefaultTrackerDelegate implements ManagerFactory {

    @Override
    public RenderSession create(RenderRequest request) {
        final PlayableController controller = new PlayableController(request.getContainer(),
                request.getLoadConfig() == null ? null : request.getLoadConfig().optString("url"),
                request.getModel() == null ? null : request.getModel().getAdInfo(), request.getPageCallback());
        controller.load(request.getRenderCallback());
        return new RenderSession() {
            @Override
            public boolean isReady() {
                return controller.isLoaded();
            }

            @Override
            public boolean isLegacyCache() {
                return false;
            }

            @Override
            public PlayableController getController() {
                return controller;
            }

            @Override
            public String getMode() {
                return "realtime";
            }
        };
    }
}
