package ad.telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class PlatformInfo extends GeneratedMessageLite<
        PlatformInfo, PlatformInfo.Builder> implements
        MessageLiteOrBuilder {
    public static final int ANDROID_FIELD_NUMBER = 1;
    private static final PlatformInfo DEFAULT_INSTANCE;

    public static final int IOS_FIELD_NUMBER = 2;

    private void setAndroid(
            ad.telemetry.PlatformInfo.AndroidInfo android) {
        android.getClass();
        platformSpecific_ = android;
        platformSpecificCase_ = 1;
    }

    private Object platformSpecific_;

    private int platformSpecificCase_ = 0;

    public static PlatformInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder(PlatformInfo prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    private PlatformInfo() {
    }

    private static volatile com.google.protobuf.Parser<PlatformInfo> PARSER;

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg1,
            Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new PlatformInfo();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "platformSpecific_",
                        "platformSpecificCase_",
                        ad.telemetry.PlatformInfo.AndroidInfo.class,
                        ad.telemetry.PlatformInfo.IosInfo.class,
                };
                // Encoded oneof layout read by the protobuf runtime
                String info =
                        "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000"
                                + "\u0001"
                                + "<"
                                + "\u0000"
                                + "\u0002"
                                + "<"
                                + "\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<PlatformInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (PlatformInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<PlatformInfo>(
                                            DEFAULT_INSTANCE);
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

    public static final class IosInfo extends
            GeneratedMessageLite<
                    IosInfo, IosInfo.Builder> implements
            MessageLiteOrBuilder {
        private IosInfo() {
        }

        ;
        private static final IosInfo DEFAULT_INSTANCE;

        @Override
        protected final Object dynamicMethod(
                com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
                Object arg1,
                Object arg2) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new IosInfo();
                }
                case NEW_BUILDER: {
                    return new IosInfo.Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = null;
                    String info =
                            "\u0000\u0000";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<IosInfo> parser = PARSER;
                    if (parser == null) {
                        synchronized (IosInfo.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<
                                                IosInfo>(
                                                DEFAULT_INSTANCE);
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

        private static volatile com.google.protobuf.Parser<IosInfo> PARSER;

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        IosInfo, Builder> implements
                MessageLiteOrBuilder {
            // Construct using PlatformInfo.IosInfo.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }

        static {
            DEFAULT_INSTANCE = new IosInfo();
            GeneratedMessageLite.registerDefaultInstance(
                    IosInfo.class, DEFAULT_INSTANCE);
        }
    }

    ;

    public static final class AndroidInfo extends
            GeneratedMessageLite<
                    AndroidInfo, AndroidInfo.Builder> implements
            MessageLiteOrBuilder {
        private AndroidInfo() {
        }

        public static final int CAPABILITIES_FIELD_NUMBER = 1;

        public enum Capability
                implements com.google.protobuf.Internal.EnumLite {
            CAPABILITY_UNSPECIFIED(0),
            CAPABILITY_WORK_MANAGER(1),
            CAPABILITY_WORK_MANAGER_DATABASE_IMPL(2),
            CAPABILITY_ANDROIDX_STARTUP_PROVIDER(3),
            CAPABILITY_CRONET(4),
            CAPABILITY_CRONET_FALLBACK_PROVIDER(5),
            CAPABILITY_OKHTTP3(6),
            CAPABILITY_PLAY_SERVICES_BASE(7),
            CAPABILITY_OMID(8),
            CAPABILITY_INSTALL_REFERRER(9),
            CAPABILITY_APP_SET_ID(10),
            CAPABILITY_FIREBASE_INSTALLATIONS(11),
            CAPABILITY_BILLING_CLIENT(12),
            CAPABILITY_AD_QUALITY(13),
            UNRECOGNIZED(-1),
            ;

            private final int value;

            @Override
            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new java.lang.IllegalArgumentException(
                            "Can't get the number of an unknown enum value.");
                }
                return value;
            }

            public static Capability forNumber(int value) {
                switch (value) {
                    case 0:
                        return CAPABILITY_UNSPECIFIED;
                    case 1:
                        return CAPABILITY_WORK_MANAGER;
                    case 2:
                        return CAPABILITY_WORK_MANAGER_DATABASE_IMPL;
                    case 3:
                        return CAPABILITY_ANDROIDX_STARTUP_PROVIDER;
                    case 4:
                        return CAPABILITY_CRONET;
                    case 5:
                        return CAPABILITY_CRONET_FALLBACK_PROVIDER;
                    case 6:
                        return CAPABILITY_OKHTTP3;
                    case 7:
                        return CAPABILITY_PLAY_SERVICES_BASE;
                    case 8:
                        return CAPABILITY_OMID;
                    case 9:
                        return CAPABILITY_INSTALL_REFERRER;
                    case 10:
                        return CAPABILITY_APP_SET_ID;
                    case 11:
                        return CAPABILITY_FIREBASE_INSTALLATIONS;
                    case 12:
                        return CAPABILITY_BILLING_CLIENT;
                    case 13:
                        return CAPABILITY_AD_QUALITY;
                    default:
                        return null;
                }
            }

            private static final com.google.protobuf.Internal.EnumLiteMap<
                    Capability> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<
                            Capability>() {
                        @Override
                        public Capability findValueByNumber(int number) {
                            return Capability.forNumber(number);
                        }
                    };

            Capability(int value) {
                this.value = value;
            }
        }

        public java.util.List<Capability> getCapabilitiesList() {
            return new com.google.protobuf.Internal.ListAdapter<
                    Integer, Capability>(capabilities_,
                    capabilities_converter_);
        }

        private static final AndroidInfo DEFAULT_INSTANCE;

        private static volatile com.google.protobuf.Parser<AndroidInfo> PARSER;

        private int capabilitiesMemoizedSerializedSize;

        static {
            DEFAULT_INSTANCE = new ad.telemetry.PlatformInfo.AndroidInfo();
            GeneratedMessageLite.registerDefaultInstance(
                    ad.telemetry.PlatformInfo.AndroidInfo.class, DEFAULT_INSTANCE);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        private static final com.google.protobuf.Internal.ListAdapter.Converter<
                Integer, Capability> capabilities_converter_ =
                new com.google.protobuf.Internal.ListAdapter.Converter<
                        Integer, Capability>() {
                    @Override
                    public Capability convert(Integer from) {
                        Capability result = Capability.forNumber(from);
                        return result == null ? Capability.UNRECOGNIZED : result;
                    }
                };

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        AndroidInfo, Builder> implements
                MessageLiteOrBuilder {
            // Construct using PlatformInfo.AndroidInfo.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public java.util.List<Capability> getCapabilitiesList() {
                return instance.getCapabilitiesList();
            }

            public Builder addAllCapabilities(
                    Iterable<? extends Capability> values) {
                copyOnWrite();
                instance.addAllCapabilities(values);
                return this;
            }
        }

        private com.google.protobuf.Internal.IntList capabilities_ =
                emptyIntList();

        private void ensureCapabilitiesIsMutable() {
            com.google.protobuf.Internal.IntList tmp = capabilities_;
            if (!tmp.isModifiable()) {
                capabilities_ =
                        mutableCopy(tmp);
            }
        }

        @Override
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg1,
                Object arg2) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new AndroidInfo();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "capabilities_",
                    };
                    String info =
                            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000"
                                    + "\u0001"
                                    + ",";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<AndroidInfo> parser = PARSER;
                    if (parser == null) {
                        synchronized (AndroidInfo.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<AndroidInfo>(
                                                DEFAULT_INSTANCE);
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

        private void addAllCapabilities(
                Iterable<? extends Capability> values) {
            ensureCapabilitiesIsMutable();
            for (Capability value : values) {
                capabilities_.addInt(value.getNumber());
            }
        }
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    PlatformInfo, Builder> implements
            MessageLiteOrBuilder {
        // Construct using PlatformInfo.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setAndroid(AndroidInfo value) {
            copyOnWrite();
            instance.setAndroid(value);
            return this;
        }
    }

    static {
        DEFAULT_INSTANCE = new PlatformInfo();
        GeneratedMessageLite.registerDefaultInstance(
                PlatformInfo.class, DEFAULT_INSTANCE);
    }
}
