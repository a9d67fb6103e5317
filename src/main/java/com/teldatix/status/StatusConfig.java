/*
 * Holds plugin settings that Gson maps field by field, so config.json keys match these snake_case
 * names; load parses a file into a new instance and save writes this one pretty-printed.
 */
package com.teldatix.status;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class StatusConfig {
    public String server_id;
    public String endpoint;
    public String secret = "YOUR_SERVER_SECRET_HERE";
    public int interval_seconds = 60; // Default 60 seconds
    public String server_ip;
    /**
     * Field initialisers survive loading when the JSON omits a key, so -1 remains.
     */
    public int server_port = -1;

    public static StatusConfig load(File file) throws Exception {
        try (FileReader reader = new FileReader(file)) {
            return new Gson().fromJson(reader, StatusConfig.class);
        }
    }

    public void save(File file) {
        try (FileWriter writer = new FileWriter(file)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(this, writer);
        } catch (Exception e) {
            // Write errors are only printed, never thrown, so callers see no failure.
            e.printStackTrace();
        }
    }
}
