// Stand-in for the game server's plugin base class: only the members the plugin calls.
package com.hypixel.hytale.server.core.plugin;

import com.google.common.flogger.FluentLogger;

import java.nio.file.Path;

public abstract class JavaPlugin {

    private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();
    private final Path dataDirectory;

    protected JavaPlugin(JavaPluginInit init) {
        dataDirectory = init.dataDirectory();
    }

    public Path getDataDirectory() {
        return dataDirectory;
    }

    public FluentLogger getLogger() {
        return LOGGER;
    }

    protected void setup() {
    }

    protected void shutdown() {
    }
}
