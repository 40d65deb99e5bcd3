/*
 * Chat macros: tick polls up to SLOTS keys and sends the matching stored text after fill
 * substitutes placeholders, as a command if it starts with a slash and otherwise as chat. Texts
 * live in makros.txt under the config directory, one line per slot, loaded once by the first tick
 * or command and written back whenever /makro changes a slot. registerHooks intercepts outgoing
 * makro and macro commands, keeps them from being sent and handles them locally to list or set
 * slots.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.NowPlaying;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

/**
 * Chat-Makros: bis zu 6 Tasten senden je einen gespeicherten Text. Tastenkürzel direkt im Mod-Menü setzbar,
 * Texte per Befehl: /makro 1 Text … (1–6).<br>
 * <b>Platzhalter</b> in jedem Text werden beim Senden ersetzt:<br>
 * <code>&#123;x&#125; &#123;y&#125; &#123;z&#125;</code> eigene Koordinaten ·
 * <code>&#123;dim&#125;</code> Dimension · <code>&#123;server&#125;</code> Serveradresse ·
 * <code>&#123;song&#125;</code> gerade gehörtes Lied · <code>&#123;zeit&#125;</code> Uhrzeit.
 */
public final class ChatMacros extends Module {
    private static final int SLOTS = 6;
    private static final String[] DEFAULTS = new String[] { "Ich bin bei {x} {y} {z} ({dim})", "gg", "/spawn", "", "", "" };
    /**
     * Cloned so slot edits leave DEFAULTS intact; defaults remain for slots the file doesn't
     * cover.
     */
    private final String[] texts = DEFAULTS.clone();
    private final int[] keys = new int[]{ GLFW.GLFW_KEY_UNKNOWN, GLFW.GLFW_KEY_UNKNOWN, GLFW.GLFW_KEY_UNKNOWN, GLFW.GLFW_KEY_UNKNOWN, GLFW.GLFW_KEY_UNKNOWN, GLFW.GLFW_KEY_UNKNOWN };
    private final KeyPoll[] polls = new KeyPoll[SLOTS];
    /**
     * lastSent throttles sends to one per 1200 ms across all slots.
     */
    private boolean loaded; private long lastSent; private boolean confirm = true;

    ChatMacros(){ super("macros","Chat-Makros",false,0,0);
        // Copying i into s gives each lambda its own slot.
        for(int i=0;i<SLOTS;i++){ final int s=i; polls[i]=new KeyPoll(); addSetting(Setting.key("key"+(i+1),"Taste für Makro "+(i+1),()->keys[s],v->keys[s]=v)); }
        addSetting(Setting.toggle("confirm","Kurze Bestätigung zeigen",()->confirm,v->confirm=v));
    }
    @Override public boolean hud(){ return false; } @Override public int baseWidth(class_310 mc){ return 0; } @Override public int baseHeight(class_310 mc){ return 0; }
    @Override protected void drawContent(class_332 context, class_310 mc){}

    private static Path file(){ return FabricLoader.getInstance().getConfigDir().resolve("vexoclient").resolve("makros.txt"); }
    /**
     * loaded is set before reading, so a failed read is never retried and the defaults stay; lines
     * beyond the sixth are ignored.
     */
    private void load(){ if(loaded) return; loaded=true; try{ List<String> l=Files.readAllLines(file()); for(int i=0;i<SLOTS&&i<l.size();i++) texts[i]=l.get(i); }catch(Exception ignored){} }
    /**
     * Write errors are swallowed, so a failed save only loses the change on restart.
     */
    private void save(){ try{ Files.createDirectories(file().getParent()); Files.write(file(), Arrays.asList(texts)); }catch(Exception ignored){} }

    @Override public void tick(class_310 mc){
        // Nothing fires while mc.field_1755 is non-null.
        if(!enabled || mc.field_1724==null || mc.field_1755!=null) return;
        load();
        for(int i=0;i<SLOTS;i++) if(polls[i].pressed(mc,keys[i])) send(mc,i);
    }
    /** Ersetzt {x}/{y}/{z}/{dim}/{server}/{song}/{zeit} im Text – Koordinaten und Ort zum Senden. */
    String fill(class_310 mc, String t){
        class_746 p = mc.field_1724;
        // Falls back to "Einzelspieler" when method_1558 returns null.
        String server = mc.method_1558()==null ? "Einzelspieler" : mc.method_1558().field_3761;
        // Coordinates are floored before the int cast, so x=-0.3 gives -1 rather than 0.
        return t.replace("{x}", String.valueOf((int) Math.floor(p.method_23317())))
                .replace("{y}", String.valueOf((int) Math.floor(p.method_23318())))
                .replace("{z}", String.valueOf((int) Math.floor(p.method_23321())))
                .replace("{dim}", BetterF3.dimensionName(BetterF3.dimensionPath(mc)))
                .replace("{server}", server)
                .replace("{song}", NowPlaying.title().isEmpty() ? "nichts" : NowPlaying.title())
                .replace("{zeit}", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
    }
    private void send(class_310 mc, int slot){
        String t = texts[slot]==null? "" : texts[slot].trim();
        // An empty slot only shows a hint toast and does not count toward the throttle.
        if(t.isEmpty()){ VexoToasts.push(VexoToasts.Kind.INFO, "Makro "+(slot+1)+" ist leer", "Setzen mit: /makro "+(slot+1)+" Text"); return; }
        // A second press within 1.2 s is dropped silently, as is any send while mc.method_1562()
        // is null.
        long now=System.currentTimeMillis(); if(now-lastSent<1200 || mc.method_1562()==null) return; lastSent=now;
        String out = fill(mc,t);
        // Truncation happens after substitution, so expanded placeholders count toward the 256
        // characters.
        if(out.length()>256) out=out.substring(0,256); // Chat-Längenlimit
        // The leading slash is removed when sending as a command.
        if(out.startsWith("/")) mc.method_1562().method_45730(out.substring(1)); else mc.method_1562().method_45729(out);
        if(confirm) VexoToasts.push(VexoToasts.Kind.SUCCESS, "Makro "+(slot+1)+" gesendet", out);
    }

    // ---- /makro N Text … / /makro ----
    public static void registerHooks(){
        ClientSendMessageEvents.ALLOW_COMMAND.register((String command)->{
            String c=command.trim(), low=c.toLowerCase(Locale.ROOT);
            // Only the words makro and macro, alone or followed by arguments, are handled;
            // "makros" passes through to the server.
            if(!low.equals("makro") && !low.startsWith("makro ") && !low.equals("macro") && !low.startsWith("macro ")) return true;
            // Arguments are everything after the first space; returning false keeps the command
            // from being sent.
            ModuleManager.MACROS.handle(c.indexOf(' ')<0? "" : c.substring(c.indexOf(' ')+1).trim());
            return false;
        });
    }
    private void handle(String args){
        load();
        // With no arguments, all slots are listed in one toast, with "-" for empty ones.
        if(args.isEmpty()){ StringBuilder b=new StringBuilder(); for(int i=0;i<SLOTS;i++) b.append(i+1).append(": ").append(texts[i].isEmpty()?"-":texts[i]).append(i+1<SLOTS? " · " : ""); VexoToasts.push(VexoToasts.Kind.INFO, "Chat-Makros (Tasten im Mod-Menü)", b.toString()); return; }
        String[] parts=args.split(" ",2);
        // A non-numeric slot becomes -1 and, like "/makro 7 x", ends in the usage toast.
        int slot; try{ slot=Integer.parseInt(parts[0])-1; }catch(NumberFormatException e){ slot=-1; }
        if(slot<0||slot>=SLOTS){ VexoToasts.push(VexoToasts.Kind.INFO,"Chat-Makros","So geht's: /makro 1 Ich bin bei {x} {y} {z}"); return; }
        // Missing text or the word "leer" clears the slot: "/makro 2 leer" empties slot 2.
        String text = parts.length<2 || parts[1].equalsIgnoreCase("leer")? "" : parts[1].trim();
        // Newlines become spaces so each text stays on one file line, keeping line i mapped to
        // slot i.
        texts[slot] = text.replace('\n',' ');
        save(); VexoToasts.push(VexoToasts.Kind.SUCCESS, "Makro "+(slot+1)+" gespeichert", text.isEmpty()?"(leer)":text);
    }
}
