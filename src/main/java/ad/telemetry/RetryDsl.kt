/*
 * Exposes a Retry.Builder's two policies as properties: timeoutPolicy holds a Limit and
 * retryPolicy holds a Throttle. Each is read from and written to the builder, and build() returns
 * the Retry.
 */
package ad.telemetry

class RetryDsl private constructor(
    private val builder: Retry.Builder
) {

    companion object Factory {
        fun create(builder: Retry.Builder): RetryDsl =
            RetryDsl(builder)
    }

    fun build(): Retry {
        return builder.build()
    }

    var timeoutPolicy: Limit
        get() = builder.getTimeoutPolicy()
        set(value) {
            builder.setTimeoutPolicy(value)
        }

    var retryPolicy: Throttle
        get() = builder.getRetryPolicy()
        set(value) {
            builder.setRetryPolicy(value)
        }
}
