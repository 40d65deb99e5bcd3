package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * ResourcePackManager: the packs that can be switched on — the game's own ("vanilla") and, as
 * "file/NAME", each folder with a pack.mcmeta and each .zip in the resource pack folder — and
 * which of them are on, in order.
 */
public class class_3283 {
    private final Path dir;
    private final Set<String> available = new LinkedHashSet<>();
    private final List<String> enabled = new ArrayList<>();

    public class_3283(Path resourcePackDir) {
        this.dir = resourcePackDir;
    }

    /** scanPacks: looks at the folder again; packs that are gone are switched off */
    public void method_14445() {
        available.clear();
        // Apart from the folder's packs, only vanilla is offered. Minecraft's ResourcePackManager
        // also offers built-in packs such as programmer_art and high_contrast.
        available.add("vanilla");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                s.sorted().forEach(p -> {
                    String name = p.getFileName().toString();
                    if (Files.isRegularFile(p.resolve("pack.mcmeta")) || (Files.isRegularFile(p) && name.endsWith(".zip"))) {
                        available.add("file/" + name);
                    }
                });
            } catch (IOException ignored) {
                // an unreadable folder offers no packs
            }
        }
        enabled.retainAll(available);
    }

    /** setEnabledProfiles: the packs that are on, of those found; the game's own is always on, at the bottom */
    public void method_14447(Collection<String> ids) {
        enabled.clear();
        enabled.add("vanilla");
        for (String id : ids) if (available.contains(id) && !enabled.contains(id)) enabled.add(id);
    }

    /** getEnabledIds */
    public Collection<String> method_29210() { return List.copyOf(enabled); }

    /** enable: true if the pack exists and was off; it goes on top */
    public boolean method_49427(String id) {
        if (!available.contains(id) || enabled.contains(id)) return false;
        enabled.add(id);
        return true;
    }

    /** disable: true if the pack was on; the game's own stays on */
    public boolean method_49428(String id) {
        return !id.equals("vanilla") && enabled.remove(id);
    }
}
