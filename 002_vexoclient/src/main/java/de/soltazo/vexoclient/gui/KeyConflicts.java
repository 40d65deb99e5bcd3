/*
 * Finds key codes used more than once among key settings of enabled, non-planned, shown modules,
 * also counting a fixed table of game keys, and turns each into a readable line. tick runs that
 * check every 200th counted call and pushes a toast only when the set of lines changes. The call
 * counter and last signature are static and shared.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;

/**
 * Tastenkürzel doppelt vergeben - entweder innerhalb der Vexo-Module oder
 * gegen eine bekannte Minecraft-Taste.
 */
public final class KeyConflicts {
    private KeyConflicts() {}

    // GLFW-Keycode -> was Minecraft mit der Taste tut
    private static final Map<Integer, String> VANILLA = new LinkedHashMap<>();
    static {
        // A module key equal to any of these codes counts as a conflict even if no other module
        // uses it.
        VANILLA.put(87, "Vorwärts (W)");        VANILLA.put(65, "Links (A)");   VANILLA.put(83, "Rückwärts (S)");
        VANILLA.put(68, "Rechts (D)");          VANILLA.put(32, "Springen");    VANILLA.put(340, "Schleichen");
        VANILLA.put(341, "Sprinten");           VANILLA.put(69, "Inventar (E)"); VANILLA.put(81, "Droppen (Q)");
        VANILLA.put(70, "Hand tauschen (F)");   VANILLA.put(84, "Chat (T)");     VANILLA.put(47, "Befehl (/)");
        VANILLA.put(76, "Fortschritte (L)");    VANILLA.put(258, "Spielerliste (Tab)");
        VANILLA.put(67, "Hotbar speichern (C)"); VANILLA.put(88, "Hotbar laden (X)");
        VANILLA.put(290, "HUD aus (F1)");       VANILLA.put(291, "Screenshot (F2)");     VANILLA.put(292, "Debug (F3)");
        VANILLA.put(294, "Perspektive (F5)");   VANILLA.put(300, "Vollbild (F11)");
        // Digits 1 to 9 are codes 49 to 57.
        for (int i = 1; i <= 9; i++) VANILLA.put(48 + i, "Hotbar " + i);
    }

    /**
     * Lines of the last check joined with "|"; starting empty means a first check with no
     * conflicts stays silent.
     */
    private static String lastSig = "";
    /**
     * Counts only calls made while mc.field_1724 is non-null, because the check short-circuits
     * before the increment.
     */
    private static int ticks;

    /** Alle Konflikte als lesbare Zeilen. */
    public static List<String> find() {
        // Insertion order keeps the lines in module order.
        Map<Integer, List<String>> uses = new LinkedHashMap<>();
        for (de.soltazo.vexoclient.module.Module m : ModuleManager.MODULES) {
            if (!m.enabled || m.planned || !m.shown()) continue;
            for (Setting<?> st : m.settings()) {
                if (st instanceof Setting.Key k) {
                    Integer v = k.get();
                    if (v != null && v >= 0)
                        uses.computeIfAbsent(v, x -> new ArrayList<>()).add(m.name + " › " + k.label);
                }
            }
        }
        List<String> out = new ArrayList<>();
        for (Map.Entry<Integer, List<String>> e : uses.entrySet()) {
            // Copied so adding the game entry leaves the map's list unchanged; one module on code
            // 70 plus "Minecraft › Hand tauschen (F)" makes two entries, so a line is produced.
            List<String> who = new ArrayList<>(e.getValue());
            String van = VANILLA.get(e.getKey());
            if (van != null) who.add("Minecraft › " + van);
            if (who.size() > 1) {
                out.add(SettingsPanel.keyName(e.getKey()) + ": " + String.join(" + ", who));
            }
        }
        return out;
    }

    /** Alle 200 Ticks prüfen, bei neuem Konflikt einmal warnen. */
    public static void tick(class_310 mc) {
        if (mc.field_1724 == null || ++ticks % 200 != 0) return;
        List<String> c = find();
        String sig = String.join("|", c);
        // Unchanged conflicts never warn twice; when they vanish lastSig updates quietly, so a
        // conflict that returns later warns again.
        if (sig.equals(lastSig)) return;
        lastSig = sig;
        if (!c.isEmpty()) {
            // The title gets a plural ending and the count when there is more than one; the body
            // shows only the first.
            VexoToasts.push(VexoToasts.Kind.INFO,
                "Tasten-Konflikt" + (c.size() > 1 ? "e (" + c.size() + ")" : ""),
                c.get(0) + " - ändern: Optionen › Allgemein");
        }
    }
}
