package com.unity3d.ads.core.domain

import android.content.Intent
import android.net.Uri

/** Makes the intent that opens a URL: its data (with the scheme replaced when one is given), package and categories. */
fun interface IntentCreation {
    operator fun invoke(url: String, scheme: String?, pkg: String?, categories: List<String>?): Intent

    companion object {
        val Default = IntentCreation { url, scheme, pkg, categories ->
            val uri = Uri.parse(url).let { if (scheme != null) it.buildUpon().scheme(scheme).build() else it }
            Intent().setData(uri).setPackage(pkg).apply { categories?.forEach { addCategory(it) } }
        }
    }
}
