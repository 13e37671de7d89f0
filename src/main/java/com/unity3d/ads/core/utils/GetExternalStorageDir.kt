/*
 * Finds the shared external storage root by API level: from Android 11 (R) through
 * StorageManager's primary storage volume, and earlier through the legacy Environment mount state.
 * Both paths return null when no directory is available.
 */
package com.unity3d.ads.core.utils

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager

import androidx.annotation.RequiresApi

import java.io.File

/**
 * Returns the external storage directory if the external storage is currently being used
 * returns null otherwise
 */
@Suppress("DEPRECATION")
fun getExternalStorageDir(context: Context): File? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        primaryStorageVolumeDir(context)
    } else {
        legacyExternalStorageDir()
    }
}

fun legacyExternalStorageDir(): File? {
    @Suppress("DEPRECATION")
    val state = Environment.getExternalStorageState()
    // Read-only mounts still count as available; any other state, such as unmounted or removed,
    // gives null.
    return if (state == Environment.MEDIA_MOUNTED || state == Environment.MEDIA_MOUNTED_READ_ONLY) {
        Environment.getExternalStorageDirectory()
    } else {
        null
    }
}

@RequiresApi(Build.VERSION_CODES.R)
fun primaryStorageVolumeDir(context: Context): File? {
    val storageManager = context.getSystemService(StorageManager::class.java) ?: return null
    return storageManager.primaryStorageVolume?.directory
}
