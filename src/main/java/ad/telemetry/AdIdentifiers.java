package ad.telemetry;

/**
 * Protobuf-lite message holding the advertising, vendor, open advertising
 * tracking, FID and app set identifiers.
 */
public final class AdIdentifiers extends
    com.google.protobuf.GeneratedMessageLite<
        AdIdentifiers, AdIdentifiers.Builder> implements
    com.google.protobuf.MessageLiteOrBuilder {
  private AdIdentifiers() {
    advertisingId_ = com.google.protobuf.ByteString.EMPTY;
    vendorId_ = com.google.protobuf.ByteString.EMPTY;
    openAdvertisingTrackingId_ = com.google.protobuf.ByteString.EMPTY;
    fid_ = "";
    appsetId_ = "";
  }
  private int bitField0_;
  public static final int ADVERTISING_ID_FIELD_NUMBER = 1;
  private com.google.protobuf.ByteString advertisingId_;
  /**
   * @param value The advertisingId to set.
   */
  private void setAdvertisingId(com.google.protobuf.ByteString value) {
    value.getClass();
    advertisingId_ = value;
  }

  public static final int VENDOR_ID_FIELD_NUMBER = 2;
  private com.google.protobuf.ByteString vendorId_;

  public static final int OPEN_ADVERTISING_TRACKING_ID_FIELD_NUMBER = 3;
  private com.google.protobuf.ByteString openAdvertisingTrackingId_;
  /**
   * @param value The openAdvertisingTrackingId to set.
   */
  private void setOpenAdvertisingTrackingId(com.google.protobuf.ByteString value) {
    value.getClass();
    openAdvertisingTrackingId_ = value;
  }

  public static final int FID_FIELD_NUMBER = 4;
  private String fid_;
  /**
   * @return The fid.
   */
  public String getFid() {
    return fid_;
  }
  /**
   * @param value The fid to set.
   */
  private void setFid(String value) {
    value.getClass();
    bitField0_ |= 0x00000001;
    fid_ = value;
  }

  public static final int APPSET_ID_FIELD_NUMBER = 5;
  private String appsetId_;
  /**
   * @return The appsetId.
   */
  public String getAppsetId() {
    return appsetId_;
  }
  /**
   * @param value The appsetId to set.
   */
  private void setAppsetId(String value) {
    value.getClass();
    bitField0_ |= 0x00000002;
    appsetId_ = value;
  }


  public static AdIdentifiers getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder(AdIdentifiers prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static AdIdentifiers.Builder builder() {
    return DEFAULT_INSTANCE.createBuilder();
  }
  /**
   * Builder for {@link AdIdentifiers}.
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
          AdIdentifiers, AdIdentifiers.Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    /**
     * @param value The advertisingId to set.
     * @return This builder for chaining.
     */
    public AdIdentifiers.Builder setAdvertisingId(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setAdvertisingId(value);
      return this;
    }
    /**
     * @param value The openAdvertisingTrackingId to set.
     * @return This builder for chaining.
     */
    public AdIdentifiers.Builder setOpenAdvertisingTrackingId(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setOpenAdvertisingTrackingId(value);
      return this;
    }
    /**
     * @return The fid.
     */
    public String getFid() {
      return instance.getFid();
    }
    /**
     * @param value The fid to set.
     * @return This builder for chaining.
     */
    public AdIdentifiers.Builder setFid(String value) {
      copyOnWrite();
      instance.setFid(value);
      return this;
    }
    /**
     * @return The appsetId.
     */
    public String getAppsetId() {
      return instance.getAppsetId();
    }
    /**
     * @param value The appsetId to set.
     * @return This builder for chaining.
     */
    public AdIdentifiers.Builder setAppsetId(String value) {
      copyOnWrite();
      instance.setAppsetId(value);
      return this;
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new AdIdentifiers();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "advertisingId_",
            "vendorId_",
            "openAdvertisingTrackingId_",
            "fid_",
            "appsetId_",
          };
          String info =
              "\u0000\u0005\u0000\u0001\u0001\u0005\u0005\u0000\u0000\u0000\u0001\n\u0002\n\u0003" +
              "\n\u0004\u1208\u0000\u0005\u1208\u0001";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<AdIdentifiers> parser = PARSER;
        if (parser == null) {
          synchronized (AdIdentifiers.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<
                          AdIdentifiers>(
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


  private static final AdIdentifiers DEFAULT_INSTANCE;
  static {
    AdIdentifiers defaultInstance = new AdIdentifiers();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      AdIdentifiers.class, defaultInstance);
  }

  private static volatile com.google.protobuf.Parser<AdIdentifiers> PARSER;
}
