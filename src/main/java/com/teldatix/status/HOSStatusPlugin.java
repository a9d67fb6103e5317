/*
 * Hooks into the server plugin lifecycle: setup reads or creates a JSON config in the plugin's
 * data directory, starts a one-off background lookup of the host's public IP, then schedules a
 * StatusTask at a fixed rate on a daemon thread. The task is given this plugin, so it can reach
 * the public config field and getPublicIp. The IP stays "Unknown" until the lookup succeeds, and
 * config stays null if loading failed. shutdown stops the scheduler.
 */
package com.teldatix.status;

import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;

public class HOSStatusPlugin extends JavaPlugin {

    private ScheduledExecutorService scheduler;
    public StatusConfig config;
    private String publicIp = "Unknown";

    public HOSStatusPlugin(@Nonnull final JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        getLogger().at(Level.INFO).log("[HOSStatus] Loaded! setup() running.");

        // Load config from data dir
        try {
            Path configDir = this.getDataDirectory();
            if (!Files.exists(configDir)) {
                Files.createDirectories(configDir);
            }
            File configFile = configDir.resolve("config.json").toFile();

            // An existing file is parsed as-is; the default is written only when the file is
            // absent, so existing settings are not replaced.
            if (configFile.exists()) {
                config = StatusConfig.load(configFile);
                getLogger().at(Level.INFO).log("[HOSStatus] Config loaded from " + configFile.getAbsolutePath());
            } else {
                getLogger().at(Level.INFO).log("[HOSStatus] No config found at " + configFile.getAbsolutePath());
                // Create default
                config = new StatusConfig();
                config.save(configFile);
                getLogger().at(Level.INFO).log("[HOSStatus] Created default config at " + configFile.getAbsolutePath());
            }
        } catch (Exception e) {
            // Any failure here leaves config null, which the interval fallback below tolerates.
            getLogger().at(Level.SEVERE).withCause(e).log("[HOSStatus] Failed to load config");
        }

        // Resolve Public IP
        ExecutorService ipLookup = Executors.newSingleThreadExecutor();
        ipLookup.submit(() -> {
            try {
                URL url = new URL("https://checkip.amazonaws.com");
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(url.openStream()))) {
                    // trim drops the trailing newline and spaces around the single address line
                    // the service returns.
                    publicIp = br.readLine().trim();
                    getLogger().at(Level.INFO).log("[HOSStatus] Resolved Public IP: " + publicIp);
                }
            } catch (Exception e) {
                getLogger().at(Level.WARNING).log("[HOSStatus] Failed to resolve public IP: " + e.getMessage());
            }
        });
        // shutdown does not block: the submitted lookup still runs to completion, after which the
        // executor's thread can end.
        ipLookup.shutdown();

        // A missing config or non-positive interval falls back to 60; for example,
        // interval_seconds 0 gives 60 and 30 gives 30.
        final int intervalSeconds = (config != null && config.interval_seconds > 0) ? config.interval_seconds : 60;
        final int initialDelaySeconds = 3;

        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "hos-status-task");
            // A daemon thread keeps the scheduler from holding the JVM open.
            t.setDaemon(true);
            return t;
        });

        // The first run comes after 3 seconds and then every intervalSeconds; at fixed rate, a run
        // that overruns delays the next one rather than overlapping it.
        scheduler.scheduleAtFixedRate(new StatusTask(this),
                initialDelaySeconds,
                intervalSeconds,
                TimeUnit.SECONDS);

        getLogger().at(Level.INFO)
                .log("[HOSStatus] Status logging scheduled every " + intervalSeconds + "s.");
    }

    public String getPublicIp() {
        return publicIp;
    }

    @Override
    protected void shutdown() {
        getLogger().at(Level.INFO).log("[HOSStatus] Shutting down plugin…");
        if (scheduler != null) {
            // shutdownNow cancels pending runs and interrupts one that is in progress.
            scheduler.shutdownNow();
        }
        getLogger().at(Level.INFO).log("[HOSStatus] Shutdown complete.");
    }

}
