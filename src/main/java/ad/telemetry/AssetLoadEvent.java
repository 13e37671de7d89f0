package ad.telemetry;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

public final class AssetLoadEvent extends com.google.protobuf.GeneratedMessageLite<AssetLoadEvent, AssetLoadEvent.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
    public static final int CACHED_ASSET_SIZE_BYTES_FIELD_NUMBER = 6;
    public static final int CACHE_HIT_FIELD_NUMBER = 5;
    public static final int CACHING_TIME_MS_FIELD_NUMBER = 7;
    private static final AssetLoadEvent DEFAULT_INSTANCE;
    public static final int ERROR_TOKEN_FIELD_NUMBER = 3;
    public static final int ERROR_TYPE_FIELD_NUMBER = 1;
    public static final int LOAD_TIME_MS_FIELD_NUMBER = 4;
    public static final int MANDATORY_FILES_CACHED_FIELD_NUMBER = 9;
    public static final int MANDATORY_FILES_REQUESTED_FIELD_NUMBER = 8;
    public static final int MESSAGE_FIELD_NUMBER = 2;
    private static volatile com.google.protobuf.Parser<AssetLoadEvent> PARSER;
    private int bitField0_;
    private boolean cacheHit_;
    private long cachedAssetSizeBytes_;
    private long cachingTimeMs_;
    private int errorType_;
    private long loadTimeMs_;
    private int mandatoryFilesCached_;
    private int mandatoryFilesRequested_;
    private String message_ = "";
    private com.google.protobuf.ByteString errorToken_ = com.google.protobuf.ByteString.EMPTY;

    static {
        AssetLoadEvent assetLoadEvent = new AssetLoadEvent();
        DEFAULT_INSTANCE = assetLoadEvent;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(AssetLoadEvent.class, assetLoadEvent);
    }

    private AssetLoadEvent() {
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    private void setCacheHit(boolean value) {
        this.bitField0_ |= 4;
        this.cacheHit_ = value;
    }

    private void setCachedAssetSizeBytes(long value) {
        this.bitField0_ |= 8;
        this.cachedAssetSizeBytes_ = value;
    }

    private void setCachingTimeMs(long value) {
        this.bitField0_ |= 16;
        this.cachingTimeMs_ = value;
    }

    private void setErrorToken(com.google.protobuf.ByteString errorToken) {
        errorToken.getClass();
        this.bitField0_ |= 1;
        this.errorToken_ = errorToken;
    }

    private void setErrorType(OperativeEventErrorType errorType) {
        this.errorType_ = errorType.getNumber();
    }

    private void setLoadTimeMs(long value) {
        this.bitField0_ |= 2;
        this.loadTimeMs_ = value;
    }

    private void setMandatoryFilesCached(int value) {
        this.bitField0_ |= 64;
        this.mandatoryFilesCached_ = value;
    }

    private void setMandatoryFilesRequested(int value) {
        this.bitField0_ |= 32;
        this.mandatoryFilesRequested_ = value;
    }

    private void setMessage(String str) {
        str.getClass();
        this.message_ = str;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new AssetLoadEvent();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return com.google.protobuf.GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\t\0\u0001\u0001\t\t\0\0\0\u0001\f\u0002\u0208\u0003\u100a\0\u0004\u1002\u0001\u0005\u1007\u0002\u0006\u1002\u0003\u0007\u1002\u0004\b\u1004\u0005\t\u1004\u0006", new Object[]{"bitField0_", "errorType_", "message_", "errorToken_", "loadTimeMs_", "cacheHit_", "cachedAssetSizeBytes_", "cachingTimeMs_", "mandatoryFilesRequested_", "mandatoryFilesCached_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<AssetLoadEvent> parser = PARSER;
                if (parser == null) {
                    synchronized (AssetLoadEvent.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

    public static final class Builder extends GeneratedMessageLite.Builder<AssetLoadEvent, Builder> implements com.google.protobuf.MessageLiteOrBuilder {
        private Builder() {
            super(AssetLoadEvent.DEFAULT_INSTANCE);
        }

        public Builder setCacheHit(boolean value) {
            copyOnWrite();
            this.instance.setCacheHit(value);
            return this;
        }

        public Builder setCachedAssetSizeBytes(long value) {
            copyOnWrite();
            this.instance.setCachedAssetSizeBytes(value);
            return this;
        }

        public Builder setCachingTimeMs(long value) {
            copyOnWrite();
            this.instance.setCachingTimeMs(value);
            return this;
        }

        public Builder setErrorToken(com.google.protobuf.ByteString errorToken) {
            copyOnWrite();
            this.instance.setErrorToken(errorToken);
            return this;
        }

        public Builder setErrorType(OperativeEventErrorType errorType) {
            copyOnWrite();
            this.instance.setErrorType(errorType);
            return this;
        }

        public Builder setLoadTimeMs(long value) {
            copyOnWrite();
            this.instance.setLoadTimeMs(value);
            return this;
        }

        public Builder setMandatoryFilesCached(int value) {
            copyOnWrite();
            this.instance.setMandatoryFilesCached(value);
            return this;
        }

        public Builder setMandatoryFilesRequested(int value) {
            copyOnWrite();
            this.instance.setMandatoryFilesRequested(value);
            return this;
        }

        public Builder setMessage(String str) {
            copyOnWrite();
            this.instance.setMessage(str);
            return this;
        }
    }
}
