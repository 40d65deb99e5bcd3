// Stand-in for the Fabric Loader (not served): one mod and what its fabric.mod.json says.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class ModContainer {
    private final JsonObject json;
    private final ModMetadata metadata;

    ModContainer(JsonObject json) {
        this.json = json;
        this.metadata = new ModMetadata(json);
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    /** Class names of the entrypoints of one kind ("client", "main"). */
    public List<String> entrypoints(String kind) {
        // No such method on the Fabric Loader's ModContainer; entrypoints come from
        // FabricLoader.getEntrypoints there.
        List<String> out = new ArrayList<>();
        JsonObject points = json.getAsJsonObject("entrypoints");
        if (points == null || !points.has(kind)) return out;
        for (JsonElement e : points.getAsJsonArray(kind)) {
            out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        }
        return out;
    }
}
