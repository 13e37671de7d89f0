package ad.telemetry;

public final class ImpressionEvent extends com.google.protobuf.GeneratedMessageLite<
    ImpressionEvent, ImpressionEvent.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private ImpressionEvent() {
    impressionOpportunityId_= com.google.protobuf.ByteString.EMPTY;
    payload_ = com.google.protobuf.ByteString.EMPTY;
  }
  private int bitField0_;
  public static final int SESSION_COUNTERS_FIELD_NUMBER = 1;
  private SessionCounters sessionCounters_;

  private void setSessionCounters(SessionCounters value) {
    value.getClass();
    sessionCounters_ = value;
    bitField0_ |= 0x00000001;
  }

  public static final int STATIC_DEVICE_INFO_FIELD_NUMBER = 2;
  private StaticDeviceInfo staticDeviceInfo_;

  private void setStaticDeviceInfo(StaticDeviceInfo value) {
    value.getClass();
    staticDeviceInfo_ = value;
    bitField0_ |= 0x00000002;
  }

  public static final int DYNAMIC_DEVICE_INFO_FIELD_NUMBER = 3;
  private DynamicDeviceInfo dynamicDeviceInfo_;

  private void setDynamicDeviceInfo(DynamicDeviceInfo value) {
    value.getClass();
    dynamicDeviceInfo_ = value;
    bitField0_ |= 0x00000004;
  }

  public static final int CAMPAIGN_STATE_FIELD_NUMBER = 4;
  private CampaignState campaignState_;

  private void setCampaignState(CampaignState value) {
    value.getClass();
    campaignState_ = value;
    bitField0_ |= 0x00000008;
  }

  public static final int IMPRESSION_OPPORTUNITY_ID_FIELD_NUMBER = 5;
  private com.google.protobuf.ByteString impressionOpportunityId_;

  private void setImpressionOpportunityId(com.google.protobuf.ByteString value) {
    value.getClass();
    impressionOpportunityId_ = value;
  }

  public static final int PAYLOAD_FIELD_NUMBER = 6;
  private com.google.protobuf.ByteString payload_;

  private void setPayload(com.google.protobuf.ByteString value) {
    value.getClass();
    payload_ = value;
  }

  @java.lang.Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ImpressionEvent();
      }
      case NEW_BUILDER: {
        return new ImpressionEvent.Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // Field names in declaration order, matched by the encoded layout below
          Object[] objects = new Object[] {
            "bitField0_",
            "sessionCounters_",
            "staticDeviceInfo_",
            "dynamicDeviceInfo_",
            "campaignState_",
            "impressionOpportunityId_",
            "payload_",
          };
          String info =
              "\u0000\u0006\u0000\u0001\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u1009\u0000" +
              "\u0002\u1009\u0001\u0003\u1009\u0002\u0004\u1009\u0003\u0005\n\u0006\n";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<ImpressionEvent> parser = PARSER;
        if (parser == null) {
          synchronized (ImpressionEvent.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ImpressionEvent>(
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


  private static final ImpressionEvent DEFAULT_INSTANCE;
  static {
    ImpressionEvent defaultInstance = new ImpressionEvent();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      ImpressionEvent.class, defaultInstance);
  }

  private static volatile com.google.protobuf.Parser<ImpressionEvent> PARSER;

  public static ImpressionEvent getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder(ImpressionEvent prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static ImpressionEvent.Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
              ImpressionEvent, ImpressionEvent.Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    public Builder setSessionCounters(SessionCounters value) {
      copyOnWrite();
      instance.setSessionCounters(value);
      return this;
    }

    public Builder setStaticDeviceInfo(StaticDeviceInfo value) {
      copyOnWrite();
      instance.setStaticDeviceInfo(value);
      return this;
    }

    public Builder setDynamicDeviceInfo(DynamicDeviceInfo value) {
      copyOnWrite();
      instance.setDynamicDeviceInfo(value);
      return this;
    }

    public Builder setCampaignState(CampaignState value) {
      copyOnWrite();
      instance.setCampaignState(value);
      return this;
    }

    public Builder setImpressionOpportunityId(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setImpressionOpportunityId(value);
      return this;
    }

    public Builder setPayload(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setPayload(value);
      return this;
    }
  }
}
