package ad.telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class SdkInfo extends
        GeneratedMessageLite<
                SdkInfo, SdkInfo.Builder> implements
        MessageLiteOrBuilder {
    private SdkInfo() {
    }

    ;

    public static final int SDK_VERSION_NAME_FIELD_NUMBER = 2;
    private String sdkVersionName_ = "";

    private void setOmidPartnerVersion(String omidPartnerVersion) {
        omidPartnerVersion.getClass();
        bitField0_ |= 0b00000000000000000000000000000100;
        omidPartnerVersion_ = omidPartnerVersion;
    }

    public static final int GAME_ID_FIELD_NUMBER = 3;
    private String gameId_ = "";

    public static final int TEST_FIELD_NUMBER = 4;
    private boolean test_;

    private void setOmidVersion(String omidVersion) {
        omidVersion.getClass();
        bitField0_ |= 0b00000000000000000000000000001000;
        omidVersion_ = omidVersion;
    }

    public static final int PLATFORM_FIELD_NUMBER = 5;
    private int platform_;

    private void setPlatform(Platform platform) {
        platform_ = platform.getNumber();
    }

    public static final int MEDIATION_PROVIDER_FIELD_NUMBER = 6;
    private int mediationProvider_;

    public static final int CUSTOM_MEDIATION_NAME_FIELD_NUMBER = 7;
    private String customMediationName_ = "";

    public static final int MEDIATION_VERSION_FIELD_NUMBER = 8;
    private String mediationVersion_ = "";

    private void setSdkDevelopmentPlatform(String sdkDevelopmentPlatform) {
        sdkDevelopmentPlatform.getClass();
        bitField0_ |= 0b00000000000000000000000000010000;
        sdkDevelopmentPlatform_ = sdkDevelopmentPlatform;
    }

    public static final int SCAR_VERSION_NAME_FIELD_NUMBER = 12;
    private String scarVersionName_ = "";

    public static final int OFFERWALL_VERSION_FIELD_NUMBER = 13;
    private String offerwallVersion_ = "";

    public static final int OMID_PARTNER_VERSION_FIELD_NUMBER = 9;
    private String omidPartnerVersion_ = "";

    public static final int IS_FID_AVAILABLE_FIELD_NUMBER = 14;
    private boolean isFidAvailable_;

    public static final int MEDIATION_ADAPTER_VERSION_FIELD_NUMBER = 15;
    private String mediationAdapterVersion_ = "";

    public static final int OMID_VERSION_FIELD_NUMBER = 10;
    private String omidVersion_ = "";

    public static final int AD_QUALITY_SDK_VERSION_FIELD_NUMBER = 16;
    private String adQualitySdkVersion_ = "";

    public static final int SDK_VERSION_FIELD_NUMBER = 1;
    private int sdkVersion_;

    private void setGameId(String gameId) {
        gameId.getClass();
        gameId_ = gameId;
    }

    private void setOfferwallVersion(String offerwallVersion) {
        offerwallVersion.getClass();
        bitField0_ |= 0b00000000000000000000000001000000;
        offerwallVersion_ = offerwallVersion;
    }

    private void setMediationProvider(MediationProvider mediationProvider) {
        mediationProvider_ = mediationProvider.getNumber();
    }

    private void setTest(boolean test) {
        test_ = test;
    }

    private void setMediationVersion(String mediationVersion) {
        mediationVersion.getClass();
        bitField0_ |= 0b00000000000000000000000000000010;
        mediationVersion_ = mediationVersion;
    }

    private void setIsFidAvailable(boolean isFidAvailable) {
        bitField0_ |= 0b00000000000000000000000010000000;
        isFidAvailable_ = isFidAvailable;
    }

    private void setCustomMediationName(String customMediationName) {
        customMediationName.getClass();
        bitField0_ |= 0b00000000000000000000000000000001;
        customMediationName_ = customMediationName;
    }

    private int bitField0_;

    private void setSdkVersion(int sdkVersion) {
        sdkVersion_ = sdkVersion;
    }

    public static final int SDK_DEVELOPMENT_PLATFORM_FIELD_NUMBER = 11;
    private String sdkDevelopmentPlatform_ = "";

    private void setAdQualitySdkVersion(String adQualitySdkVersion) {
        adQualitySdkVersion.getClass();
        bitField0_ |= 0b00000000000000000000001000000000;
        adQualitySdkVersion_ = adQualitySdkVersion;
    }

    private void setMediationAdapterVersion(String mediationAdapterVersion) {
        mediationAdapterVersion.getClass();
        bitField0_ |= 0b00000000000000000000000100000000;
        mediationAdapterVersion_ = mediationAdapterVersion;
    }

    public String getGameId() {
        return gameId_;
    }

    public MediationProvider getMediationProvider() {
        MediationProvider result = MediationProvider.forNumber(mediationProvider_);
        return result == null ? MediationProvider.UNRECOGNIZED : result;
    }

    private void setSdkVersionName(String sdkVersionName) {
        sdkVersionName.getClass();
        sdkVersionName_ = sdkVersionName;
    }

    public static SdkInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder(SdkInfo prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    SdkInfo, Builder> implements
            MessageLiteOrBuilder {
        // Construct using SdkInfo.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setSdkVersionName(String value) {
            copyOnWrite();
            instance.setSdkVersionName(value);
            return this;
        }

        public Builder setGameId(String value) {
            copyOnWrite();
            instance.setGameId(value);
            return this;
        }

        public Builder setPlatform(Platform value) {
            copyOnWrite();
            instance.setPlatform(value);
            return this;
        }

        public Builder setMediationAdapterVersion(String value) {
            copyOnWrite();
            instance.setMediationAdapterVersion(value);
            return this;
        }

        public MediationProvider getMediationProvider() {
            return instance.getMediationProvider();
        }

        public Builder setOmidVersion(String value) {
            copyOnWrite();
            instance.setOmidVersion(value);
            return this;
        }

        public Builder setOfferwallVersion(String value) {
            copyOnWrite();
            instance.setOfferwallVersion(value);
            return this;
        }

        public Builder setCustomMediationName(String value) {
            copyOnWrite();
            instance.setCustomMediationName(value);
            return this;
        }

        public Builder setSdkDevelopmentPlatform(String value) {
            copyOnWrite();
            instance.setSdkDevelopmentPlatform(value);
            return this;
        }

        public Builder setTest(boolean value) {
            copyOnWrite();
            instance.setTest(value);
            return this;
        }

        public Builder setAdQualitySdkVersion(String value) {
            copyOnWrite();
            instance.setAdQualitySdkVersion(value);
            return this;
        }

        public Builder setMediationVersion(String value) {
            copyOnWrite();
            instance.setMediationVersion(value);
            return this;
        }

        public Builder setIsFidAvailable(boolean value) {
            copyOnWrite();
            instance.setIsFidAvailable(value);
            return this;
        }

        public Builder setSdkVersion(int value) {
            copyOnWrite();
            instance.setSdkVersion(value);
            return this;
        }

        public Builder setMediationProvider(
                MediationProvider value) {
            copyOnWrite();
            instance.setMediationProvider(value);
            return this;
        }

        public Builder setOmidPartnerVersion(String value) {
            copyOnWrite();
            instance.setOmidPartnerVersion(value);
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new SdkInfo();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "bitField0_",
                        "sdkVersion_",
                        "sdkVersionName_",
                        "gameId_",
                        "test_",
                        "platform_",
                        "mediationProvider_",
                        "customMediationName_",
                        "mediationVersion_",
                        "omidPartnerVersion_",
                        "omidVersion_",
                        "sdkDevelopmentPlatform_",
                        "scarVersionName_",
                        "offerwallVersion_",
                        "isFidAvailable_",
                        "mediationAdapterVersion_",
                        "adQualitySdkVersion_",
                };
                // Encoded field layout read by the protobuf runtime
                String info =
                        "\u0000\u0010\u0000\u0001\u0001\u0010\u0010\u0000\u0000\u0000"
                                + "\u0001\u000B"
                                + "\u0002\u0208"
                                + "\u0003\u0208"
                                + "\u0004\u0007"
                                + "\u0005\f"
                                + "\u0006\f"
                                + "\u0007\u1208\u0000"
                                + "\b\u1208\u0001"
                                + "\t\u1208\u0002"
                                + "\n\u1208\u0003"
                                + "\u000B\u1208\u0004"
                                + "\f\u1208\u0005"
                                + "\r\u1208\u0006"
                                + "\u000E\u1007\u0007"
                                + "\u000F\u1208\b"
                                + "\u0010\u1208\t";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<SdkInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (SdkInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

    private static final SdkInfo DEFAULT_INSTANCE;

    private static volatile Parser<SdkInfo> PARSER;

    static {
        DEFAULT_INSTANCE = new SdkInfo();
        GeneratedMessageLite.registerDefaultInstance(SdkInfo.class, DEFAULT_INSTANCE);
    }
}
