package ad.telemetry;

/**
 * 采样配置
 */
public final class SamplingConfig
        extends com.google.protobuf.GeneratedMessageLite<
                SamplingConfig, SamplingConfig.SamplingConfigBuilder> implements com.google.protobuf.MessageLiteOrBuilder {

    private SamplingConfig() {
    }

    public static final int SAMPLING_INTERVAL_MS_FIELD_NUMBER = 1;
    private int samplingIntervalMs_;

    public static SamplingConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final int MAX_SAMPLES_FIELD_NUMBER = 2;
    private int maxSamples_;

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new SamplingConfig();
            }
            case NEW_BUILDER: {
                return new SamplingConfig.SamplingConfigBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "samplingIntervalMs_",
                        "maxSamples_",
                };
                String info = "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004\u0002\u0004";
                return com.google.protobuf.GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<SamplingConfig> parser = PARSER;
                if (parser == null) {
                    synchronized (SamplingConfig.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<SamplingConfig>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    public int getMaxSamples() {
        return maxSamples_;
    }

    private static final SamplingConfig DEFAULT_INSTANCE;

    static {
        SamplingConfig defaultInstance = new SamplingConfig();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                SamplingConfig.class, defaultInstance);
    }

    public int getSamplingIntervalMs() {
        return samplingIntervalMs_;
    }

    private static volatile com.google.protobuf.Parser<SamplingConfig> PARSER;

    public static final class SamplingConfigBuilder
            extends com.google.protobuf.GeneratedMessageLite.Builder<
                    SamplingConfig, SamplingConfig.SamplingConfigBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private SamplingConfigBuilder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
