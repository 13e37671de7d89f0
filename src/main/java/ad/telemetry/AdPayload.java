package ad.telemetry;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class AdPayload extends GeneratedMessageLite<AdPayload, AdPayload.Builder> implements MessageLiteOrBuilder {
    public static final int AD_DATA_FIELD_NUMBER = 7;
    public static final int AD_DATA_REFRESH_TOKEN_FIELD_NUMBER = 5;
    public static final int AD_DATA_VERSION_FIELD_NUMBER = 8;
    public static final int CAMPAIGN_METADATA_FIELD_NUMBER = 9;
    public static final int ERROR_FIELD_NUMBER = 6;
    public static final int IMPRESSION_CONFIGURATION_FIELD_NUMBER = 2;
    public static final int IMPRESSION_CONFIGURATION_VERSION_FIELD_NUMBER = 3;
    public static final int TRACKING_TOKEN_FIELD_NUMBER = 1;
    public static final int WEBVIEW_CONFIGURATION_FIELD_NUMBER = 4;
    private static final AdPayload DEFAULT_INSTANCE;
    private static volatile Parser<AdPayload> PARSER;
    private ByteString adData_ = ByteString.EMPTY;
    private ByteString adDataRefreshToken_;
    private int adDataVersion_;
    private int bitField0_;
    private CampaignMetadata campaignMetadata_;
    private ErrorInfo error_;
    private ByteString impressionConfiguration_;
    private int impressionConfigurationVersion_;
    private ByteString trackingToken_;
    private BundleManifest webviewConfiguration_;

    public static final class Builder extends GeneratedMessageLite.Builder<AdPayload, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    static {
        AdPayload adPayload = new AdPayload();
        DEFAULT_INSTANCE = adPayload;
        GeneratedMessageLite.registerDefaultInstance(AdPayload.class, adPayload);
    }

    private AdPayload() {
        ByteString empty = ByteString.EMPTY;
        this.trackingToken_ = empty;
        this.impressionConfiguration_ = empty;
        this.adDataRefreshToken_ = empty;
    }

    public static AdPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public ByteString getAdData() {
        return this.adData_;
    }

    public ByteString getAdDataRefreshToken() {
        return this.adDataRefreshToken_;
    }

    public int getAdDataVersion() {
        return this.adDataVersion_;
    }

    public CampaignMetadata getCampaignMetadata() {
        CampaignMetadata campaignMetadata = this.campaignMetadata_;
        return campaignMetadata == null ? CampaignMetadata.getDefaultInstance() : campaignMetadata;
    }

    public ErrorInfo getError() {
        ErrorInfo errorInfo = this.error_;
        return errorInfo == null ? ErrorInfo.getDefaultInstance() : errorInfo;
    }

    public ByteString getImpressionConfiguration() {
        return this.impressionConfiguration_;
    }

    public int getImpressionConfigurationVersion() {
        return this.impressionConfigurationVersion_;
    }

    public ByteString getTrackingToken() {
        return this.trackingToken_;
    }

    public BundleManifest getWebviewConfiguration() {
        BundleManifest bundleManifest = this.webviewConfiguration_;
        return bundleManifest == null ? BundleManifest.getDefaultInstance() : bundleManifest;
    }

    public boolean hasImpressionConfigurationVersion() {
        return (this.bitField0_ & 2) != 0;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new AdPayload();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                // Field layout schema for the protobuf lite runtime
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\t\0\u0001\u0001\t\t\0\0\0\u0001\n\u0002\n\u0003\u1004\u0001\u0004\u1009\0\u0005\n\u0006\u1009\u0002\u0007\n\b\u0004\t\u1009\u0003", new Object[]{"bitField0_", "trackingToken_", "impressionConfiguration_", "impressionConfigurationVersion_", "webviewConfiguration_", "adDataRefreshToken_", "error_", "adData_", "adDataVersion_", "campaignMetadata_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<AdPayload> parser = PARSER;
                if (parser == null) {
                    synchronized (AdPayload.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<AdPayload>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
