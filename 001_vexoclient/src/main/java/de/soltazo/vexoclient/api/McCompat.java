/*
 * Looks up version-dependent Minecraft members by reflection on first use and caches them in
 * static fields, so callers can get the main render target, the zombie entity type and sign text
 * whatever the class layout. The public methods catch reflective and runtime failures and return
 * null, empty strings or false instead. For signs, initSign scans SignBlockEntity once for either
 * per-side getters or a slot-enum getter plus setText, then scans the returned text type for line
 * accessors; signLines and setSignLines both go through signText.
 */
package de.soltazo.vexoclient.api;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Version-tied reflection (render target, entity type fields, sign accessors)
 *  kept in one place. */
public final class McCompat {
    private McCompat() {}

    // ---- render target ---------------------------------------------------------

    private static Object rtGetter;   // Method or Field
    /**
     * true when the getter lives on GameRenderer, false when it lives on Minecraft; it picks the
     * owner object passed to invoke/get.
     */
    private static boolean rtOnRenderer;

    public static RenderTarget mainTarget(Minecraft mc) {
        try {
            if (rtGetter == null) {
                Object gr = mc.gameRenderer;
                // The renderer is searched first with the field name ahead of the method name, and
                // Minecraft is searched second with the method name first.
                rtGetter = find(gr.getClass(), "mainRenderTarget", "getMainRenderTarget");
                rtOnRenderer = rtGetter != null;
                if (rtGetter == null)
                    rtGetter = find(mc.getClass(), "getMainRenderTarget", "mainRenderTarget");
                if (rtGetter == null) return null;
            }
            Object owner = rtOnRenderer ? mc.gameRenderer : mc;
            Object v = rtGetter instanceof Method m ? m.invoke(owner) : ((Field) rtGetter).get(owner);
            return (RenderTarget) v;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Walks from c up through its superclasses, stopping before Object; in each class, for each
     * name in order, it checks zero-argument methods returning a RenderTarget and then
     * RenderTarget fields. The hierarchy is the outer loop, so a later name in a subclass wins
     * over an earlier name in a superclass. The first match is made accessible and returned.
     */
    private static Object find(Class<?> c, String... names) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (String n : names) {
                for (Method m : k.getDeclaredMethods())
                    if (m.getName().equals(n) && m.getParameterCount() == 0
                            && RenderTarget.class.isAssignableFrom(m.getReturnType())) {
                        m.setAccessible(true);
                        return m;
                    }
                for (Field f : k.getDeclaredFields())
                    if (f.getName().equals(n) && RenderTarget.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        return f;
                    }
            }
        }
        return null;
    }

    // ---- entity types ------------------------------------------------------------

    private static net.minecraft.world.entity.EntityType<?> zombie;

    /**
     * Tries the two class names in order and keeps the first public static ZOMBIE field that
     * casts; if both fail, it stays null and the search repeats on the next call.
     */
    public static net.minecraft.world.entity.EntityType<?> zombie() {
        if (zombie == null)
            for (String cn : new String[] {"net.minecraft.world.entity.EntityTypes",
                    "net.minecraft.world.entity.EntityType"})
                try {
                    zombie = (net.minecraft.world.entity.EntityType<?>)
                            Class.forName(cn).getField("ZOMBIE").get(null);
                    break;
                } catch (ReflectiveOperationException | ClassCastException | LinkageError ignored) {}
        return zombie;
    }

    // ---- sign text (per-side or slot-based accessors) ------------------------------

    private static boolean signInit;
    /**
     * getFront and getBack take no arguments, while getBySlot takes one slot enum constant.
     */
    private static Method getFront, getBack, getBySlot;   // per-side or slot-based accessors
    /**
     * The enum constants whose names contain FRONT and BACK.
     */
    private static Object slotFront, slotBack;
    /**
     * lineGet is (int, boolean) returning a Component, linesGet is (boolean) returning a Component
     * array, lineSet is (int, Component) returning the text type, and setText is (text, side).
     */
    private static Method lineGet, linesGet, lineSet, setText;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void initSign() {
        if (signInit) return;
        // Set before scanning, so a scan that finds nothing is not repeated and the accessors stay
        // null.
        signInit = true;
        Class<?> c = net.minecraft.world.level.block.entity.SignBlockEntity.class;
        for (Method m : c.getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (m.getName().equals("getFrontText") && p.length == 0) getFront = m;
            else if (m.getName().equals("getBackText") && p.length == 0) getBack = m;
            else if (p.length == 1 && p[0].isEnum() && p[0].getSimpleName().contains("Slot")
                    && m.getReturnType() != void.class
                    && m.getReturnType().getSimpleName().equals("SignText")) {
                getBySlot = m;
                for (Object o : p[0].getEnumConstants()) {
                    String n = ((Enum) o).name();
                    if (n.contains("FRONT")) slotFront = o; else if (n.contains("BACK")) slotBack = o;
                }
            }
            if (m.getName().equals("setText") && p.length == 2
                    && p[0].getSimpleName().equals("SignText")) {
                setText = m;
                // setText's enum parameter supplies the side constants only if the getter scan did
                // not already set slotFront.
                if (p[1].isEnum() && slotFront == null)
                    for (Object o : p[1].getEnumConstants()) {
                        String n = ((Enum) o).name();
                        if (n.contains("FRONT")) slotFront = o; else if (n.contains("BACK")) slotBack = o;
                    }
            }
        }
        // The text type comes from the per-side getter, otherwise from the slot getter; without
        // either, no line accessors are resolved.
        Class<?> t = getFront != null ? getFront.getReturnType()
                : getBySlot != null ? getBySlot.getReturnType() : null;
        if (t == null) return;
        for (Method m : t.getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (p.length == 2 && p[0] == int.class && p[1] == boolean.class
                    && Component.class.isAssignableFrom(m.getReturnType())) lineGet = m;
            else if (p.length == 1 && p[0] == boolean.class && m.getReturnType().isArray()
                    && Component.class.isAssignableFrom(m.getReturnType().getComponentType())) linesGet = m;
            else if (p.length == 2 && p[0] == int.class && Component.class.isAssignableFrom(p[1])
                    && m.getReturnType() == t && (lineSet == null || m.getName().startsWith("set")))
                lineSet = m;          // prefer a set* method when several match
        }
    }

    /** front=true for the front side; null when no accessor is available. */
    public static Object signText(net.minecraft.world.level.block.entity.SignBlockEntity sign, boolean front) {
        initSign();
        try {
            // The per-side getters take precedence over the slot getter; if getBack is missing,
            // the back side ends in the caught exception and yields null.
            if (getFront != null) return (front ? getFront : getBack).invoke(sign);
            if (getBySlot == null) return null;
            return getBySlot.invoke(sign, front ? slotFront : slotBack);
        } catch (ReflectiveOperationException | RuntimeException e) { return null; }
    }

    /** The four raw line strings of one side — works on both sign layouts. */
    public static String[] signLines(net.minecraft.world.level.block.entity.SignBlockEntity sign,
                                     boolean front) {
        // Pre-filled so callers always get four entries, left as "" when no accessor works.
        String[] out = {"", "", "", ""};
        Object t = signText(sign, front);
        if (t == null) return out;
        try {
            if (lineGet != null)
                for (int i = 0; i < 4; i++)
                    out[i] = ((Component) lineGet.invoke(t, i, false)).getString();
            else if (linesGet != null) {
                Object[] arr = (Object[]) linesGet.invoke(t, false);
                // A shorter array leaves the remaining entries as "".
                for (int i = 0; i < Math.min(4, arr.length); i++)
                    out[i] = ((Component) arr[i]).getString();
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {}
        return out;
    }

    /** Rewrites one side's lines (null entries keep their line). */
    public static boolean setSignLines(net.minecraft.world.level.block.entity.SignBlockEntity sign,
                                       boolean front, Component[] lines) {
        initSign();
        Object t = signText(sign, front);
        if (t == null || lineSet == null || setText == null) return false;
        try {
            for (int i = 0; i < 4; i++)
                if (lines[i] != null) t = lineSet.invoke(t, i, lines[i]);
            Class<?> second = setText.getParameterTypes()[1];
            // When setText's second parameter is boolean, the front flag is passed; otherwise the
            // matching slot constant is passed.
            setText.invoke(sign, t, second == boolean.class ? front
                    : (front ? slotFront : slotBack));
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) { return false; }
    }
}
