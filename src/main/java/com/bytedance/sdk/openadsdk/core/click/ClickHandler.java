/*
 * Builds the click report for an ad view. The caller forwards the view's touch events to onTouch,
 * which keeps the last down and up points in raw screen coordinates. onClick then sends a "click"
 * event for the ad under the tag, carrying those points with the scene, the root view's size and
 * the extra params, which are read only when the click happens.
 */
package com.bytedance.sdk.openadsdk.core.click;

import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The ad-click report: keeps the last touch on the view and, on a click, reports "click" with the
 * touch points, the click scene, the root view's size and the extra params.
 */
public class ClickHandler implements View.OnClickListener {
    private final AdModel adModel;
    private final String tag;
    private final int scene;
    private Map<String, Object> extraParams;
    private View rootView;
    /**
     * These stay 0 until a touch is recorded and keep their values across clicks, so a click with
     * no new touch reports the previous points.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;

    public ClickHandler(AdModel adModel, String tag, int scene) {
        this.adModel = adModel;
        this.tag = tag;
        this.scene = scene;
    }

    public void setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Other actions, such as a move or a cancel, leave the points unchanged.
     */
    public void onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            upX = event.getRawX();
            upY = event.getRawY();
        }
    }

    @Override
    public void onClick(View view) {
        // Copies the params so the keys below don't write into the caller's map; an extra key with
        // the same name, such as "width", is overwritten.
        Map<String, Object> data = extraParams == null ? new HashMap<String, Object>() : new HashMap<>(extraParams);
        data.put("down_x", downX);
        data.put("down_y", downY);
        data.put("up_x", upX);
        data.put("up_y", upY);
        data.put("click_scene", scene);
        // Reports 0 x 0 when no root view was set.
        data.put("width", rootView == null ? 0 : rootView.getWidth());
        data.put("height", rootView == null ? 0 : rootView.getHeight());
        AdEventReporter.report(System.currentTimeMillis(), adModel, tag, "click", new EventDataProvider() {
            @Override
            public JSONObject getParams() {
                return new JSONObject(data);
            }
        });
    }
}
