/*
 * Builds a vertical, centred column with a white title above a horizontal progress bar whose range
 * is 0 to 100. The title comes from setAdModel. start resets the bar and shows the layer, and stop
 * freezes it, so setProgress only moves the bar between a start and the next stop.
 */
package com.bytedance.sdk.openadsdk.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/** The loading layer of a landing page: the ad's title over the page's load progress. */
public class LoadingView extends LinearLayout {
    private final TextView title;
    private final ProgressBar progressBar;
    /**
     * False until start is called, and false again after stop. It is the only gate on setProgress.
     */
    private boolean running;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100, progress values are read as percent, and ProgressBar clamps
        // anything outside 0 to 100.
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdModel(AdModel adModel) {
        // A null model clears the title instead of keeping the last one.
        title.setText(adModel == null ? null : adModel.getTitle());
    }

    /** Shows the progress from 0. */
    public void start() {
        running = true;
        progressBar.setProgress(0);
        setVisibility(VISIBLE);
    }

    /** Stops following the progress; later progress is ignored. */
    public void stop() {
        // Leaves the bar at its last value and does not hide the layer.
        running = false;
    }

    public void setProgress(int progress) {
        if (running) {
            progressBar.setProgress(progress);
        }
    }
}
