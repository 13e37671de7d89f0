package ad.telemetry;

public final class SessionEvent extends com.google.protobuf.GeneratedMessageLite<
    SessionEvent, SessionEvent.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private SessionEvent() {
  }
  private int bitField0_;
  public static final int TIMESTAMP_FIELD_NUMBER = 1;
  private com.google.protobuf.Timestamp timestamp_;

  public com.google.protobuf.Timestamp getTimestamp() {
    return timestamp_ == null ? com.google.protobuf.Timestamp.getDefaultInstance() : timestamp_;
  }

  private void setTimestamp(com.google.protobuf.Timestamp value) {
    value.getClass();
    timestamp_ = value;
    bitField0_ |= 0x00000001;
  }

  public static final int SESSION_TIMESTAMP_FIELD_NUMBER = 2;
  private long sessionTimestamp_;

  private void setSessionTimestamp(long value) {
    
    sessionTimestamp_ = value;
  }

  public static final int SESSION_DURATION_IN_FOREGROUND_FIELD_NUMBER = 3;
  private long sessionDurationInForeground_;

  private void setSessionDurationInForeground(long value) {
    
    sessionDurationInForeground_ = value;
  }

  @java.lang.Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new SessionEvent();
      }
      case NEW_BUILDER: {
        return new SessionEvent.Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // Field names in declaration order, matched by the encoded layout below
          Object[] objects = new Object[] {
            "bitField0_",
            "timestamp_",
            "sessionTimestamp_",
            "sessionDurationInForeground_",
          };
          String info =
              "\u0000\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u1009\u0000" +
              "\u0002\u0002\u0003\u0002";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<SessionEvent> parser = PARSER;
        if (parser == null) {
          synchronized (SessionEvent.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<SessionEvent>(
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


  private static final SessionEvent DEFAULT_INSTANCE;
  static {
    SessionEvent defaultInstance = new SessionEvent();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      SessionEvent.class, defaultInstance);
  }

  public static SessionEvent getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<SessionEvent> PARSER;

  public static Builder newBuilder(SessionEvent prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static SessionEvent.Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
              SessionEvent, SessionEvent.Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    public Builder setTimestamp(com.google.protobuf.Timestamp value) {
      copyOnWrite();
      instance.setTimestamp(value);
      return this;
    }

    public Builder setSessionTimestamp(long value) {
      copyOnWrite();
      instance.setSessionTimestamp(value);
      return this;
    }

    public Builder setSessionDurationInForeground(long value) {
      copyOnWrite();
      instance.setSessionDurationInForeground(value);
      return this;
    }
  }
}
