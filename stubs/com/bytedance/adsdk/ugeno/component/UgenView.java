// Stand-in for the template ("ugen") render engine's widget node, which is not rebuilt here:
// one plain View (or none, for a type the engine doesn't know) and the widgets below it.
package com.bytedance.adsdk.ugeno.component;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UgenView<T extends View> {
    private final T view;
    final List<UgenView<?>> children = new ArrayList<>();
    String id;
    JSONObject node = new JSONObject();

    public UgenView(T view) {
        this.view = view;
    }

    public T getView() {
        return view;
    }

    /** This widget or the first one below it whose id (by default its type) is the given one. */
    public UgenView findWidget(String id) {
        if (id.equals(this.id)) {
            return this;
        }
        for (UgenView<?> child : children) {
            UgenView found = child.findWidget(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The widget's width and height in px from its node; 0 when not given (fills the parent). */
    public int getWidth() {
        return node.optInt("width");
    }

    public int getHeight() {
        return node.optInt("height");
    }

    public void setVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Shows the node's "text"; "${a.b}" in it is taken from the data. */
    public void bind(JSONObject data) {
        String text = node.optString("text", null);
        if (!(view instanceof TextView) || text == null) {
            return;
        }
        if (text.startsWith("${") && text.endsWith("}")) {
            Object value = data;
            for (String key : text.substring(2, text.length() - 1).split("\\.")) {
                value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
            }
            text = value == null ? "" : String.valueOf(value);
        }
        ((TextView) view).setText(text);
    }
}
