package com.unity3d.ads.core.data.datasource

import android.app.ActivityManager

/** Whether the app is in the foreground, as the system ranks this process now. */
class LifecycleDataSource {
    fun appIsForeground(): Boolean = ActivityManager.RunningAppProcessInfo()
        .also { ActivityManager.getMyMemoryState(it) }
        .importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}
