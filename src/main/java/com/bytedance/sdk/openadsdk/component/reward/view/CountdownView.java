/*
 * Shows the seconds left as text such as "5s"; pause freezes updates until resume, and stop hides
 * the view.
 */
package com.bytedance.sdk.openadsdk.component.reward.view;

import android.content.Context;
import android.widget.TextView;

/** The video's countdown: the seconds left, held while paused and hidden once stopped. */
public class CountdownView extends TextView {
    private boolean paused;
    private boolean stopped;

    public CountdownView(Context context) {
        super(context);
    }

    public void update(int secondsLeft) {
        if (!paused && !stopped) {
            // A negative count such as -2 shows as "0s".
            setText(Math.max(0, secondsLeft) + "s");
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        // No method clears it, so stop lasts.
        stopped = true;
        setVisibility(GONE);
    }
}
