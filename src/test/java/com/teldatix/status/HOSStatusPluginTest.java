/*
 * Tests the plugin lifecycle against a local HTTP listener. A first start writes the default
 * config and leaves no non-daemon thread after shutdown. A configured start sends the expected
 * report once per interval until shutdown. StatusTask sends nothing and throws nothing for a blank
 * or unreachable endpoint. The listener records each request into a shared queue and always
 * answers 401, so assertions read the queue, not the response.
 */
package com.teldatix.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HOSStatusPluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    private HttpServer server;

    private String startService() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the returned URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each entry is the Authorization header, a space, then the body, e.g. "Bearer s3
            // {...}".
            received.add(exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void firstStartWritesDefaultConfig() throws Exception {
        Path data = folder.getRoot().toPath().resolve("data");
        HOSStatusPlugin plugin = new HOSStatusPlugin(new JavaPluginInit(data));
        plugin.setup();
        Gson gson = new Gson();
        assertEquals(gson.toJson(new StatusConfig()),
                gson.toJson(StatusConfig.load(data.resolve("config.json").toFile())));
        plugin.shutdown();
        // Every non-daemon thread except the test thread must end within 10 seconds of shutdown.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.isDaemon() && t != Thread.currentThread()) {
                t.join(10000);
                assertEquals(Thread.State.TERMINATED, t.getState());
            }
        }
    }

    @Test
    public void reportsEveryIntervalUntilShutdown() throws Exception {
        Path data = folder.getRoot().toPath();
        Files.writeString(data.resolve("config.json"), "{\"endpoint\":\"" + startService() + "\",\"secret\":\"s3\","
                + "\"server_id\":\"srv\",\"interval_seconds\":1,\"server_ip\":\"127.0.0.1\",\"server_port\":5520}");
        HOSStatusPlugin plugin = new HOSStatusPlugin(new JavaPluginInit(data));
        plugin.setup();
        // Key order matches the order StatusTask adds properties: server_id, ip, port.
        String report = "Bearer s3 {\"server_id\":\"srv\",\"ip\":\"127.0.0.1\",\"port\":5520}";
        assertEquals(report, received.poll(10, TimeUnit.SECONDS));
        // With interval_seconds 1, a second report must arrive within 3 seconds of the first.
        assertEquals(report, received.poll(3, TimeUnit.SECONDS));
        plugin.shutdown();
        // Clearing drops any report sent just before shutdown, so the next poll only sees reports
        // sent afterwards.
        received.clear();
        assertNull(received.poll(2, TimeUnit.SECONDS));
        server.stop(0);
    }

    @Test
    public void errorPathsSendNothingAndNeverThrow() throws Exception {
        HOSStatusPlugin plugin = new HOSStatusPlugin(new JavaPluginInit(folder.getRoot().toPath()));
        plugin.config = new StatusConfig();
        // A single space is blank, so run returns before building any request.
        plugin.config.endpoint = " ";
        new StatusTask(plugin).run();
        plugin.config.endpoint = startService();
        // With the listener stopped, send fails and run catches the exception, so nothing reaches
        // the queue.
        server.stop(0);
        new StatusTask(plugin).run();
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }
}
