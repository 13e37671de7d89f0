package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.DslMap
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

class MediationDsl2 private constructor (private val builder: Mediation.Builder) {

  companion object Dsl {

    fun create(builder: Mediation.Builder): ad.telemetry.MediationDsl2 = MediationDsl2(builder)
  }


  fun build(): Mediation =       builder.build()

  fun setAdapter(value: Adapter) { builder.setAdapter(value) }

  fun setBidding(value: Bidding) { builder.setBidding(value) }

  /**
   * Config takes a Size, the message CounterDsl builds.
   */
  fun setConfig(value: Size) { builder.setConfig(value) }

  fun setFormat(value: CampaignState) { builder.setFormat(value) }

  fun setMediation(value: DynamicDeviceInfo) { builder.setMediation(value) }
  fun setAdUnitId(value: String) { builder.setAdUnitId(value) }
  fun getMediationAdUnitId(): String =       builder.getAdUnitId()
  fun setExtras(value: ByteString) { builder.setExtrasBlob(value) }

  fun setNetworkName(value: String) { builder.setNetworkName(value) }

  fun setPlacement(value: Placement) { builder.setPlacement(value) }
  fun setRequestId(value: String) { builder.setRequestId(value) }
  fun setTestMode(value: Boolean) { builder.setTestMode(value) }
  /**
   * Error takes SessionCounters, the message MetricsDsl builds.
   */
  fun setError(value: SessionCounters) { builder.setError(value) }

  fun setState(value: StaticDeviceInfo) { builder.setState(value) }

  fun setToken(value: ByteString) { builder.setToken(value) }
  fun setTimeoutMillis(value: Int) { builder.setTimeoutMillis(value) }
  /**
   * The opt-in is required because the DslMap constructor is marked for generated proto code only.
   */
  @OptIn(OnlyForUseByGeneratedProtoCode::class)
  fun getExtrasMap(): DslMap<String, String, DslProxy> =
    DslMap<String, String, DslProxy>(  builder.getExtrasMap()    )

  /**
   * This ignores the map receiver and writes every entry straight into the builder's extras map.
   */
  fun DslMap<String, String, DslProxy>.putAllExtras(map: Map<String, String>) {
    builder.putAllExtras(map)
  }

}
