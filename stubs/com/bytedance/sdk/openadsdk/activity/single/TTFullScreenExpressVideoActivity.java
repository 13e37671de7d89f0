// Stand-in for the classic full-screen video (express template) player activity, which is not part of this tree: a plain
// Activity, declared in the manifest, so that the dynamic-link fallback really starts one.
package com.bytedance.sdk.openadsdk.activity.single;

import android.app.Activity;

public class TTFullScreenExpressVideoActivity extends Activity {
}
