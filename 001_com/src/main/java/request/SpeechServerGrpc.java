/*
 * Describes one bidirectional-streaming gRPC call, Speech2Text, on the service
 * request.SpeechServer. The call exchanges Speech2Text.Request and Speech2Text.Reply messages
 * encoded with protobuf lite. Clients get a stub over a Channel from one of three factories, and
 * only the async stub can open the stream. Servers implement AsyncService, usually through
 * SpeechServerImplBase, and register via bindService. bindService routes the call through
 * MethodHandlers. The method and service descriptors are each built lazily once and shared by
 * every stub and binding.
 */
package request;

@io.grpc.stub.annotations.GrpcGenerated
public final class SpeechServerGrpc {

  private SpeechServerGrpc() {}

  /**
   * Combined with the method name, this forms request.SpeechServer/Speech2Text, which client and
   * server must both use.
   */
  public static final String SERVICE_NAME = "request.SpeechServer";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Speech2Text.Request,
      Speech2Text.Reply> getSpeech2TextMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Speech2Text",
      requestType = Speech2Text.Request.class,
      responseType = Speech2Text.Reply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<Speech2Text.Request,
      Speech2Text.Reply> getSpeech2TextMethod() {
    // Reads the volatile field once into a local, so the common path costs a single volatile read.
    io.grpc.MethodDescriptor<Speech2Text.Request, Speech2Text.Reply> getSpeech2TextMethod;
    if ((getSpeech2TextMethod = SpeechServerGrpc.getSpeech2TextMethod) == null) {
      synchronized (SpeechServerGrpc.class) {
        // Re-checks under the class lock, so two threads that race past the first check still
        // build only one descriptor.
        if ((getSpeech2TextMethod = SpeechServerGrpc.getSpeech2TextMethod) == null) {
          // The volatile write publishes a fully built descriptor. The marshallers parse bytes
          // using the default instances of the message types.
          SpeechServerGrpc.getSpeech2TextMethod = getSpeech2TextMethod =
              io.grpc.MethodDescriptor.<Speech2Text.Request, Speech2Text.Reply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Speech2Text"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Speech2Text.Request.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Speech2Text.Reply.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSpeech2TextMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static SpeechServerStub newStub(io.grpc.Channel channel) {
    // AbstractStub uses this factory to create the stub with default CallOptions.
    io.grpc.stub.AbstractStub.StubFactory<SpeechServerStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SpeechServerStub>() {
        @java.lang.Override
        public SpeechServerStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SpeechServerStub(channel, callOptions);
        }
      };
    return SpeechServerStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static SpeechServerBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<SpeechServerBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SpeechServerBlockingStub>() {
        @java.lang.Override
        public SpeechServerBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SpeechServerBlockingStub(channel, callOptions);
        }
      };
    // The blocking stub declares no RPC method for this service. It only carries the channel and
    // options.
    return SpeechServerBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static SpeechServerFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<SpeechServerFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SpeechServerFutureStub>() {
        @java.lang.Override
        public SpeechServerFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SpeechServerFutureStub(channel, callOptions);
        }
      };
    // Like the blocking stub, the future stub adds no RPC method.
    return SpeechServerFutureStub.newStub(factory, channel);
  }

  /**
   * Server contract: return the observer that receives client requests, and write replies to
   * responseObserver.
   */
  public interface AsyncService {

    default io.grpc.stub.StreamObserver<Speech2Text.Request> speech2Text(
        io.grpc.stub.StreamObserver<Speech2Text.Reply> responseObserver) {
      // Without an override, the call is answered with UNIMPLEMENTED status.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSpeech2TextMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service SpeechServer.
   */
  public static abstract class SpeechServerImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so every subclass registers through the shared bindService and its method-ID routing.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return SpeechServerGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service SpeechServer.
   */
  public static final class SpeechServerStub
      extends io.grpc.stub.AbstractAsyncStub<SpeechServerStub> {
    private SpeechServerStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this when a with-method, such as one setting a deadline, needs a copy
     * that carries new options.
     */
    @java.lang.Override
    protected SpeechServerStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SpeechServerStub(channel, callOptions);
    }

    public io.grpc.stub.StreamObserver<Speech2Text.Request> speech2Text(
        io.grpc.stub.StreamObserver<Speech2Text.Reply> responseObserver) {
      // Opens a new stream on each call. Requests go into the returned observer, and replies,
      // errors and completion arrive on responseObserver. The caller closes its side with
      // onCompleted or onError.
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getSpeech2TextMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service SpeechServer.
   */
  public static final class SpeechServerBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<SpeechServerBlockingStub> {
    private SpeechServerBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected SpeechServerBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SpeechServerBlockingStub(channel, callOptions);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service SpeechServer.
   */
  public static final class SpeechServerFutureStub
      extends io.grpc.stub.AbstractFutureStub<SpeechServerFutureStub> {
    private SpeechServerFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected SpeechServerFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SpeechServerFutureStub(channel, callOptions);
    }
  }

  /**
   * The only method ID, and the value MethodHandlers switches on.
   */
  private static final int METHODID_SPEECH2TEXT = 0;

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
      // Unreachable in practice: bindService wraps handlers only as bidirectional, so this unary
      // entry is never routed to. Any call here throws.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_SPEECH2TEXT:
          // The unchecked casts hold because bindService creates the handler with exactly Request
          // and Reply.
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.speech2Text(
              (io.grpc.stub.StreamObserver<Speech2Text.Reply>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // Pairs the shared method descriptor with a bidirectional handler. The same descriptor
    // instance appears in getServiceDescriptor.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getSpeech2TextMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              Speech2Text.Request,
              Speech2Text.Reply>(
                service, METHODID_SPEECH2TEXT)))
        .build();
  }

  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Same double-checked pattern. Calling getSpeech2TextMethod while holding the lock is allowed
    // because Java monitors are reentrant.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (SpeechServerGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getSpeech2TextMethod())
              .build();
        }
      }
    }
    return result;
  }
}
