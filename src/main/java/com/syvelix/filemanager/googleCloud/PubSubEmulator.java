package com.syvelix.filemanager.googleCloud;

import com.google.api.gax.grpc.InstantiatingGrpcChannelProvider;
import com.google.api.gax.rpc.TransportChannelProvider;

import io.grpc.ManagedChannelBuilder;

/**
 * The setting PUBSUB_EMULATOR_HOST (host:port): when set, the examples reach that server in
 * plaintext, with no credentials.
 */
final class PubSubEmulator {

    static final String HOST = System.getenv("PUBSUB_EMULATOR_HOST");

    static TransportChannelProvider channelProvider() {
        return InstantiatingGrpcChannelProvider.newBuilder()
                .setEndpoint(HOST)
                .setChannelConfigurator(ManagedChannelBuilder::usePlaintext)
                .build();
    }
}
