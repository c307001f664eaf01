/*
 * Declares the gRPC service request.SpeechServerV2 with one bidirectional-streaming call,
 * Speech2TextV2. It reuses the Speech2Text.Request and Speech2Text.Reply messages, encoded with
 * protobuf lite. Client code builds a stub over a Channel, and only the async stub can start the
 * stream. Server code implements AsyncService, usually through SpeechServerV2ImplBase, and
 * registers it with bindService. bindService hands each call to MethodHandlers. The method and
 * service descriptors are created lazily once and shared.
 */
package request;

@io.grpc.stub.annotations.GrpcGenerated
public final class SpeechServerV2Grpc {

  private SpeechServerV2Grpc() {}

  /**
   * Combined with the method name, this gives request.SpeechServerV2/Speech2TextV2. Only that path
   * differs from the first speech service; the message types are the same.
   */
  public static final String SERVICE_NAME = "request.SpeechServerV2";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Speech2Text.Request,
      Speech2Text.Reply> getSpeech2TextV2Method;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Speech2TextV2",
      requestType = Speech2Text.Request.class,
      responseType = Speech2Text.Reply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<Speech2Text.Request,
      Speech2Text.Reply> getSpeech2TextV2Method() {
    // Copies the volatile field into a local, so the fast path reads it only once.
    io.grpc.MethodDescriptor<Speech2Text.Request, Speech2Text.Reply> getSpeech2TextV2Method;
    if ((getSpeech2TextV2Method = SpeechServerV2Grpc.getSpeech2TextV2Method) == null) {
      synchronized (SpeechServerV2Grpc.class) {
        // The second check inside the class lock ensures racing threads create just one
        // descriptor.
        if ((getSpeech2TextV2Method = SpeechServerV2Grpc.getSpeech2TextV2Method) == null) {
          // Field and local are set together, and the volatile store publishes the finished
          // descriptor. Requests and replies are parsed using each message type's default
          // instance.
          SpeechServerV2Grpc.getSpeech2TextV2Method = getSpeech2TextV2Method =
              io.grpc.MethodDescriptor.<Speech2Text.Request, Speech2Text.Reply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Speech2TextV2"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Speech2Text.Request.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Speech2Text.Reply.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSpeech2TextV2Method;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static SpeechServerV2Stub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub build the stub with default CallOptions.
    io.grpc.stub.AbstractStub.StubFactory<SpeechServerV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SpeechServerV2Stub>() {
        @java.lang.Override
        public SpeechServerV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SpeechServerV2Stub(channel, callOptions);
        }
      };
    return SpeechServerV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static SpeechServerV2BlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<SpeechServerV2BlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SpeechServerV2BlockingStub>() {
        @java.lang.Override
        public SpeechServerV2BlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SpeechServerV2BlockingStub(channel, callOptions);
        }
      };
    // This stub has no RPC method for the service. It holds only the channel and options.
    return SpeechServerV2BlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static SpeechServerV2FutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<SpeechServerV2FutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SpeechServerV2FutureStub>() {
        @java.lang.Override
        public SpeechServerV2FutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SpeechServerV2FutureStub(channel, callOptions);
        }
      };
    // The future stub likewise exposes no RPC method here.
    return SpeechServerV2FutureStub.newStub(factory, channel);
  }

  /**
   * Implementers override speech2TextV2 to return the observer for client requests, and send
   * replies through responseObserver.
   */
  public interface AsyncService {

    default io.grpc.stub.StreamObserver<Speech2Text.Request> speech2TextV2(
        io.grpc.stub.StreamObserver<Speech2Text.Reply> responseObserver) {
      // If not overridden, the call is rejected with UNIMPLEMENTED status.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSpeech2TextV2Method(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service SpeechServerV2.
   */
  public static abstract class SpeechServerV2ImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so every implementation binds through the same bindService and routing.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return SpeechServerV2Grpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service SpeechServerV2.
   */
  public static final class SpeechServerV2Stub
      extends io.grpc.stub.AbstractAsyncStub<SpeechServerV2Stub> {
    private SpeechServerV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Used by AbstractStub to make a copy when options change, for example a deadline or
     * interceptor.
     */
    @java.lang.Override
    protected SpeechServerV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SpeechServerV2Stub(channel, callOptions);
    }

    public io.grpc.stub.StreamObserver<Speech2Text.Request> speech2TextV2(
        io.grpc.stub.StreamObserver<Speech2Text.Reply> responseObserver) {
      // Each call opens a fresh stream. Requests are written to the returned observer, and
      // replies, errors and completion come back on responseObserver. The caller ends its side
      // with onCompleted or onError.
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getSpeech2TextV2Method(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service SpeechServerV2.
   */
  public static final class SpeechServerV2BlockingStub
      extends io.grpc.stub.AbstractBlockingStub<SpeechServerV2BlockingStub> {
    private SpeechServerV2BlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected SpeechServerV2BlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SpeechServerV2BlockingStub(channel, callOptions);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service SpeechServerV2.
   */
  public static final class SpeechServerV2FutureStub
      extends io.grpc.stub.AbstractFutureStub<SpeechServerV2FutureStub> {
    private SpeechServerV2FutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected SpeechServerV2FutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SpeechServerV2FutureStub(channel, callOptions);
    }
  }

  /**
   * Sole method ID, and the value MethodHandlers dispatches on.
   */
  private static final int METHODID_SPEECH2TEXT_V2 = 0;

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
      // bindService registers handlers only as bidirectional, so this unary entry point is never
      // used. If called, it throws.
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
        case METHODID_SPEECH2TEXT_V2:
          // The casts are valid because bindService constructs the handler with Request and Reply
          // as its type arguments.
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.speech2TextV2(
              (io.grpc.stub.StreamObserver<Speech2Text.Reply>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // Registers the shared method descriptor with a bidirectional handler. It uses the same
    // instance that getServiceDescriptor includes.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getSpeech2TextV2Method(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              Speech2Text.Request,
              Speech2Text.Reply>(
                service, METHODID_SPEECH2TEXT_V2)))
        .build();
  }

  /**
   * Created on first use under the same class lock as the method descriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Double-checked like the method getter. Nesting the getSpeech2TextV2Method call inside the
    // lock is fine because the monitor is reentrant.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (SpeechServerV2Grpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getSpeech2TextV2Method())
              .build();
        }
      }
    }
    return result;
  }
}
