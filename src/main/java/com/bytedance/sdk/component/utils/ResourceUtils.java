package com.bytedance.sdk.component.utils;

import android.content.Context;

/** Looks the SDK's resources up by name. */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** The id of the string resource of that name in the app's package, 0 when there is none. */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
