/*
 * Stands in for the device's privacy signal sources (the advertising-id and app-set-id services of
 * the platform's play services): each id is a random UUID made on its first read and then kept in
 * the app's preferences, as the device keeps one per app until it is reset.
 */
package com.unity3d.ads.core.data.datasource

import android.content.Context
import java.util.UUID

object PrivacySignalSources {
    fun advertisingId(context: Context): String = id(context, "advertising_id")

    fun appSetId(context: Context): String = id(context, "app_set_id")

    private fun id(context: Context, key: String): String {
        val preferences = context.getSharedPreferences("privacy_signals", Context.MODE_PRIVATE)
        return preferences.getString(key, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(key, it).apply() }
    }
}
