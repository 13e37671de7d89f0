/*
 * Adapts a FutureTask to a function so it can be posted to the UI thread.
 */
package com.vungle.ads.internal.embeddedbrowser

import java.util.concurrent.FutureTask

internal class FutureTaskRunner(private val task: FutureTask<*>) : () -> Unit {
    override fun invoke() {
        task.run()
    }
}
