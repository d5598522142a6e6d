/*
 * Runs the Pub/Sub example programs against an in-memory gRPC server and checks what they print to
 * standard output. The server listens on the port given in PUBSUB_EMULATOR_HOST, the address the
 * examples connect to; it is started before each test and stopped after it.
 */
package com.syvelix.filemanager.googleCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.api.gax.rpc.NotFoundException;

import io.grpc.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.ExecutionException;

import pubsub.InMemoryPubSubServer;

// CreateTopicExample logs through android.util.Log, so the examples run under Robolectric
@RunWith(RobolectricTestRunner.class)
public class PubSubExamplesTest {
    private Server server;

    @Before
    public void startServer() throws Exception {
        String host = System.getenv("PUBSUB_EMULATOR_HOST");
        // Takes the port after the last colon, so localhost:8085 gives 8085; if the variable is
        // unset, host is null and setup throws.
        server = InMemoryPubSubServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
    }

    @After
    public void stopServer() throws Exception {
        // shutdownNow cancels open calls, and awaitTermination waits until the server has fully
        // stopped before the next test starts one.
        server.shutdownNow().awaitTermination();
    }

    private interface Program {
        void run() throws Exception;
    }

    /**
     * Swaps System.out for a buffer while the program runs and restores it in finally, even when
     * the program throws.
     */
    private static String outputOf(Program program) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            program.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void createTopicThenReportAlreadyExists() throws Exception {
        String first = outputOf(CreateTopicExample::main);
        assertEquals("Topic your-project-id:subscriptions_on_hold created.\n", first);
        String second = outputOf(CreateTopicExample::main);
        assertTrue(second, second.startsWith("ALREADY_EXISTSfalse"));
    }

    @Test
    public void publisherPrintsOneIdPerMessageInSendOrder() throws Exception {
        outputOf(CreateTopicExample::main);
        String[] ids = outputOf(() -> PublisherExample.main("subscriptions_on_hold", "3")).split("\n");
        assertEquals(3, ids.length);
        // Ids must rise strictly in send order, and publishing zero messages must print no line.
        assertTrue(Long.parseLong(ids[0]) < Long.parseLong(ids[1]) && Long.parseLong(ids[1]) < Long.parseLong(ids[2]));
        assertFalse(outputOf(() -> PublisherExample.main("subscriptions_on_hold", "0")).contains("\n"));
    }

    @Test
    public void publishingBeforeTheTopicExistsFails() {
        // The failed publish comes wrapped in an ExecutionException, and its cause must be
        // NotFoundException.
        ExecutionException failure = assertThrows(ExecutionException.class,
                () -> PublisherExample.main("subscriptions_on_hold", "1"));
        assertTrue(failure.getCause() instanceof NotFoundException);
    }
}
