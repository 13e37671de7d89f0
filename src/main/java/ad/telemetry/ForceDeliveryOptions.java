package ad.telemetry;

public final class ForceDeliveryOptions
extends com.google.protobuf.GeneratedMessageLite<
    ForceDeliveryOptions, ForceDeliveryOptions.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private ForceDeliveryOptions() {
  }
  private int bitField0_;
  public static final int FORCE_CAMPAIGN_ID_FIELD_NUMBER = 1;
  private java.lang.String forceCampaignId_ = "";
  public static final int FORCE_COUNTRY_FIELD_NUMBER = 2;
  private java.lang.String forceCountry_ = "";
  public static final int FORCE_COUNTRY_SUBDIVISION_FIELD_NUMBER = 3;
  private java.lang.String forceCountrySubdivision_ = "";
  public static final int FORCE_EXCHANGE_TEST_MODE_FIELD_NUMBER = 4;
  private int forceExchangeTestMode_;
  public static final int FORCE_GEO_KEY_FIELD_NUMBER = 5;
  private java.lang.String forceGeoKey_ = "";
  @java.lang.Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ForceDeliveryOptions();
      }
      case NEW_BUILDER: {
        return new ForceDeliveryOptions.Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "bitField0_",
            "forceCampaignId_",
            "forceCountry_",
            "forceCountrySubdivision_",
            "forceExchangeTestMode_",
            "forceGeoKey_",
          };
          java.lang.String info =
              "\u0000\u0005\u0000\u0001\u0001\u0005\u0005\u0000\u0000\u0000" +
              "\u0001\u1208\u0000\u0002\u1208\u0001\u0003\u1208\u0002\u0004" +
              "\u100b\u0003\u0005\u1208\u0004";
          return com.google.protobuf.GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<ForceDeliveryOptions> parser = PARSER;
        if (parser == null) {
          synchronized (ForceDeliveryOptions.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<
                      ForceDeliveryOptions>(DEFAULT_INSTANCE);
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
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        ForceDeliveryOptions, ForceDeliveryOptions.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
    // Construct using ad.telemetry.ForceDeliveryOptions.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public ForceDeliveryOptions.Builder setForceExchangeTestMode(int value) {
      copyOnWrite();
      instance.setForceExchangeTestMode(value);
      return this;
    }
  }
  public boolean hasForceExchangeTestMode() {
    return ((bitField0_ & 8) != 0);
  }
  /**
   * @param value The forceExchangeTestMode to set.
   */
  private void setForceExchangeTestMode(int value) {
    bitField0_ |= 8;
    forceExchangeTestMode_ = value;
  }
  public static ForceDeliveryOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder(ForceDeliveryOptions prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static ForceDeliveryOptions.Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }
  private static volatile com.google.protobuf.Parser<ForceDeliveryOptions> PARSER;
  private static final ForceDeliveryOptions DEFAULT_INSTANCE;
  static {
    ForceDeliveryOptions defaultInstance = new ForceDeliveryOptions();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        ForceDeliveryOptions.class, defaultInstance);
  }
}
