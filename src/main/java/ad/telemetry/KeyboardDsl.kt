/*
 * Builds the StaticDeviceInfo message through KeyboardBuilder, a wrapper nested in the KeyboardDsl
 * object that is made with _create and finished with _build. Scalar fields have one-line setters.
 * The two repeated String fields are exposed as DslList views, and their proxy type argument tells
 * them apart, so each addAll or clear extension reaches the right list. The built message is what
 * AdsRequestDsl.setDeviceFlags accepts.
 */
package ad.telemetry

import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode
import com.google.protobuf.kotlin.ProtoDslMarker

object KeyboardDsl  {
    /**
     * The constructor is private and _create is PublishedApi internal, so public inline functions
     * can construct the wrapper while ordinary outside callers cannot.
     */
    @ProtoDslMarker
    @kotlin.OptIn(OnlyForUseByGeneratedProtoCode::class)
    class KeyboardBuilder private constructor(
        private val builder: StaticDeviceInfo.Builder
    ) {
        companion object {
            @kotlin.jvm.JvmSynthetic
            @kotlin.PublishedApi
            internal fun _create(builder: StaticDeviceInfo.Builder): KeyboardBuilder = KeyboardBuilder(builder)
        }

        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _build(): StaticDeviceInfo = builder.build()

         /**
          * A new read-only view of the builder's current list is made on each access; changes go
          * through the extensions below, which act on the builder rather than on this view.
          */
         val keyboardLanguages: DslList<kotlin.String, KeyboardBuilder.KeyboardLanguagesProxy>
            @kotlin.jvm.JvmSynthetic
            get() = DslList(builder.getKeyboardLanguagesList())

        /**
         * Both addAll extensions have the same JVM signature once generics are erased, so their
         * JvmName values keep them from clashing. The receiver's proxy type argument decides which
         * one Kotlin picks: for example, stores.addAll(listOf("x")) appends to stores only.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("addAllKeyboardLanguages")
        fun DslList<kotlin.String, KeyboardBuilder.KeyboardLanguagesProxy>.addAll(values: kotlin.collections.Iterable<kotlin.String>) {
            // Appends in iteration order after any entries already present; an empty iterable
            // leaves the list unchanged.
            builder.addAllKeyboardLanguages(values)
        }/**
         * An uninstantiable, behaviorless type to represent the field in
         * generics.
         */
        @kotlin.OptIn(OnlyForUseByGeneratedProtoCode::class)
        class KeyboardLanguagesProxy private constructor() : DslProxy()

        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("addAllStores")
        fun DslList<kotlin.String, KeyboardBuilder.StoresProxy>.addAll(values: kotlin.collections.Iterable<kotlin.String>) {
            builder.addAllStores(values)
        }/**
         * An uninstantiable, behaviorless type to represent the field in
         * generics.
         */
        @kotlin.OptIn(OnlyForUseByGeneratedProtoCode::class)
        class StoresProxy private constructor() : DslProxy()

         val stores: DslList<kotlin.String, KeyboardBuilder.StoresProxy>
            @kotlin.jvm.JvmSynthetic
            get() = DslList(builder.getStoresList())
        /**
         * Clears the list [stores]
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("clearStores")
        fun DslList<kotlin.String, KeyboardBuilder.StoresProxy>.clear() {
            /**
             * Empties stores only; keyboardLanguages keeps its entries.
             */
            builder.clearStores()
        }

        /**
         * Takes a whole StaticDeviceInfo.Platform message, such as one built by PlatformInfoDsl,
         * and replaces any layout set before.
         */
        fun setLayout(value: StaticDeviceInfo.Platform) {
            builder.setLayout(value)
        }

        fun setShowSuggestions(value: kotlin.Boolean) {
            builder.setShowSuggestions(value)
        }

        fun setDefaultLanguage(value: kotlin.String) {
            builder.setDefaultLanguage(value)
        }

        fun setThemeName(value: kotlin.String) {
            builder.setThemeName(value)
        }

        fun setLastUsedMillis(value: kotlin.Long) {
            builder.setLastUsedMillis(value)
        }

        fun setInputMethod(value: kotlin.String) {
            builder.setInputMethod(value)
        }

        fun setVersion(value: kotlin.String) {
            builder.setVersion(value)
        }

        fun setVendor(value: kotlin.String) {
            builder.setVendor(value)
        }

        fun setLocale(value: kotlin.String) {
            builder.setLocale(value)
        }

        fun setAutoCorrect(value: kotlin.Boolean) {
            builder.setAutoCorrect(value)
        }

        fun setKeyboardType(value: kotlin.String) {
            builder.setKeyboardType(value)
        }

        fun setPredictive(value: kotlin.Boolean) {
            builder.setPredictive(value)
        }

        fun setKeyHeight(value: kotlin.Int) {
            builder.setKeyHeight(value)
        }

        fun setKeyWidth(value: kotlin.Int) {
            builder.setKeyWidth(value)
        }

        fun setRowCount(value: kotlin.Int) {
            builder.setRowCount(value)
        }

        fun setColumnCount(value: kotlin.Int) {
            builder.setColumnCount(value)
        }

        fun setFirstSeen(value: kotlin.Long) {
            builder.setFirstSeen(value)
        }

        fun setLastSeen(value: kotlin.Long) {
            builder.setLastSeen(value)
        }

        fun setUsageCount(value: kotlin.Long) {
            builder.setUsageCount(value)
        }

        fun setCustomLabel(value: kotlin.String) {
            builder.setCustomLabel(value)
        }

    }
}
