/*
 * Declares the client and server bindings for a single bidirectional streaming RPC,
 * request.SpeechServerV3/Speech2TextV3, in which the caller streams Speech2Text.MultiRequest
 * messages and receives a stream of Speech2Text.Reply messages. The RPC's method descriptor and
 * the service descriptor are each built lazily once and then shared by the client stubs and by
 * bindService. A client turns a Channel into a stub with one of the three factory methods and
 * calls speech2TextV3, which returns the observer it writes requests into. A server extends
 * SpeechServerV3ImplBase, overrides speech2TextV3 and registers it through bindService, which
 * routes incoming calls through MethodHandlers.
 */
package request;

import static io.grpc.MethodDescriptor.generateFullMethodName;

@io.grpc.stub.annotations.GrpcGenerated
public final class SpeechServerV3Grpc {

  /**
   * The private constructor keeps the class from being instantiated, since every member is static
   * or nested.
   */
  private SpeechServerV3Grpc() {}

  /**
   * This is the prefix of the full method name and the name of the service descriptor, so client
   * and server must agree on it exactly, or calls fail as unknown methods.
   */
  public static final String SERVICE_NAME = "request.SpeechServerV3";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Speech2Text.MultiRequest,
      Speech2Text.Reply> getSpeech2TextV3Method;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Speech2TextV3",
      requestType = Speech2Text.MultiRequest.class,
      responseType = Speech2Text.Reply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<Speech2Text.MultiRequest,
      Speech2Text.Reply> getSpeech2TextV3Method() {
    // This uses double-checked locking: the volatile field is read once into a local so that the
    // common path costs one read, and it is read again under the class lock so that racing threads
    // publish a single descriptor. The default message instances give ProtoLiteUtils the
    // prototypes it parses incoming bytes into.
    io.grpc.MethodDescriptor<Speech2Text.MultiRequest, Speech2Text.Reply> getSpeech2TextV3Method;
    if ((getSpeech2TextV3Method = SpeechServerV3Grpc.getSpeech2TextV3Method) == null) {
      synchronized (SpeechServerV3Grpc.class) {
        if ((getSpeech2TextV3Method = SpeechServerV3Grpc.getSpeech2TextV3Method) == null) {
          SpeechServerV3Grpc.getSpeech2TextV3Method = getSpeech2TextV3Method =
              io.grpc.MethodDescriptor.<Speech2Text.MultiRequest, Speech2Text.Reply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Speech2TextV3"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Speech2Text.MultiRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Speech2Text.Reply.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSpeech2TextV3Method;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static SpeechServerV3Stub newStub(io.grpc.Channel channel) {
    // The anonymous factory lets AbstractStub build the first stub with default CallOptions.
    io.grpc.stub.AbstractStub.StubFactory<SpeechServerV3Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SpeechServerV3Stub>() {
        @java.lang.Override
        public SpeechServerV3Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SpeechServerV3Stub(channel, callOptions);
        }
      };
    return SpeechServerV3Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static SpeechServerV3BlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The blocking stub declares no RPC method of its own, because the only RPC here is
    // bidirectional streaming, so it offers only what it inherits from AbstractBlockingStub.
    io.grpc.stub.AbstractStub.StubFactory<SpeechServerV3BlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SpeechServerV3BlockingStub>() {
        @java.lang.Override
        public SpeechServerV3BlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SpeechServerV3BlockingStub(channel, callOptions);
        }
      };
    return SpeechServerV3BlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static SpeechServerV3FutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Like the blocking stub, the future stub adds no RPC method, because it has no unary call to
    // wrap.
    io.grpc.stub.AbstractStub.StubFactory<SpeechServerV3FutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SpeechServerV3FutureStub>() {
        @java.lang.Override
        public SpeechServerV3FutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SpeechServerV3FutureStub(channel, callOptions);
        }
      };
    return SpeechServerV3FutureStub.newStub(factory, channel);
  }

  /**
   * If an implementation leaves speech2TextV3 alone, the default closes the call with
   * UNIMPLEMENTED status instead of leaving the client waiting.
   */
  public interface AsyncService {

    default io.grpc.stub.StreamObserver<Speech2Text.MultiRequest> speech2TextV3(
        io.grpc.stub.StreamObserver<Speech2Text.Reply> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSpeech2TextV3Method(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service SpeechServerV3.
   */
  public static abstract class SpeechServerV3ImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * The method is final, so every subclass is bound through the same static bindService and the
     * same method-id routing.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return SpeechServerV3Grpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service SpeechServerV3.
   */
  public static final class SpeechServerV3Stub
      extends io.grpc.stub.AbstractAsyncStub<SpeechServerV3Stub> {
    private SpeechServerV3Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever a with-method such as a deadline or an interceptor derives
     * a new stub, so the copy keeps this concrete type.
     */
    @java.lang.Override
    protected SpeechServerV3Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SpeechServerV3Stub(channel, callOptions);
    }

    /**
     * The call starts at once. The client pushes MultiRequest messages into the returned observer
     * and half-closes with onCompleted, while Reply messages and the final status arrive on
     * responseObserver.
     */
    public io.grpc.stub.StreamObserver<Speech2Text.MultiRequest> speech2TextV3(
        io.grpc.stub.StreamObserver<Speech2Text.Reply> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getSpeech2TextV3Method(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service SpeechServerV3.
   */
  public static final class SpeechServerV3BlockingStub
      extends io.grpc.stub.AbstractBlockingStub<SpeechServerV3BlockingStub> {
    private SpeechServerV3BlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected SpeechServerV3BlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SpeechServerV3BlockingStub(channel, callOptions);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service SpeechServerV3.
   */
  public static final class SpeechServerV3FutureStub
      extends io.grpc.stub.AbstractFutureStub<SpeechServerV3FutureStub> {
    private SpeechServerV3FutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected SpeechServerV3FutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SpeechServerV3FutureStub(channel, callOptions);
    }
  }

  /**
   * This id is what MethodHandlers switches on, and bindService passes the same constant.
   */
  private static final int METHODID_SPEECH2TEXT_V3 = 0;

  /**
   * One handler class implements every call-style interface, so it can be registered for any RPC
   * kind, and methodId selects which service method each invoke reaches.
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
      // No unary RPC exists in this service, so this invoke can only throw, which signals a
      // handler registered under the wrong call type.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The casts are unchecked because of type erasure. They hold only because bindService pairs
      // id 0 with the MultiRequest and Reply types.
      switch (methodId) {
        case METHODID_SPEECH2TEXT_V3:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.speech2TextV3(
              (io.grpc.stub.StreamObserver<Speech2Text.Reply>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * bindService wires the shared method descriptor to a bidi-streaming server handler, so the
   * server parses frames with the same marshallers the client stub uses.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getSpeech2TextV3Method(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              Speech2Text.MultiRequest,
              Speech2Text.Reply>(
                service, METHODID_SPEECH2TEXT_V3)))
        .build();
  }

  /**
   * The service descriptor is cached in a volatile field so that it is built once and seen fully
   * built by every thread.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * The same double-checked locking applies here. Calling getSpeech2TextV3Method reuses the cached
   * method descriptor, so the service descriptor and bindService refer to one instance.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (SpeechServerV3Grpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getSpeech2TextV3Method())
              .build();
        }
      }
    }
    return result;
  }
}
