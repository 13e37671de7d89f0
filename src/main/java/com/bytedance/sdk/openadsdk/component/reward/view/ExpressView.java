package com.bytedance.sdk.openadsdk.component.reward.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.stats.AdShowTime;

/**
 * The template-rendered (express) view of an ad; it records when it is shown, and shows the
 * video's time left, its progress and whether its sound is muted.
 */
public class ExpressView extends FrameLayout {
    private final AdShowTime adShowTime = new AdShowTime();
    private final TextView time;
    private final TextView sound;
    private final ProgressBar progress;

    public ExpressView(Context context) {
        super(context);
        time = new TextView(context);
        sound = new TextView(context);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(time, new LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        addView(sound, new LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
        addView(progress, new LayoutParams(-1, -2, Gravity.BOTTOM));
    }

    /** The seconds left of the video (remaining), at its current second. */
    public void setTime(String remaining, int currentSecond, int skipSeconds, boolean skippable) {
        time.setText(remaining + "s");
    }

    public void updateProgress(long currentMs, long durationMs) {
        progress.setProgress(durationMs <= 0 ? 0 : (int) (currentMs * 100 / durationMs));
    }

    public void setSoundMute(boolean mute) {
        sound.setText(mute ? "Muted" : "Sound on");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        adShowTime.record(System.currentTimeMillis(), 1.0f);
    }

    public AdShowTime getAdShowTime() {
        return adShowTime;
    }
}
