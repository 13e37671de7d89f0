package ad.telemetry;

public final class AdRequest extends com.google.protobuf.GeneratedMessageLite<
    AdRequest, AdRequest.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
  private AdRequest() {
    url_ = "";
  }
  public static final int REQUEST_TYPE_FIELD_NUMBER = 1;
  private int requestType_;

  public RequestType getRequestType() {
    RequestType result = RequestType.forNumber(requestType_);
    return result == null ? RequestType.UNRECOGNIZED : result;
  }

  public static final int URL_FIELD_NUMBER = 2;
  private String url_;

  public String getUrl() {
    return url_;
  }

  @java.lang.Override
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new AdRequest();
      }
      case NEW_BUILDER: {
        return new AdRequest.Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // Field names in declaration order, matched by the encoded layout below
          Object[] objects = new Object[] {
            "requestType_",
            "url_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\f\u0002\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<AdRequest> parser = PARSER;
        if (parser == null) {
          synchronized (AdRequest.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<AdRequest>(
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


  private static final AdRequest DEFAULT_INSTANCE;
  static {
    AdRequest defaultInstance = new AdRequest();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      AdRequest.class, defaultInstance);
  }

  private static volatile com.google.protobuf.Parser<AdRequest> PARSER;

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
              AdRequest, Builder> implements
      com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
