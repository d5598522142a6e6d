// Replacement for the Google Cloud Pub/Sub server, which can't be had here: a small in-memory
// server, over plaintext gRPC, for the two calls the examples make: the Publisher service's
// CreateTopic and Publish. Start: InMemoryPubSubServer <port>; the examples reach it through
// PUBSUB_EMULATOR_HOST=localhost:<port>.
package pubsub;

import com.google.pubsub.v1.PublishRequest;
import com.google.pubsub.v1.PublishResponse;
import com.google.pubsub.v1.PublisherGrpc;
import com.google.pubsub.v1.Topic;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class InMemoryPubSubServer extends PublisherGrpc.PublisherImplBase {
    private final Set<String> topics = ConcurrentHashMap.newKeySet();
    private final AtomicLong lastMessageId = new AtomicLong();

    public static void main(String... args) throws Exception {
        Server server = start(Integer.parseInt(args[0]));
        System.out.println("Pub/Sub replacement server listening on port " + server.getPort());
        server.awaitTermination();
    }

    public static Server start(int port) throws IOException {
        return NettyServerBuilder.forPort(port).addService(new InMemoryPubSubServer()).build().start();
    }

    @Override
    public void createTopic(Topic topic, StreamObserver<Topic> responseObserver) {
        // Any name is accepted, whereas Pub/Sub rejects a name not of the form
        // projects/{project}/topics/{topic} with INVALID_ARGUMENT.
        if (!topics.add(topic.getName())) {
            responseObserver.onError(Status.ALREADY_EXISTS.withDescription("Topic already exists").asRuntimeException());
            return;
        }
        responseObserver.onNext(topic);
        responseObserver.onCompleted();
    }

    @Override
    public void publish(PublishRequest request, StreamObserver<PublishResponse> responseObserver) {
        if (!topics.contains(request.getTopic())) {
            responseObserver.onError(Status.NOT_FOUND.withDescription("Topic not found").asRuntimeException());
            return;
        }
        PublishResponse.Builder response = PublishResponse.newBuilder();
        // A request with no messages gets an empty ID list here; Pub/Sub answers it with
        // INVALID_ARGUMENT.
        for (int i = 0; i < request.getMessagesCount(); i++) {
            response.addMessageIds(Long.toString(lastMessageId.incrementAndGet()));
        }
        responseObserver.onNext(response.build());
        responseObserver.onCompleted();
    }
}
