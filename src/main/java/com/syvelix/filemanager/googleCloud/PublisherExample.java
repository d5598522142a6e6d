package com.syvelix.filemanager.googleCloud;

import com.google.api.core.ApiFuture;
import com.google.api.core.ApiFutures;
import com.google.api.gax.core.NoCredentialsProvider;
import com.google.cloud.pubsub.v1.Publisher;
import com.google.protobuf.ByteString;
import com.google.pubsub.v1.ProjectTopicName;
import com.google.pubsub.v1.PubsubMessage;

import java.util.ArrayList;
import java.util.List;

/** Example of the publisher application. */
public class PublisherExample {
  private static final String PROJECT_ID = "your-project-id";


  /**
   * Publish n messages to the topic.  The command line specifies the number of
   * messages to be sent.
   */
  public static void main(String... args) throws Exception {

    // Needs at least two arguments; a non-numeric count throws NumberFormatException.
    int count = Integer.parseInt(args[1]); // message count
    String topicId = "subscriptions_on_hold";

    // Topic name
    ProjectTopicName topicName = ProjectTopicName.of(PROJECT_ID, topicId);
    // Stays null if build fails, so the finally block skips shutdown.
    Publisher publisher = null;
    List<ApiFuture<String>> messageIds = new ArrayList<>();

    try {
      // Create a publisher instance with default settings bound to the topic
      Publisher.Builder builder = Publisher.newBuilder(topicName);
      if (PubSubEmulator.HOST != null) {
        builder.setChannelProvider(PubSubEmulator.channelProvider())
            .setCredentialsProvider(NoCredentialsProvider.create());
      }
      publisher = builder.build();

      // A count of zero or less publishes nothing and prints no ids.
      for (int i = 0; i < count; i++) {
        // Payloads run "message-0", "message-1", and so on.
        ByteString data = ByteString.copyFromUtf8("message-" + i);
        PubsubMessage pubsubMessage = PubsubMessage.newBuilder().setData(data).build();

        // Once published, returns a server-assigned message id (unique within the topic)
        ApiFuture<String> messageIdFuture = publisher.publish(pubsubMessage);
        // Futures are kept in publish order, and allAsList keeps that order, so ids print in send
        // order.
        messageIds.add(messageIdFuture);
      }
    } finally {
      try {
        // wait on any pending publish requests.
        List<String> messageIdList = ApiFutures.allAsList(messageIds).get();
        for (String messageId : messageIdList) {
          System.out.println(messageId);
        }
      } finally {
        if (publisher != null) {
          // When finished with the publisher, shutdown to free up resources.
          publisher.shutdown();
        }
      }
    }
  }
}
