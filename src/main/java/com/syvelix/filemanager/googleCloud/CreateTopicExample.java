/*
 * Creates the Pub/Sub topic subscriptions_on_hold under PROJECT_ID, and routes the admin client to
 * PubSubEmulator when its HOST is set. The settings are completed before the client is built, and
 * try-with-resources closes the client after createTopic whether or not it throws. API failures
 * are printed as a status code and a retry flag instead of propagating.
 */
package com.syvelix.filemanager.googleCloud;

import android.util.Log;

import com.google.api.gax.core.NoCredentialsProvider;
import com.google.api.gax.rpc.ApiException;
import com.google.cloud.pubsub.v1.TopicAdminClient;
import com.google.cloud.pubsub.v1.TopicAdminSettings;
import com.google.pubsub.v1.ProjectTopicName;

public class CreateTopicExample {

    private static final String PROJECT_ID = "your-project-id";

    public static void main(String... args) throws Exception {
        Log.e("CreateTopicExample...", "main: Notification");
        String topicId = "subscriptions_on_hold";
        ProjectTopicName topicName = ProjectTopicName.of(PROJECT_ID, topicId);

        TopicAdminSettings.Builder settings = TopicAdminSettings.newBuilder();
        // The emulator path also drops credentials, since NoCredentialsProvider supplies none.
        if (PubSubEmulator.HOST != null) {
            settings.setTransportChannelProvider(PubSubEmulator.channelProvider())
                    .setCredentialsProvider(NoCredentialsProvider.create());
        }

        // Create a new topic
        try (TopicAdminClient topicAdminClient = TopicAdminClient.create(settings.build())) {
            topicAdminClient.createTopic(topicName);
            System.out.printf("Topic %s:%s created.\n", topicName.getProject(), topicName.getTopic());
        } catch (ApiException e) {
            // example : code = ALREADY_EXISTS implies topic already exists
            System.out.print(e.getStatusCode().getCode());
            // Only ApiException is caught here, so any other exception still leaves main.
            System.out.print(e.isRetryable());
        }
    }
}
