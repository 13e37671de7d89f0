/*
 * Sets a Report's summary from a DynamicDeviceInfo and its detail from a StaticDeviceInfo on a
 * builder given to Factory.create, then build() returns the Report.
 */
package ad.telemetry

class ReportDsl private constructor(
    private val builder: Report.Builder
) {

    companion object Factory {
        fun create(builder: Report.Builder): ReportDsl =
            ReportDsl(builder)
    }

    fun build(): Report {
        return builder.build()
    }

    fun setSummary(value: DynamicDeviceInfo) {
        builder.setSummary(value)
    }

    fun setDetail(value: StaticDeviceInfo) {
        builder.setDetail(value)
    }
}
