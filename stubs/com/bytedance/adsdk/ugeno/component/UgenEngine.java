// Stand-in for the template ("ugen") render engine, which is not rebuilt here: it builds plain
// Views from a template's JSON, one per widget named in it ({"type", "id", "text", "event",
// "children"}); types: FrameLayout, LinearLayout, Text, Image and those registered by the SDK.
package com.bytedance.adsdk.ugeno.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UgenEngine {

    public interface WidgetFactory {
        UgenView<? extends View> create(Context context);
    }

    /** Hears a tap on a widget whose node names an "event". */
    public interface EventListener {
        void onEvent(View view, String event, Map<String, Object> extra);
    }

    private static final Map<String, WidgetFactory> WIDGETS = new ConcurrentHashMap<>();

    private UgenEngine() {
    }

    public static void register(String type, WidgetFactory factory) {
        WIDGETS.put(type, factory);
    }

    @SuppressWarnings("unchecked")
    public static UgenView<View> inflate(Context context, JSONObject node, JSONObject data, EventListener listener)
            throws JSONException {
        String type = node.getString("type");
        WidgetFactory factory = WIDGETS.get(type);
        UgenView<? extends View> widget;
        if (factory != null) {
            widget = factory.create(context);
        } else if ("FrameLayout".equals(type)) {
            widget = new UgenView<>(new FrameLayout(context));
        } else if ("LinearLayout".equals(type)) {
            widget = new UgenView<>(new LinearLayout(context));
        } else if ("Text".equals(type)) {
            widget = new UgenView<>(new TextView(context));
        } else if ("Image".equals(type)) {
            widget = new UgenView<>(new ImageView(context));
        } else {
            widget = new UgenView<>(null);
        }
        widget.id = node.optString("id", type);
        widget.node = node;
        widget.bind(data);
        View view = widget.getView();
        String event = node.optString("event");
        if (view != null && !event.isEmpty() && listener != null) {
            Map<String, Object> extra = Collections.<String, Object>singletonMap("id", widget.id);
            view.setOnClickListener(v -> listener.onEvent(v, event, extra));
        }
        JSONArray children = node.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            UgenView<View> child = inflate(context, children.getJSONObject(i), data, listener);
            widget.children.add(child);
            if (view instanceof ViewGroup && child.getView() != null) {
                ((ViewGroup) view).addView(child.getView());
            }
        }
        return (UgenView<View>) widget;
    }
}
