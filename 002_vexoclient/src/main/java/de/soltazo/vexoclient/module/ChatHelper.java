/*
 * Chat filter on Fabric's client receive events: registerHooks sends every chat message, and every
 * game message not shown as overlay, through allow on the shared ModuleManager.CHAT_HELPER
 * instance, and its result decides whether the message is shown. allow first tests the whisper
 * pattern and raises a toast, then counts repeats of a normalized key in the seen map within the
 * time window. The module draws nothing on the HUD; all its work happens in the event callbacks.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.settings.Setting;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Chat-Helfer: blendet Spam (gleiche Nachrichten in kurzem Abstand) aus und hebt Privatnachrichten hervor. */
public final class ChatHelper extends Module {
    // Privatnachricht-Erkennung über den Nachrichtentext (server-übergreifend, gezielt formulierte Muster)
    private static final Pattern WHISPER = Pattern.compile("(?i)(whispers to you|flüstert dir|flüstert:|\\[\\s*\\S+\\s*(->|➡|→)\\s*(me|mir|dir)\\s*]|^from \\S+:|^von \\S+:|\\(msg\\)|\\[msg])");

    private boolean spam=true; private float window=10f; private int allowed=2; private boolean whisper=true;
    /**
     * Access-ordered map capped at 200 keys, so the least recently looked-up key is evicted first;
     * values are {first-seen millis, count}.
     */
    private final Map<String,long[]> seen = new LinkedHashMap<>(64,0.75f,true){ @Override protected boolean removeEldestEntry(Map.Entry<String,long[]> e){ return size()>200; } };
    /**
     * hidden counts suppressed messages since the last summary toast.
     */
    private int hidden; private long lastHiddenToast;

    ChatHelper(){ super("chathelper","Chat-Helfer",false,0,0);
        addSetting(Setting.toggle("spam","Spam-Filter (gleiche Nachrichten ausblenden)",()->spam,v->spam=v));
        addSetting(Setting.slider("window","Spam: Zeitfenster",3,60,1," s",()->window,v->window=v));
        addSetting(Setting.slider("allowed","Spam: so oft trotzdem zeigen",1,5,1,"x",()->(float)allowed,v->allowed=Math.round(v)));
        addSetting(Setting.toggle("whisper","Hinweis bei Privatnachrichten",()->whisper,v->whisper=v));
    }
    @Override public boolean hud(){ return false; }
    @Override public int baseWidth(class_310 mc){ return 0; } @Override public int baseHeight(class_310 mc){ return 0; }
    @Override protected void drawContent(class_332 context, class_310 mc){}

    /** true = Nachricht anzeigen, false = unterdrücken. Aufgerufen im Client-Receive-Event. */
    private boolean allow(String text){
        // Strips two-character § formatting codes, so colored and plain copies match alike.
        if(!enabled) return true; String plain=text.replaceAll("§.","").trim();
        if(whisper && WHISPER.matcher(plain).find()){
            VexoToasts.push(VexoToasts.Kind.INFO,"Privatnachricht", plain.length()>90? plain.substring(0,90)+" …" : plain);
            // Whispers return before the spam check, so they are never suppressed.
            return true;
        }
        if(spam && plain.length()>=4){
            // Digits collapse to # and whitespace runs to one space, so "Join 12" and "join  13"
            // share the key "join #".
            String key=plain.toLowerCase(Locale.ROOT).replaceAll("\\d+","#").replaceAll("\\s+"," ");
            long now=System.currentTimeMillis();
            synchronized(seen){
                long[] e=seen.get(key);
                // The window counts from the first copy: with window 10 and allowed 2, copies at 0
                // s and 3 s show, one at 5 s is hidden, and one at 11 s starts a new count.
                if(e==null || now-e[0] > window*1000f){ seen.put(key,new long[]{now,1}); return true; }
                e[1]++;
                if(e[1] <= allowed) return true;
            }
            hidden++;
            // A summary toast appears at most every 30 s; hidden resets only when it is shown.
            if(now-lastHiddenToast>30_000){ lastHiddenToast=now; VexoToasts.push(VexoToasts.Kind.INFO,"Spam ausgeblendet", hidden+" doppelte Nachrichten (Chat-Helfer)"); hidden=0; }
            return false;
        }
        return true;
    }

    public static void registerHooks(){
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message,signed,sender,params,time)-> ModuleManager.CHAT_HELPER.allow(message.getString()));
        // Overlay messages skip the filter entirely.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message,overlay)-> overlay || ModuleManager.CHAT_HELPER.allow(message.getString()));
    }
}
