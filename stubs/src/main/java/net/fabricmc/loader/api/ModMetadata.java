// Stand-in for the Fabric Loader (not served): id, name and version of a mod.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;

public final class ModMetadata {
    private final String id, name;
    private final Version version;

    ModMetadata(JsonObject json) {
        id = json.get("id").getAsString();
        name = json.has("name") ? json.get("name").getAsString() : id;
        // Missing version becomes "0"; the Fabric Loader rejects that file.
        String v = json.has("version") ? json.get("version").getAsString() : "0";
        version = () -> v;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public Version getVersion() { return version; }
}
