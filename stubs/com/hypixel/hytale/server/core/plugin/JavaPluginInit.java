// Stand-in for the game server's plugin init: hands the plugin its data folder.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

public record JavaPluginInit(Path dataDirectory) {
}
