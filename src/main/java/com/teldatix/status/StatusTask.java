/*
 * Builds a JSON report of server id, address and port from the plugin's current config and POSTs
 * it with a bearer secret to the configured endpoint, logging the outcome. Each run reads
 * plugin.config afresh and returns early if the endpoint is missing or blank. Any Exception is
 * logged rather than thrown, so repeated calls to run keep working after a failure.
 */
package com.teldatix.status;

import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.logging.Level;

public class StatusTask implements Runnable {

    private final HOSStatusPlugin plugin;
    /**
     * Created once per task and reused by every run.
     */
    private final HttpClient client = HttpClient.newHttpClient();

    public StatusTask(HOSStatusPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        StatusConfig config = plugin.config;
        if (config == null || config.endpoint == null || config.endpoint.isBlank()) {
            plugin.getLogger().at(Level.WARNING).log("[HOSStatus] No endpoint configured, status not sent.");
            return;
        }
        try {
            JsonObject status = new JsonObject();
            status.addProperty("server_id", config.server_id);
            // A null or blank server_ip falls back to plugin.getPublicIp().
            status.addProperty("ip", config.server_ip != null && !config.server_ip.isBlank()
                    ? config.server_ip : plugin.getPublicIp());
            status.addProperty("port", config.server_port);
            // A malformed endpoint makes URI.create throw, which the catch below logs.
            HttpRequest request = HttpRequest.newBuilder(URI.create(config.endpoint))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + config.secret)
                    .POST(HttpRequest.BodyPublishers.ofString(status.toString()))
                    .build();
            // The body is discarded, since only the status code is used.
            int code = client.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
            // Integer division keeps the hundreds digit: 204 / 100 = 2 logs INFO, while 401 / 100
            // = 4 logs WARNING.
            plugin.getLogger().at(code / 100 == 2 ? Level.INFO : Level.WARNING)
                    .log("[HOSStatus] Status sent, HTTP " + code);
        } catch (Exception e) {
            plugin.getLogger().at(Level.WARNING).log("[HOSStatus] Failed to send status: " + e);
        }
    }
}
