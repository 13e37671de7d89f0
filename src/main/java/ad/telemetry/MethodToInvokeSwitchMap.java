/*
 * Fills a table, once at class load, that maps the ordinal of each listed protobuf MethodToInvoke
 * constant to a fixed case number from 1 to 7. A switch can index it by ordinal and get a label
 * that stays stable even if the enum's order changes.
 */
package ad.telemetry;

// Ordinal lookup table for switching on MethodToInvoke.
class MethodToInvokeSwitchMap {
    /**
     * Sized to the enum's constant count so every ordinal is a valid index; an unset entry keeps
     * 0, which matches no case.
     */
    static final int[] methodToInvokeOrdinals = new int[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.values().length];

    static {
        // Each store is guarded on its own, so a constant missing from the runtime library is
        // skipped and the rest still fill.
        try {
            methodToInvokeOrdinals[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            methodToInvokeOrdinals[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_BUILDER.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            methodToInvokeOrdinals[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.BUILD_MESSAGE_INFO.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            methodToInvokeOrdinals[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            methodToInvokeOrdinals[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_PARSER.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            methodToInvokeOrdinals[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_MEMOIZED_IS_INITIALIZED.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            methodToInvokeOrdinals[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.SET_MEMOIZED_IS_INITIALIZED.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
