// Stand-in for the template ("ugen") engine's native end card, which is not rebuilt here: a plain
// end card with the ad's title and a "Learn more" button; once laid out, it hands the button (its
// clickable part) and the button's frame to its listener.
package com.bytedance.sdk.openadsdk.core.widget.ugen.endcard;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.animation.model.AnimationInfo;
import com.bytedance.sdk.openadsdk.core.model.AdModel;

import ad.sdk.R;

public class EndcardLayout extends LinearLayout {

    public interface LayoutListener {
        void onLayout(View container, AdModel adModel, int index, float x, float y, float width, float height,
                      SparseArray<AnimationInfo> animations, boolean clickable);
    }

    private final AdModel adModel;
    private final LayoutListener listener;
    private final Button button;
    private boolean laidOut;

    public EndcardLayout(Activity activity, AdModel adModel, int widthDp, int heightDp, boolean landscape, boolean muted,
                         int maxDuration, int renderType, LayoutListener listener) {
        super(activity);
        this.adModel = adModel;
        this.listener = listener;
        setOrientation(landscape ? HORIZONTAL : VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(46, 46, 46));
        TextView title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        title.setText(adModel.getTitle());
        addView(title);
        button = new Button(activity);
        button.setText(R.string.tt_force_button);
        addView(button);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut && listener != null) {
            laidOut = true;
            listener.onLayout(button, adModel, 0, button.getX(), button.getY(), button.getWidth(), button.getHeight(),
                    new SparseArray<AnimationInfo>(), true);
        }
    }
}
