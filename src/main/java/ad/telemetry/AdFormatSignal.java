package ad.telemetry;

/**
 * Protobuf-lite message carrying an ad format value.
 */
public final class AdFormatSignal extends
    com.google.protobuf.GeneratedMessageLite<
        AdFormatSignal, AdFormatSignal.Builder> implements
    com.google.protobuf.MessageLiteOrBuilder {
  private AdFormatSignal() {
  }
  private int adFormat_;

  public static AdFormatSignal defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
          AdFormatSignal, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new AdFormatSignal();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "adFormat_",
          };
          String info =
              "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\f";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<AdFormatSignal> parser = PARSER;
        if (parser == null) {
          synchronized (AdFormatSignal.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<
                          AdFormatSignal>(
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


  private static final AdFormatSignal DEFAULT_INSTANCE;
  static {
    AdFormatSignal defaultInstance = new AdFormatSignal();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      AdFormatSignal.class, defaultInstance);
  }

  public static final int AD_FORMAT_FIELD_NUMBER = 1;

  private static volatile com.google.protobuf.Parser<AdFormatSignal> PARSER;
}
