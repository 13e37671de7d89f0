package ad.telemetry;

/**
 * Protobuf-lite message carrying the token fetch timeout.
 */
public final class TokenTimeoutSignal extends
    com.google.protobuf.GeneratedMessageLite<
        TokenTimeoutSignal, TokenTimeoutSignal.Builder> implements
    com.google.protobuf.MessageLiteOrBuilder {
  private TokenTimeoutSignal() {
  }
  private int bitField0_;
  public static final int GET_TOKEN_TIMEOUT_MS_FIELD_NUMBER = 3;
  private int getTokenTimeoutMs_;
  /**
   * @return The token timeout in milliseconds.
   */
  public int getTokenTimeoutMs() {
    return getTokenTimeoutMs_;
  }
  /**
   * @return Whether the token timeout field is set.
   */
  public boolean hasTokenTimeoutMs() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  private void setTokenTimeoutMs(int value) {
    bitField0_ |= 0x00000001;
    getTokenTimeoutMs_ = value;
  }

  public static TokenTimeoutSignal getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder(TokenTimeoutSignal prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static TokenTimeoutSignal defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
          TokenTimeoutSignal, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    public Builder setTokenTimeoutMs(int value) {
      copyOnWrite();
      instance.setTokenTimeoutMs(value);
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
        return new TokenTimeoutSignal();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "getTokenTimeoutMs_",
          };
          String info =
              "\u0000\u0001\u0000\u0001\u0003\u0003\u0001\u0000\u0000\u0000\u0003\u1004\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<TokenTimeoutSignal> parser = PARSER;
        if (parser == null) {
          synchronized (TokenTimeoutSignal.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<
                          TokenTimeoutSignal>(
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


  private static final TokenTimeoutSignal DEFAULT_INSTANCE;
  static {
    TokenTimeoutSignal defaultInstance = new TokenTimeoutSignal();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      TokenTimeoutSignal.class, defaultInstance);
  }

  private static volatile com.google.protobuf.Parser<TokenTimeoutSignal> PARSER;
}
