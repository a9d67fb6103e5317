// Stand-in for the game server: loads the plugin manifest.json names with the data folder args[0],
// sets it up, and shuts it down at the end of stdin.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.file.Path;

public class StandInServer {

    public static void main(String[] args) throws Exception {
        String main = JsonParser.parseReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/manifest.json"))).getAsJsonObject().get("Main").getAsString();
        JavaPlugin plugin = (JavaPlugin) Class.forName(main).getConstructor(JavaPluginInit.class)
                .newInstance(new JavaPluginInit(Path.of(args[0])));
        plugin.setup();
        System.in.readAllBytes();
        plugin.shutdown();
    }
}
