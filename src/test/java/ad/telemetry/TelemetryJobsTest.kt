/*
 * Checks that the protobuf DSL wrappers build messages which serialize and parse back unchanged.
 * roundTrip drives a wrapper by reflection: it calls each one-argument setter with a value from
 * sample or from the caller, builds, parses the bytes and reads each value back through its
 * getter. Its more hook adds repeated and map entries before the build. parse reads a message
 * through its private default instance's parser, and bytes hand-writes wire-format input, so tests
 * can also check parsing of raw field numbers, unknown enum numbers and field presence.
 */
package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.Internal
import com.google.protobuf.MessageLite
import com.google.protobuf.Timestamp
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TelemetryJobsTest {

    /** A distinct value of type [t] for the [n]th setter. */
    private fun sample(t: Class<*>, n: Int): Any? = when {
        // Numbers scale with n so that setters of one type get different values; for example, the
        // third setter gets 3 as an Int or 3000 as a Long.
        t == Int::class.javaPrimitiveType -> n
        t == Long::class.javaPrimitiveType -> n * 1000L
        t == Boolean::class.javaPrimitiveType -> true
        t == Float::class.javaPrimitiveType -> n + 0.5f
        t == Double::class.javaPrimitiveType -> n + 0.25
        t == String::class.java -> "s$n"
        t == ByteString::class.java -> ByteString.copyFromUtf8("b$n")
        t == Timestamp::class.java -> Timestamp.newBuilder().setSeconds(n.toLong()).build()
        t == SessionEvent::class.java -> SessionEvent.newBuilder().setSessionTimestamp(n.toLong()).build()
        // Takes the first constant that is not UNRECOGNIZED and has a non-zero number, so the
        // value differs from what an unset field reads. The name test comes first, so number is
        // never read from UNRECOGNIZED. If no constant qualifies, the first constant is used.
        t.isEnum -> t.enumConstants.firstOrNull { it.toString() != "UNRECOGNIZED" && (it as Internal.EnumLite).number != 0 }
            ?: t.enumConstants[0]
        // Any other message type gets its default instance through its static getDefaultInstance;
        // a type matched by no branch gives null, which roundTrip skips.
        MessageLite::class.java.isAssignableFrom(t) -> t.getMethod("getDefaultInstance").invoke(null)
        else -> null
    }

    /** Sets every field of [dsl], builds, parses back equal, and reads each value back by the setter's name. */
    private fun roundTrip(
        dsl: Any, renamed: Map<String, String> = emptyMap(), given: Map<String, Any> = emptyMap(), more: () -> Unit = {},
    ): MessageLite {
        // Holds only the setters actually called, with their values, for the read-back checks.
        val set = LinkedHashMap<String, Any>()
        // The index counts every one-argument setter, skipped ones included, and getMethods
        // returns methods in no order fixed by the API, so which setter gets which n is not fixed,
        // though each setter gets its own n.
        dsl.javaClass.methods.filter { it.name.startsWith("set") && it.parameterCount == 1 }.forEachIndexed { i, setter ->
            val name = setter.name.removePrefix("set")
            // A value in given, keyed by the setter name without its set prefix, wins over sample;
            // with neither, the setter is not called or recorded.
            val value = given[name] ?: sample(setter.parameterTypes[0], i + 1) ?: return@forEachIndexed
            setter.invoke(dsl, value)
            set[name] = value
        }
        // Runs after the setters and before the build, so its repeated and map entries land in the
        // same message.
        more()
        // Wrappers name their build method either build or _build; the first one found is called.
        val built = dsl.javaClass.methods.first { it.name == "build" || it.name == "_build" }.invoke(dsl) as MessageLite
        // Serializing and then parsing with the message's own parser checks that every field,
        // including those added by more, survives the wire.
        val parsed = built.parserForType.parseFrom(built.toByteString())
        assertEquals(built, parsed)
        for ((name, value) in set) {
            // renamed maps a setter name to the getter suffix when the two differ; for example,
            // Package is read back with getPkg. The setter name serves as the failure message.
            assertEquals(name, value, parsed.javaClass.getMethod("get" + (renamed[name] ?: name)).invoke(parsed))
        }
        return parsed
    }

    /** Parses a hand-written message, which may have no public default instance. */
    private fun <M : MessageLite> parse(type: Class<M>, bytes: ByteArray): M {
        // The field is read by reflection because such a class may have no public
        // getDefaultInstance; the cast fails if the parser returns another type.
        val field = type.getDeclaredField("DEFAULT_INSTANCE").apply { isAccessible = true }
        return type.cast((field.get(null) as MessageLite).parserForType.parseFrom(bytes))
    }

    private fun bytes(write: CodedOutputStream.() -> Unit): ByteArray {
        val out = ByteArrayOutputStream()
        // flush is needed because CodedOutputStream buffers its writes; without it, the array may
        // come out empty or short.
        CodedOutputStream.newInstance(out).apply(write).flush()
        return out.toByteArray()
    }

    @Test
    fun loadErrorEventPayload() {
        // Sets nine fields through the wrapper and expects exactly the message that the plain
        // builder makes from the same values.
        val event = TimingDsl.create(AssetLoadEvent.newBuilder()).apply {
            setErrorType(OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_GATEWAY); setMessage("bad gateway")
            setErrorToken(ByteString.copyFromUtf8("token")); setLoadTimeMs(1200); setCacheHit(true)
            setCachedAssetSizeBytes(4096); setCachingTimeMs(30); setMandatoryFilesRequested(3); setMandatoryFilesCached(2)
        }.build()
        val expected = AssetLoadEvent.newBuilder()
            .setErrorType(OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_GATEWAY).setMessage("bad gateway")
            .setErrorToken(ByteString.copyFromUtf8("token")).setLoadTimeMs(1200).setCacheHit(true)
            .setCachedAssetSizeBytes(4096).setCachingTimeMs(30).setMandatoryFilesRequested(3)
            .setMandatoryFilesCached(2).build()
        assertEquals(expected, parse(AssetLoadEvent::class.java, event.toByteArray()))
    }

    @Test
    fun quickCapabilityReport() {
        val list = listOf(PlatformInfo.AndroidInfo.Capability.CAPABILITY_OKHTTP3,
            PlatformInfo.AndroidInfo.Capability.CAPABILITY_OMID)
        // The capabilities collection keeps insertion order, so the parsed list must equal list
        // exactly.
        val info = AuctionDsl.createAndroidInfo { capabilities.addAll(list) }
        assertEquals(list, parse(PlatformInfo.AndroidInfo::class.java, info.toByteArray()).capabilitiesList)
        // Dropping two bytes works only while the length fits in one varint byte, that is, while
        // info encodes to fewer than 128 bytes, and while android is the only field set.
        val platform = AuctionDsl.AuctionValue.create(PlatformInfo.newBuilder()).apply { setAndroid(info) }.build()
        // field 1 (android): tag, length, then the AndroidInfo's bytes
        assertEquals(info.toByteString(), parse(PlatformInfo::class.java, platform.toByteArray()).toByteString().substring(2))
    }

    @Test
    fun sdkInitRequestPayload() {
        val sdk = SdkInfo.newBuilder().setSdkVersion(4100).setGameId("game")
            .setMediationProvider(MediationProvider.MEDIATION_PROVIDER_ADMOB).build()
        val platform = PlatformInfo.newBuilder().setAndroid(AuctionDsl.createAndroidInfo {}).build()
        val dsl = SdkInitDsl.create(InitializationRequestPayload.newBuilder())
        // given puts non-default messages into the PlatformInfo and Region setters, so those
        // nested fields are compared with real content.
        val parsed = roundTrip(dsl, given = mapOf("PlatformInfo" to sdk, "Region" to platform)) {
            with(dsl) {
                moduleInitParams.addAllModuleInitParams(listOf(ByteString.copyFromUtf8("m1"), ByteString.copyFromUtf8("m2")))
                extras.putAllExtras(mapOf("k" to "v"))
            }
        } as InitializationRequestPayload
        // Both fields report presence only because the reflective setter pass set them; clearing
        // each one must turn its presence off.
        assertTrue(dsl.hasUadsInitBlob() && dsl.hasDeviceInfo())
        assertEquals(listOf("m1", "m2"), parsed.moduleInitParamsList.map { it.toStringUtf8() })
        assertEquals(mapOf("k" to "v"), parsed.extrasMap)
        dsl.clearUadsInitBlob(); dsl.clearDeviceInfo()
        assertFalse(dsl.hasUadsInitBlob() || dsl.hasDeviceInfo())
    }

    @Test
    fun serverConfigurationFromBytes() {
        // Builds four nested messages, each held as field 1 of its parent. The innermost sets
        // field 3 to 500, and signalsConfig, tokenConfig and tokenTimeoutSignal follow the nesting
        // down to it.
        val timeout = bytes { writeByteArray(1, bytes { writeByteArray(1, bytes { writeByteArray(1, bytes { writeInt32(3, 500) }) }) }) }
        val signal = NativeConfiguration.parseFrom(timeout).signalsConfig.tokenConfig.tokenTimeoutSignal
        assertTrue(signal.hasTokenTimeoutMs() && signal.tokenTimeoutMs == 500)

        val sampling = parse(SamplingConfig::class.java, bytes { writeInt32(1, 250); writeInt32(2, 8) })
        assertEquals(listOf(250, 8), listOf(sampling.samplingIntervalMs, sampling.maxSamples))
        // Re-serializing the parsed enum field must give back exactly the bytes that were written.
        val format = bytes { writeEnum(1, AdFormat.AD_FORMAT_BANNER.number) }
        assertEquals(ByteString.copyFrom(format), parse(AdFormatSignal::class.java, format).toByteString())
        // Enum number 99 matches no constant, so requestType reads as UNRECOGNIZED while url,
        // field 2, still parses.
        val request = parse(AdRequest::class.java, bytes { writeEnum(1, 99); writeString(2, "https://ad.example/x") })
        assertEquals(listOf(RequestType.UNRECOGNIZED, "https://ad.example/x"), listOf(request.requestType, request.url))
        // Fields 1 and 7 are written as strings and read as byte strings, which share the
        // length-delimited wire type; fields 3 and 8 are the two version numbers.
        val payload = parse(AdPayload::class.java, bytes {
            writeString(1, "track"); writeInt32(3, 2); writeString(7, "ad"); writeInt32(8, 5)
        })
        assertEquals(listOf("track", "ad", 2, 5), listOf(payload.trackingToken.toStringUtf8(), payload.adData.toStringUtf8(),
            payload.impressionConfigurationVersion, payload.adDataVersion))
        // An explicit zero would not be written for a field without presence, so
        // hasForceExchangeTestMode being true after the parse shows that the field tracks
        // presence.
        val options = ForceDeliveryOptions.newBuilder().setForceExchangeTestMode(0).build()
        assertTrue(parse(ForceDeliveryOptions::class.java, options.toByteArray()).hasForceExchangeTestMode())
    }

    @Test
    fun adPayloadPresenceBitIsTheImpressionConfigurationVersions() {
        // An empty value in field 6 must leave field 3's presence unset, while an explicit zero in
        // field 3 sets it, so the has-bit follows field 3 alone.
        assertFalse(parse(AdPayload::class.java, bytes { writeByteArray(6, ByteArray(0)) }).hasImpressionConfigurationVersion())
        assertTrue(parse(AdPayload::class.java, bytes { writeInt32(3, 0) }).hasImpressionConfigurationVersion())
    }

    @Test
    fun deviceAndSessionSnapshots() {
        val platform = roundTrip(PlatformInfoDsl.create(StaticDeviceInfo.Platform.newBuilder()))
        val keyboardDsl = KeyboardDsl.KeyboardBuilder._create(StaticDeviceInfo.newBuilder())
        val keyboard = roundTrip(keyboardDsl, given = mapOf("Layout" to platform)) {
            with(keyboardDsl) {
                keyboardLanguages.addAll(listOf("en", "fr"))
                stores.addAll(listOf("old"))
                // Clearing the stores collection drops old, so only store remains after the next
                // add.
                stores.clear()
                stores.addAll(listOf("store"))
            }
        } as StaticDeviceInfo
        assertEquals(listOf("en", "fr", "store"), keyboard.keyboardLanguagesList + keyboard.storesList)
        val sample = roundTrip(MetricsDsl2.create(DynamicDeviceInfo.Sample.newBuilder())) as DynamicDeviceInfo.Sample
        val sensorsDsl = SensorSamplesDsl.SensorSamplesBuilder._create(DynamicDeviceInfo.newBuilder())
        val sensors = roundTrip(sensorsDsl) {
            with(sensorsDsl) { accelerometerSamples.addAll(listOf(sample, sample)) }
        } as DynamicDeviceInfo
        assertEquals(listOf(sample, sample), sensors.accelerometerSamplesList)
        val counters = roundTrip(MetricsDsl.create(SessionCounters.newBuilder())) as SessionCounters
        roundTrip(CounterDsl.create(Size.newBuilder()))
        roundTrip(ReportDsl.create(Report.newBuilder()), given = mapOf("Summary" to sensors, "Detail" to keyboard))

        // Combines the messages built through the wrappers into one event, which must parse back
        // equal.
        val impression = ImpressionEvent.newBuilder().setSessionCounters(counters).setStaticDeviceInfo(keyboard)
            .setDynamicDeviceInfo(sensors).setPayload(ByteString.copyFromUtf8("p")).build()
        assertEquals(impression, parse(ImpressionEvent::class.java, impression.toByteArray()))
        assertEquals("fid", parse(AdIdentifiers::class.java, AdIdentifiers.builder().setFid("fid").build().toByteArray()).fid)
    }

    @Test
    fun adEventsAndDiagnostics() {
        val adEventDsl = AdEventDsl.create(AdEvent.newBuilder())
        val adEvent = roundTrip(adEventDsl) {
            with(adEventDsl) { stringTagsMap.put("a", "1"); tagsList.addAllTags(listOf("x", "y")) }
        } as AdEvent
        assertEquals(listOf(mapOf("a" to "1"), listOf("x", "y")), listOf(adEvent.stringTagsMap, adEvent.tagsList))
        val diagnosticDsl = DiagnosticDsl.create(Events.DiagnosticEventRequest.newBuilder())
        val request = DiagnosticRequest.parseFrom(bytes { writeString(1, "x") })  // unknown field kept
        roundTrip(diagnosticDsl, given = mapOf("DiagnosticRequest" to request))
        // The wrapper's getter returns the given message, which stays equal to it together with
        // its unknown field.
        assertEquals(request, diagnosticDsl.getDiagnosticRequest())
        val impressionDsl = ImpressionDsl.create(Impression.newBuilder())
        val impression = roundTrip(impressionDsl) { with(impressionDsl) { extrasMap.putAllExtras(mapOf("e" to "f")) } }
        assertEquals(mapOf("e" to "f"), (impression as Impression).extrasMap)
        val batchDsl = BatchDsl.create(Batch.newBuilder())
        val telemetry = listOf(Telemetry.getDefaultInstance())
        // The add, clear, add sequence must leave exactly one entry, which batchCount confirms
        // after the parse.
        with(batchDsl) { batchList.addAll(telemetry); batchList.clear(); batchList.addAll(telemetry) }
        assertEquals(1, Batch.parseFrom(batchDsl.build().toByteArray()).batchCount)
        val event = roundTrip(EventDsl2.create(Events.Event.newBuilder()))
        roundTrip(PairDsl.create(Pair.newBuilder()), given = mapOf("Value" to event))
        listOf(EventDsl.create(Pagination.newBuilder()), TokenDsl.create(Token.newBuilder()), ValueDsl.create(Value.newBuilder()),
            LabelDsl.create(Label.newBuilder()), FlagDsl.create(Flag.newBuilder()), SampleDsl.create(Sample.newBuilder()))
            .forEach { roundTrip(it) }
        // The second positional argument is renamed, so setPayloadMeta is checked with getMeta.
        roundTrip(PayloadDsl.PayloadValue.create(Payload.newBuilder()), mapOf("PayloadMeta" to "Meta"))
    }

    @Test
    fun adRequestConsentBidAndMediation() {
        listOf(AdsRequestDsl.create(AdsRequest.newBuilder()), ConsentDsl.create(Consent.newBuilder()),
            ConfigDsl.create(Config.newBuilder()), ResponseDsl.create(Response.newBuilder()), ProviderDsl.create(Privacy.newBuilder()))
            .forEach { roundTrip(it) }
        val bidDsl = BidDsl.create(Bid.newBuilder())
        val bid = roundTrip(bidDsl) { with(bidDsl) { extrasMap.putAllExtras(mapOf("k" to "v")) } }
        assertEquals(mapOf("k" to "v"), (bid as Bid).extrasMap)
        val mediationDsl = MediationDsl.create(Mediation.newBuilder())
        // Package and Extras are read back with getPkg and getExtrasBlob, while extras map entries
        // go in through getExtrasMap.
        val mediation = roundTrip(mediationDsl, mapOf("Package" to "Pkg", "Extras" to "ExtrasBlob")) {
            with(mediationDsl) { getExtrasMap().putAllExtras(mapOf("n" to "1")) }
        } as Mediation
        // The wrapper exposes the message's adUnitId under a longer getter name, and the two must
        // agree.
        assertEquals(mediation.adUnitId, mediationDsl.getMediationAdUnitId())
        assertEquals(mapOf("n" to "1"), mediation.extrasMap)
    }

    @Test
    fun rateLimitThrottleAndRetryPolicies() {
        val limit = roundTrip(LimitDsl.create(Limit.newBuilder()))
        val throttle = roundTrip(ThrottleDsl.create(Throttle.newBuilder()))
        // The two parsed policies feed the TimeoutPolicy and RetryPolicy setters, so nested
        // messages with set fields are compared.
        roundTrip(RetryDsl.create(Retry.newBuilder()), given = mapOf("TimeoutPolicy" to limit, "RetryPolicy" to throttle))
        // Sets five fields and expects the same message that the plain builder makes, with every
        // other field left unset.
        val stats = CounterSampleDsl.create(AssetLoadEvent.newBuilder()).apply {
            setCacheHit(true); setCachedAssetSizeBytes(10); setCachingTimeMs(20); setLoadTimeMs(30); setMandatoryFilesRequested(4)
        }.build()
        val expected = AssetLoadEvent.newBuilder().setCacheHit(true).setCachedAssetSizeBytes(10).setCachingTimeMs(20)
            .setLoadTimeMs(30).setMandatoryFilesRequested(4).build()
        assertEquals(expected, parse(AssetLoadEvent::class.java, stats.toByteArray()))
    }
}
