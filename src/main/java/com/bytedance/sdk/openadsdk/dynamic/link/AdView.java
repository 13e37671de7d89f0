package com.bytedance.sdk.openadsdk.dynamic.link;

import android.content.Context;
import android.view.ViewGroup;

/** The host view of a dynamic-link ad (the full-screen activity implements it). */
public interface AdView {
    Context getHostContext();

    /** The container the pages' views are added to. */
    ViewGroup getContentContainer();
}
