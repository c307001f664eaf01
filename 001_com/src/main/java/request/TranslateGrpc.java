/*
 * Declares the client and server bindings for the request.Translate service, which has two RPCs.
 * Translate is bidirectional streaming, carrying Speech2Text.Result messages from the caller and
 * RequestTranslate messages back. OnlineTranslate is unary, taking one RequestTranslate and
 * returning one Result. Both method descriptors and the service descriptor are created lazily once
 * and shared by all stubs and by bindService. Clients get an async, blocking or future stub from a
 * Channel, and only the async stub can open the streaming Translate call. Servers extend
 * TranslateImplBase, override either method and register through bindService, where MethodHandlers
 * uses a numeric method id to route unary calls to onlineTranslate and streaming calls to
 * translate.
 */
package request;

import static io.grpc.MethodDescriptor.generateFullMethodName;

@io.grpc.stub.annotations.GrpcGenerated
public final class TranslateGrpc {

  /**
   * The private constructor keeps the class from being instantiated, because only static members
   * and nested types are used.
   */
  private TranslateGrpc() {}

  /**
   * SERVICE_NAME is joined with each RPC name to form the wire path, for example
   * request.Translate/OnlineTranslate, so renaming it breaks compatibility with existing peers.
   */
  public static final String SERVICE_NAME = "request.Translate";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Speech2Text.Result,
      Speech2Text.RequestTranslate> getTranslateMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Translate",
      requestType = Speech2Text.Result.class,
      responseType = Speech2Text.RequestTranslate.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<Speech2Text.Result,
      Speech2Text.RequestTranslate> getTranslateMethod() {
    // Double-checked locking builds the descriptor once: the first null check skips the lock on
    // later calls, and the second, under the class lock, stops two racing threads from each
    // publishing a descriptor. Here the request type is Result and the response type is
    // RequestTranslate, the reverse of OnlineTranslate.
    io.grpc.MethodDescriptor<Speech2Text.Result, Speech2Text.RequestTranslate> getTranslateMethod;
    if ((getTranslateMethod = TranslateGrpc.getTranslateMethod) == null) {
      synchronized (TranslateGrpc.class) {
        if ((getTranslateMethod = TranslateGrpc.getTranslateMethod) == null) {
          TranslateGrpc.getTranslateMethod = getTranslateMethod =
              io.grpc.MethodDescriptor.<Speech2Text.Result, Speech2Text.RequestTranslate>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Translate"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Speech2Text.Result.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Speech2Text.RequestTranslate.getDefaultInstance()))
              .build();
        }
      }
    }
    return getTranslateMethod;
  }

  private static volatile io.grpc.MethodDescriptor<Speech2Text.RequestTranslate,
      Speech2Text.Result> getOnlineTranslateMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "OnlineTranslate",
      requestType = Speech2Text.RequestTranslate.class,
      responseType = Speech2Text.Result.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Speech2Text.RequestTranslate,
      Speech2Text.Result> getOnlineTranslateMethod() {
    // The same lazy initialisation is used for the unary descriptor. Its marshallers parse
    // RequestTranslate on the request side and Result on the response side.
    io.grpc.MethodDescriptor<Speech2Text.RequestTranslate, Speech2Text.Result> getOnlineTranslateMethod;
    if ((getOnlineTranslateMethod = TranslateGrpc.getOnlineTranslateMethod) == null) {
      synchronized (TranslateGrpc.class) {
        if ((getOnlineTranslateMethod = TranslateGrpc.getOnlineTranslateMethod) == null) {
          TranslateGrpc.getOnlineTranslateMethod = getOnlineTranslateMethod =
              io.grpc.MethodDescriptor.<Speech2Text.RequestTranslate, Speech2Text.Result>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "OnlineTranslate"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Speech2Text.RequestTranslate.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Speech2Text.Result.getDefaultInstance()))
              .build();
        }
      }
    }
    return getOnlineTranslateMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static TranslateStub newStub(io.grpc.Channel channel) {
    // The factory gives AbstractStub a way to construct the concrete stub, which it first builds
    // with default CallOptions.
    io.grpc.stub.AbstractStub.StubFactory<TranslateStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TranslateStub>() {
        @java.lang.Override
        public TranslateStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TranslateStub(channel, callOptions);
        }
      };
    return TranslateStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static TranslateBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The blocking stub can expose only onlineTranslate, because a bidirectional streaming call
    // cannot be expressed as a blocking call.
    io.grpc.stub.AbstractStub.StubFactory<TranslateBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TranslateBlockingStub>() {
        @java.lang.Override
        public TranslateBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TranslateBlockingStub(channel, callOptions);
        }
      };
    return TranslateBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static TranslateFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // The future stub likewise wraps only the unary onlineTranslate in a ListenableFuture.
    io.grpc.stub.AbstractStub.StubFactory<TranslateFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TranslateFutureStub>() {
        @java.lang.Override
        public TranslateFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TranslateFutureStub(channel, callOptions);
        }
      };
    return TranslateFutureStub.newStub(factory, channel);
  }

  /**
   * Each default reports UNIMPLEMENTED to the caller, so a server may override just one of the two
   * RPCs and the other still fails cleanly.
   */
  public interface AsyncService {

    default io.grpc.stub.StreamObserver<Speech2Text.Result> translate(
        io.grpc.stub.StreamObserver<Speech2Text.RequestTranslate> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getTranslateMethod(), responseObserver);
    }

    default void onlineTranslate(Speech2Text.RequestTranslate request,
        io.grpc.stub.StreamObserver<Speech2Text.Result> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getOnlineTranslateMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service Translate.
   */
  public static abstract class TranslateImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * The binding is final, so subclasses cannot change how the two methods are mapped to
     * handlers.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return TranslateGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service Translate.
   */
  public static final class TranslateStub
      extends io.grpc.stub.AbstractAsyncStub<TranslateStub> {
    private TranslateStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * build is invoked when with-methods derive a modified copy, so the copy keeps the
     * TranslateStub type and its RPC methods.
     */
    @java.lang.Override
    protected TranslateStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TranslateStub(channel, callOptions);
    }

    /**
     * The call starts immediately. The caller writes Result messages into the returned observer
     * and ends its side with onCompleted, while RequestTranslate replies arrive on
     * responseObserver.
     */
    public io.grpc.stub.StreamObserver<Speech2Text.Result> translate(
        io.grpc.stub.StreamObserver<Speech2Text.RequestTranslate> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getTranslateMethod(), getCallOptions()), responseObserver);
    }

    /**
     * The request is sent right away, and the outcome arrives as one onNext followed by
     * onCompleted, or as a single onError, on responseObserver.
     */
    public void onlineTranslate(Speech2Text.RequestTranslate request,
        io.grpc.stub.StreamObserver<Speech2Text.Result> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getOnlineTranslateMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service Translate.
   */
  public static final class TranslateBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<TranslateBlockingStub> {
    private TranslateBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TranslateBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TranslateBlockingStub(channel, callOptions);
    }

    /**
     * This call blocks the calling thread until the server answers, and a failing call surfaces as
     * an exception rather than a return value.
     */
    public Speech2Text.Result onlineTranslate(Speech2Text.RequestTranslate request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getOnlineTranslateMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service Translate.
   */
  public static final class TranslateFutureStub
      extends io.grpc.stub.AbstractFutureStub<TranslateFutureStub> {
    private TranslateFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TranslateFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TranslateFutureStub(channel, callOptions);
    }

    /**
     * The returned future completes with the Result or fails with the call's error, and cancelling
     * it cancels the RPC.
     */
    public com.google.common.util.concurrent.ListenableFuture<Speech2Text.Result> onlineTranslate(
        Speech2Text.RequestTranslate request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getOnlineTranslateMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids only need to be distinct within this class. Each invoke overload handles just the id
   * whose call type matches it: 0 for unary and 1 for bidi streaming.
   */
  private static final int METHODID_ONLINE_TRANSLATE = 0;
  private static final int METHODID_TRANSLATE = 1;

  /**
   * A single handler type serves both RPCs, and bindService creates one instance per method with
   * the matching id.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Only METHODID_ONLINE_TRANSLATE is valid on this unary path, so reaching the default means
      // a handler was registered under the wrong call kind.
      switch (methodId) {
        case METHODID_ONLINE_TRANSLATE:
          // The unchecked casts are sound because bindService constructs this handler with
          // RequestTranslate and Result type arguments for id 0.
          serviceImpl.onlineTranslate((Speech2Text.RequestTranslate) request,
              (io.grpc.stub.StreamObserver<Speech2Text.Result>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Only METHODID_TRANSLATE is valid on the streaming path. The returned observer receives the
      // client's Result messages, and responseObserver carries RequestTranslate replies.
      switch (methodId) {
        case METHODID_TRANSLATE:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.translate(
              (io.grpc.stub.StreamObserver<Speech2Text.RequestTranslate>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Each addMethod pairs a shared descriptor with a server handler of the same call kind: bidi for
   * translate, unary for onlineTranslate. If the two were mismatched, calls would hit the
   * AssertionError branches.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getTranslateMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              Speech2Text.Result,
              Speech2Text.RequestTranslate>(
                service, METHODID_TRANSLATE)))
        .addMethod(
          getOnlineTranslateMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              Speech2Text.RequestTranslate,
              Speech2Text.Result>(
                service, METHODID_ONLINE_TRANSLATE)))
        .build();
  }

  /**
   * The service descriptor is cached in a volatile field so that it is built once and seen fully
   * built by every thread.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * This lazy initialisation follows the same double-checked pattern, and it reuses the two cached
   * method descriptors so that the service descriptor and bindService refer to the same instances.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (TranslateGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getTranslateMethod())
              .addMethod(getOnlineTranslateMethod())
              .build();
        }
      }
    }
    return result;
  }
}
