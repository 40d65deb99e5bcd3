package de.soltazo.vexoclient.printer;

import de.soltazo.vexoclient.inventory.ElytraSwap;
import de.soltazo.vexoclient.module.Freecam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1890;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9701;

/** Bewegt den Spieler zu einem Ziel, ohne zu graben: laufen, springen, fallen,
 *  im Gerüst klettern und – über einen optionalen Builder – Brücken, Treppen
 *  und Säulen setzen. Für weite Strecken optional Elytra oder Dreizack. */
public final class Navigator {
  /**
   * f = g + estimate; the open queue is ordered by f.
   */
  private record Node(class_2338 pos, double g, double f) {}

  private static final int MAX_NODES = 16000, LOOKAHEAD = 12;

  public static final byte WALK = 0, BRIDGE = 1, PILLAR = 2, STAIR = 3;

  /** Bau-Schnittstelle für Brücken, Treppen und Säulen. */
  public interface Builder {
    /**
     * neighbors compares kind() against the literals 0, 1, 2, so these values must stay.
     */
    int NONE = 0, HELPER = 1, SCHEMATIC = 2;

    /** NONE, HELPER oder SCHEMATIC für die Zelle. */
    int kind(class_2338 position);

    /** Freie Helfer-Blöcke für den ganzen Pfad. */
    int budget();

    /**
     * True lets HELPER pillars skip the helper budget.
     */
    default boolean scaffolding() { return false; }

    /** Setzt einen Block in pos, angelehnt an against über face. */
    boolean place(class_310 minecraft, class_2338 pos, class_2338 against, class_2350 face);
  }

  /** Größte Fallhöhe ohne bzw. mit Wassereimer. */
  private static final int MAX_DROP = 3, MAX_DROP_WATER = 20;

  public static final byte CLIMB = 4, CLIMB_DOWN = 5;

  public static final class Abilities {
    /** Optionaler Bau-Hook; null = nur was da ist. */
    public Builder builder;
    /** Wassereimer gegen Fallschaden und für tiefere Abstiege. */
    public boolean water;
    /** Fernweg erlauben: Elytra plus Raketen. */
    public boolean elytra;
    /** Dreizack-Riptide als Fernweg erlauben. */
    public boolean trident;
    /** Ab dieser Horizontaldistanz kommt Fliegen in Frage. */
    public double flyMin = 20;
    /** A*-Nodebudget. */
    public int maxNodes = MAX_NODES;
    /**
     * Shared default instance: changing its fields affects every start() without options.
     */
    static final Abilities NONE = new Abilities();
  }

  private enum Mode { WALK, FLY, RIPTIDE }

  private List<class_2338> path = List.of();
  /**
   * Same length as path; moves[i] is how path[i] is entered.
   */
  private byte[] moves = new byte[0];
  private int idx;
  private Mode mode = Mode.WALK;
  private Abilities options = Abilities.NONE;
  private Predicate<class_2338> goal;
  private class_2338 aim;
  private boolean failed;
  private int repaths;
  private class_243 lastPos = class_243.field_1353;
  private int stuckTicks, actionTicks;
  private boolean flyTried, tridentTried;
  private String status = "";

  /** Höchster Punkt seit dem letzten Boden. */
  private double fallTop;
  private class_2338 waterAt;
  private int waterTries;

  /** Elytra: 0 anlegen, 1 Absprung, 2 in der Luft öffnen, 3 fliegt, 4 landet. */
  private int flyStep, flyTicks, lastRocket, deployTries;
  private boolean jumpWas, swappedElytra;
  private class_2338 land;
  /** Riptide: 0 Wasser setzen, 1 wartet auf Wasser, 2 l\u00e4dt, 3 fliegt. */
  private int ripStep, ripTicks;
  private class_2338 ripWater;
  /**
   * -1 means no bucket slot is remembered.
   */
  private int ripBucketSlot = -1;

  /**
   * Stays active while flying or using the trident, even with an empty path.
   */
  public boolean active() { return mode != Mode.WALK || (!path.isEmpty() && idx < path.size()); }
  public boolean failed() { return failed; }
  public String status() { return status; }

  public boolean start(class_310 mc, Predicate<class_2338> goal, class_2338 aim) {
    return start(mc, goal, aim, Abilities.NONE);
  }

  public boolean start(class_310 mc, Predicate<class_2338> goal, class_2338 aim, Abilities options) {
    // A null options uses the shared Abilities.NONE.
    this.goal = goal; this.aim = aim; this.options = options == null ? Abilities.NONE : options;
    this.failed = false; this.repaths = 0; this.flyTried = false; this.tridentTried = false; this.mode = Mode.WALK;
    status = "";
    return plan(mc);
  }

  private boolean plan(class_310 mc) {
    class_746 player = mc.field_1724; class_638 world = mc.field_1687;
    // Every plan starts in walking mode with cleared stuck and action counters.
    mode = Mode.WALK; status = ""; actionTicks = 0; stuckTicks = 0; lastPos = player.method_73189();
    boolean canWater = options.water && find(player.method_31548(), s -> s.method_31574(class_1802.field_8705)) >= 0;
    Builder builder = options.builder;
    Result result = search(world, startPos(world, player), goal, aim, builder, canWater, options.maxNodes);
    // With elytra allowed, flying wins over a found ground path beyond max(48, flyMin) horizontal
    // blocks. flyTried limits this to once per start().
    if (result != null && options.elytra && !flyTried && aim != null
        && hdist(player.method_73189(), aim) > Math.max(48, options.flyMin) && canFly(player)) {
      // Weite Strecken werden geflogen, auch wenn ein Bodenweg existiert.
      beginFly(mc); return true;
    }
    if (result != null) {
      path = result.path; moves = result.moves; idx = 0; return true;
    }
    path = List.of();
    // Without a ground path: fly beyond flyMin, else use the trident. Each is tried at most once
    // per start().
    boolean far = aim != null && hdist(player.method_73189(), aim) > options.flyMin;
    if (far && options.elytra && !flyTried && canFly(player)) { beginFly(mc); return true; }
    if (far && options.trident && !tridentTried && canRiptide(player)) { beginRiptide(mc); return true; }
    failed = true; return false;
  }

  /** Startzelle; steht der Spieler auf einem niedrigen Block, zählt die Zelle darüber. */
  private static class_2338 startPos(class_638 world, class_746 player) {
    // The 0.01 lifts a position lying exactly on a block top into the cell above.
    class_2338 start = class_2338.method_49637(player.method_23317(), player.method_23318() + 0.01, player.method_23321());
    if (!walkable(world, start) && walkable(world, start.method_10084())) start = start.method_10084();
    return start;
  }

  /** Pro Tick fahren; true, sobald fertig oder gescheitert. */
  public boolean tick(class_310 mc) {
    class_746 player = mc.field_1724;
    if (player == null || mc.field_1687 == null) { release(mc); return true; }
    trackFall(player);
    // Water handling runs first and can take the tick in any mode.
    if (waterTick(mc, player)) return false;
    if (mode == Mode.FLY) return flyTick(mc, player);
    if (mode == Mode.RIPTIDE) return riptideTick(mc, player);
    if (path.isEmpty() || idx >= path.size()) { release(mc); return true; }
    return moveStep(mc, mc.field_1687, player);
  }

  private boolean moveStep(class_310 mc, class_638 world, class_746 player) {
    class_243 position = player.method_73189();
    class_2338 feet = class_2338.method_49637(position.field_1352, position.field_1351 + 0.01, position.field_1350);
    // idx > 0 keeps a freshly planned path from ending before the first move. A one-cell path ends
    // through the final check below.
    if (player.method_24828() && goal != null && goal.test(feet) && idx > 0) { stop(mc); return true; }
    // Wegpunkte überspringen, die erreicht oder auf gerader Strecke schon passiert sind.
    while (idx < path.size() - 1) {
      // Skipping stops at an unfinished build step. A waypoint within 0.45 horizontally and 0.6
      // vertically counts as passed. Otherwise skip only if the next waypoint is a WALK at the
      // same height and the player is within √1.1 ≈ 1.05 of this centre and not behind it along
      // the travel direction (dot above -0.05).
      class_2338 here = path.get(idx);
      if (moves[idx] != WALK && !done(world, idx)) break;
      if (reached(player, here, 0.45)) { idx++; continue; }
      class_2338 following = path.get(idx + 1);
      if (moves[idx + 1] != WALK || following.method_10264() != here.method_10264()
          || !(Math.abs(position.field_1351 - here.method_10264()) < 0.6)) break;
      double cx = here.method_10263() + 0.5, cz = here.method_10260() + 0.5;
      double dot = (position.field_1352 - cx) * (following.method_10263() - here.method_10263())
          + (position.field_1350 - cz) * (following.method_10260() - here.method_10260());
      if (!(dot > -0.05) || !((position.field_1352 - cx) * (position.field_1352 - cx)
          + (position.field_1350 - cz) * (position.field_1350 - cz) < 1.1)) break;
      idx++;
    }
    class_2338 last = path.get(path.size() - 1);
    // Finishing needs the last build step done, the player within 0.4 of its centre and
    // method_24828 true.
    if (idx == path.size() - 1 && done(world, idx) && reached(player, last, 0.4) && player.method_24828()) {
      idx++; stop(mc); return true;
    }
    class_2338 cur = path.get(idx);
    class_2338 prev = idx > 0 ? path.get(idx - 1) : null;
    // Build moves work from the previous cell. At idx 0 there is none, so the move is driven like
    // walking.
    if (moves[idx] == BRIDGE && prev != null && !done(world, idx)) return bridgeTick(mc, player, prev, cur);
    if (moves[idx] == PILLAR && prev != null && !done(world, idx)) return pillarTick(mc, player, prev);
    if (moves[idx] == STAIR && prev != null && !done(world, idx)) return stairTick(mc, player, prev, cur);
    if (moves[idx] == CLIMB || moves[idx] == CLIMB_DOWN) {
      status = moves[idx] == CLIMB ? "klettert im Ger\u00fcst" : "steigt im Ger\u00fcst ab";
      double ex = cur.method_10263() + 0.5 - position.field_1352, ez = cur.method_10260() + 0.5 - position.field_1350;
      double eh = Math.sqrt(ex * ex + ez * ez);
      float df = turnTo(player, ex, ez, eh);
      drive(mc, eh > 0.25 && Math.abs(df) < 45.0F, moves[idx] == CLIMB, false, moves[idx] == CLIMB_DOWN);
      // A climb gets 160 ticks before replanning.
      if (++actionTicks > 160) return replan(mc);
      return false;
    }
    // Every tick that reaches plain walking resets the timer shared by build and climb steps.
    actionTicks = 0;
    status = "";
    // Auf gleicher Höhe den am weitesten entfernten, geradlinig erreichbaren Wegpunkt anpeilen.
    int target = idx;
    if (moves[idx] == WALK && cur.method_10264() == feet.method_10264()) {
      // Looks at most LOOKAHEAD-1 = 11 waypoints past idx. It stops at the first non-WALK move,
      // height change or blocked straight line.
      for (int k = idx + 1; k < Math.min(path.size(), idx + LOOKAHEAD); k++) {
        class_2338 c = path.get(k);
        if (moves[k] != WALK || c.method_10264() != cur.method_10264() || !straight(world, position, c)) break;
        target = k;
      }
    }
    class_2338 next = path.get(target);
    boolean special = false;
    // Unfinished build moves in the next two waypoints forbid sprinting and can trigger sneaking.
    for (int k = idx + 1; k < Math.min(path.size(), idx + 3); k++) special |= moves[k] != WALK && !done(world, k);
    double dx = next.method_10263() + 0.5 - position.field_1352, dz = next.method_10260() + 0.5 - position.field_1350;
    double hd = Math.sqrt(dx * dx + dz * dz);
    float diff = turnTo(player, dx, dz, hd);
    easePitch(player, 12.0F);
    double cdx = cur.method_10263() + 0.5 - position.field_1352, cdz = cur.method_10260() + 0.5 - position.field_1350;
    double hdc = Math.sqrt(cdx * cdx + cdz * cdz);
    // Moves only when roughly facing the target: within 55° if more than 2 blocks away, otherwise
    // 35°.
    boolean forward = hd > 0.2 && Math.abs(diff) < (hd > 2.0 ? 55.0F : 35.0F);
    double rise = cur.method_10264() - position.field_1351;
    // Jumps if the current waypoint is more than 0.6 above the feet and within 1.5, or more than
    // 0.3 above while field_5976 is set.
    boolean jump = player.method_24828() && forward
        && (rise > 0.6 && hdc < 1.5 || player.field_5976 && rise > 0.3);
    double toEnd = Math.hypot(last.method_10263() + 0.5 - position.field_1352,
        last.method_10260() + 0.5 - position.field_1350);
    // Sprint needs under 12° error, more than 3 blocks to the target, more than 4 to the end,
    // nothing special ahead, and method_7586 above 6.
    boolean sprint = forward && Math.abs(diff) < 12.0F && hd > 3.0 && toEnd > 4.0 && !special
        && player.method_7344().method_7586() > 6;
    // Sprungsprint auf langen, freien Geraden.
    if (sprint && !jump && player.method_24828() && hd > 5.0 && toEnd > 6.0 && target > idx
        && next.method_10264() == feet.method_10264() && passable(world, feet.method_10086(2))
        && passable(world, class_2338.method_49637(position.field_1352 + dx / hd * 2.0, position.field_1351 + 2.01,
            position.field_1350 + dz / hd * 2.0))
        && passable(world, class_2338.method_49637(position.field_1352 + dx / hd * 3.0, position.field_1351 + 2.01,
            position.field_1350 + dz / hd * 3.0))) {
      jump = true;
    }
    if (player.method_5799()) jump = true;
    // A blocked cell above the feet, after more than 5 still ticks, forces a jump.
    if (!passable(world, feet.method_10084()) && player.method_24828() && stuckTicks > 5) jump = true;
    // Sneaks just before a pending bridge, within 1.2 of the current waypoint.
    boolean sneak = special && idx + 1 < path.size() && moves[idx + 1] == BRIDGE && hdc < 1.2;
    drive(mc, forward, jump, sprint, sneak);
    // "Still" means less than 0.05 blocks (0.0025 squared) from lastPos. lastPos moves only on
    // real movement, so slow creeping still adds up to motion.
    if (position.method_1025(lastPos) < 0.0025) {
      stuckTicks++;
      // Still ticks 15 to 17 force forward plus jump. Past 30 the route is planned again.
      if (stuckTicks > 14 && stuckTicks < 18 && player.method_24828()) drive(mc, true, true, false, false);
      if (stuckTicks > 30) return replan(mc);
    } else {
      stuckTicks = 0;
      lastPos = position;
    }
    return false;
  }

  private boolean replan(class_310 mc) {
    // At most 4 replans per start(). Only start() resets the counter, and plan() may switch to
    // flying.
    if (++repaths <= 4 && plan(mc)) return false;
    failed = true;
    stop(mc);
    return true;
  }

  /** Ist der Bauschritt an Index k schon erledigt? */
  private boolean done(class_638 world, int k) {
    class_2338 c = path.get(k);
    // BRIDGE is done once the cell below is solid. PILLAR and STAIR also accept scaffolding there.
    // Every other move is always done.
    if (moves[k] == BRIDGE) return solid(world, c.method_10074());
    if (moves[k] != PILLAR && moves[k] != STAIR) return true;
    return solid(world, c.method_10074()) || scaffold(world.method_8320(c.method_10074()));
  }

  private static boolean reached(class_746 player, class_2338 c, double r) {
    double dx = c.method_10263() + 0.5 - player.method_23317(), dz = c.method_10260() + 0.5 - player.method_23321();
    return dx * dx + dz * dz < r * r && Math.abs(player.method_23318() - c.method_10264()) < 0.6;
  }

  private boolean bridgeTick(class_310 mc, class_746 player, class_2338 prev, class_2338 cur) {
    status = "baut Br\u00fccke";
    if (options.builder == null || ++actionTicks > 80) return replan(mc);
    // First returns to prev's centre while sneaking. Placing waits until within 0.6 of it.
    double dx = prev.method_10263() + 0.5 - player.method_23317(), dz = prev.method_10260() + 0.5 - player.method_23321();
    double hd = Math.sqrt(dx * dx + dz * dz);
    if (hd > 0.6 && player.method_24828()) {
      float diff = turnTo(player, dx, dz, hd);
      drive(mc, Math.abs(diff) < 40.0F, false, false, true);
      return false;
    }
    drive(mc, false, false, false, true);
    class_2338 cell = cur.method_10074();
    class_2338 against = prev.method_10074();
    int fx = cell.method_10263() - against.method_10263(), fz = cell.method_10260() - against.method_10260();
    // against is directly beside cell, so the offset is one block on x or z and picks one of four
    // sides.
    class_2350 face = fx > 0 ? class_2350.field_11034
        : fx < 0 ? class_2350.field_11039 : fz > 0 ? class_2350.field_11035 : class_2350.field_11043;
    lookAt(player, new class_243(against.method_10263() + 0.5 + face.method_10148() * 0.5,
        against.method_10264() + 0.5, against.method_10260() + 0.5 + face.method_10165() * 0.5));
    // Places only on ground and against a solid block. Otherwise actionTicks keeps counting toward
    // the 80-tick limit.
    if (player.method_24828() && solid(mc.field_1687, against)) options.builder.place(mc, cell, against, face);
    return false;
  }

  private boolean stairTick(class_310 mc, class_746 player, class_2338 prev, class_2338 cur) {
    status = "baut Treppe";
    if (options.builder == null || ++actionTicks > 100) return replan(mc);
    double dx = prev.method_10263() + 0.5 - player.method_23317(), dz = prev.method_10260() + 0.5 - player.method_23321();
    double hd = Math.sqrt(dx * dx + dz * dz);
    if (hd > 0.6 && player.method_24828()) {
      float diff = turnTo(player, dx, dz, hd);
      drive(mc, Math.abs(diff) < 40.0F, false, false, true);
      return false;
    }
    drive(mc, false, false, false, true);
    class_638 world = mc.field_1687;
    class_2338 step = cur.method_10074();
    class_2338 support = step.method_10074();
    int fx = step.method_10263() - prev.method_10263(), fz = step.method_10260() - prev.method_10260();
    class_2350 face = fx > 0 ? class_2350.field_11034
        : fx < 0 ? class_2350.field_11039 : fz > 0 ? class_2350.field_11035 : class_2350.field_11043;
    if (!player.method_24828()) return false;
    // The support goes in first; a later tick puts the step on top of it.
    if (!solid(world, support)) {
      // Erst den Stützblock unter der Stufe setzen.
      class_2338 against = prev.method_10074();
      lookAt(player, new class_243(against.method_10263() + 0.5 + face.method_10148() * 0.5,
          against.method_10264() + 0.5, against.method_10260() + 0.5 + face.method_10165() * 0.5));
      options.builder.place(mc, support, against, face);
      return false;
    }
    lookAt(player, new class_243(support.method_10263() + 0.5, support.method_10264() + 1.0, support.method_10260() + 0.5));
    options.builder.place(mc, step, support, class_2350.field_11036);
    return false;
  }

  private boolean pillarTick(class_310 mc, class_746 player, class_2338 base) {
    status = "baut sich hoch";
    if (options.builder == null || ++actionTicks > 100) return replan(mc);
    double dx = base.method_10263() + 0.5 - player.method_23317(), dz = base.method_10260() + 0.5 - player.method_23321();
    double hd = Math.sqrt(dx * dx + dz * dz);
    // Steers toward base only while lower than base + 0.5.
    if (player.method_24828() && hd > 0.3 && player.method_23318() < base.method_10264() + 0.5) {
      float diff = turnTo(player, dx, dz, hd);
      drive(mc, Math.abs(diff) < 30.0F, false, false, true);
      return false;
    }
    player.method_36457(90.0F);
    if (player.method_24828()) {
      drive(mc, false, true, false, false);
      return false;
    }
    drive(mc, false, false, false, false);
    // Im Sprung unter sich setzen, sobald die Füße hoch genug sind.
    if (player.method_23318() >= base.method_10264() + 1.05 && mc.field_1687.method_8320(base).method_45474()) {
      options.builder.place(mc, base, base.method_10074(), class_2350.field_11036);
    }
    return false;
  }

  /** Dreht begrenzt zur Richtung; gibt den verbleibenden Winkel zurück. */
  private static float turnTo(class_746 player, double dx, double dz, double hd) {
    // 57.29577951308232 is degrees per radian. The -90 shifts the atan2 angle to the yaw used
    // here.
    float want = (float)(class_3532.method_15349(dz, dx) * 57.29577951308232) - 90.0F;
    float diff = class_3532.method_15393(want - player.method_36454());
    // Under 0.3 blocks nothing turns and 0 is returned, so callers treat the heading as met.
    if (hd < 0.3) return 0.0F;
    // A turn step is 10° plus half the error. Example: 60° error turns 40° now and returns 20°.
    float max = 10.0F + Math.abs(diff) * 0.5F;
    float turn = class_3532.method_15363(diff, -max, max);
    player.method_36456(player.method_36454() + turn);
    return diff - turn;
  }

  private static void easePitch(class_746 player, float want) {
    player.method_36457(player.method_36455() + class_3532.method_15363(want - player.method_36455(), -6.0F, 6.0F));
  }

  private static void lookAt(class_746 player, class_243 target) {
    class_243 eye = player.method_33571();
    double dx = target.field_1352 - eye.field_1352, dy = target.field_1351 - eye.field_1351, dz = target.field_1350 - eye.field_1350;
    double hd = Math.sqrt(dx * dx + dz * dz);
    player.method_36456((float)(class_3532.method_15349(dz, dx) * 57.29577951308232) - 90.0F);
    player.method_36457((float)-(class_3532.method_15349(dy, hd) * 57.29577951308232));
  }

  /** Ist die gerade Linie zum Ziel auf dieser Höhe begehbar (mit seitlichem Abstand)? */
  private static boolean straight(class_638 world, class_243 origin, class_2338 target) {
    double dx = target.method_10263() + 0.5 - origin.field_1352, dz = target.method_10260() + 0.5 - origin.field_1350;
    double distance = Math.sqrt(dx * dx + dz * dz);
    if (distance < 0.01) return true;
    // Samples every 0.25 blocks along two lines 0.3 to either side, only at the target's height.
    // Example: 3 blocks gives 12 samples and 24 cells.
    int floor = target.method_10264(), steps = (int)Math.ceil(distance / 0.25);
    double nx = -dz / distance * 0.3, nz = dx / distance * 0.3;
    for (int i = 1; i <= steps; i++) {
      double s = (double)i / steps, sx = origin.field_1352 + dx * s, sz = origin.field_1350 + dz * s;
      if (!walkable(world, class_2338.method_49637(sx + nx, floor, sz + nz))) return false;
      if (!walkable(world, class_2338.method_49637(sx - nx, floor, sz - nz))) return false;
    }
    return true;
  }

  public void stop(class_310 mc) {
    path = List.of();
    // The use key and the elytra swap-back only matter after flying or riptide.
    if (mode != Mode.WALK) {
      mode = Mode.WALK;
      swapBackElytra(mc);
      if (mc.field_1690 != null) {
        mc.field_1690.field_1904.method_23481(false); // Dreizack-Laden hält die Benutzen-Taste
      }
    }
    status = "";
    release(mc);
  }

  /** Höchster Punkt seit dem letzten Boden; Boden, Wasser und Gleiten setzen ihn zurück. */
  private void trackFall(class_746 player) {
    if (player.method_24828() || player.method_5799() || player.method_6128()) {
      fallTop = player.method_23318();
    } else if (player.method_23318() > fallTop) {
      fallTop = player.method_23318();
    }
  }

  /** Wassereimer gegen Fallschaden und danach wieder aufnehmen. True = dieser Tick ist belegt. */
  private boolean waterTick(class_310 mc, class_746 player) {
    class_638 world = mc.field_1687;
    if (waterAt != null) {
      class_2680 at = world.method_8320(waterAt);
      // Pickup goes on only while the cell still matches field_10382 and its fluid passes
      // method_15771, the player is not gliding, the eye is within 4 blocks (16 squared), and at
      // most 8 tries have been made.
      if (at.method_27852(class_2246.field_10382) && at.method_26227().method_15771() && !player.method_6128()
          && !(player.method_33571().method_1025(class_243.method_24953(waterAt)) > 16.0) && ++waterTries <= 8) {
        if (!player.method_24828() && !player.method_5799()) return true; // noch in der Luft
        int slot = select(mc, player, s -> s.method_31574(class_1802.field_8550));
        // Without the item field_8550 the pickup is dropped.
        if (slot < 0) { waterAt = null; return false; }
        drive(mc, false, false, false, false);
        lookAt(player, class_243.method_24953(waterAt));
        mc.field_1761.method_2919(player, class_1268.field_5808); // Wasser wieder aufnehmen
        status = "nimmt Wasser wieder auf";
        return true;
      }
      waterAt = null;
      return false;
    }
    // Placing needs options.water and a fall through open air.
    if (!options.water || player.method_24828() || player.method_5799() || player.method_6128()) return false;
    double vy = player.method_18798().field_1351;
    if (vy > -0.35) return false; // nicht fallend
    class_2338 feet = player.method_24515();
    class_2338 land = null;
    // Checks 8 cells from the feet down for the first cell with collision. Any fluid on the way
    // cancels.
    for (int k = 0; k <= 7; k++) {
      class_2338 c = feet.method_10087(k);
      class_2680 s = world.method_8320(c);
      if (!s.method_26227().method_15769()) return false; // Flüssigkeit fängt uns schon
      if (!s.method_26220(world, c).method_1110()) { land = c; break; }
    }
    if (land == null) return false;
    double drop = player.method_23318() - (land.method_10264() + 1);
    // Places only if the whole fall from fallTop onto the landing top exceeds 3.4 and the feet are
    // 0.05 to 2.6 above it. Example: fallTop 70, landing top 64, feet at 66: fall 6, drop 2,
    // places.
    if (fallTop - (land.method_10264() + 1) <= 3.4 || drop > 2.6 || drop < 0.05) return false;
    int slot = select(mc, player, s -> s.method_31574(class_1802.field_8705));
    if (slot < 0) return false;
    player.method_36457(90.0F);
    mc.field_1761.method_2919(player, class_1268.field_5808);
    // The water lies on top of the landing block, and that cell is picked up again.
    waterAt = land.method_10084();
    waterTries = 0;
    status = "Wassereimer gegen Fallschaden";
    return true;
  }

  // ---------- Elytra ----------

  private static boolean canFly(class_746 player) {
    if (Freecam.active()) return false;
    class_1661 inv = player.method_31548();
    boolean glider = player.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)
        || find(inv, s -> s.method_31574(class_1802.field_8833)) >= 0;
    return glider && find(inv, s -> s.method_31574(class_1802.field_8639)) >= 0;
  }

  private void beginFly(class_310 mc) {
    // lastRocket -1000 lets the first rocket fire at once.
    flyTried = true; mode = Mode.FLY; flyStep = 0; flyTicks = 0; deployTries = 0; lastRocket = -1000;
    land = landing(mc.field_1687, aim);
    status = "fliegt mit der Elytra";
    release(mc);
  }

  private boolean flyTick(class_310 mc, class_746 player) {
    class_638 world = mc.field_1687;
    if (++flyTicks > 2400) return endFly(mc, player);
    double hd = hdist(player.method_73189(), land);
    switch (flyStep) {
      case 0 -> { // Elytra anlegen
        if (!player.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) {
          // A non-null result from ElytraSwap.swap aborts flying.
          if (ElytraSwap.swap(mc) != null) return endFly(mc, player);
          swappedElytra = true;
          return false;
        }
        flyStep = 1;
      }
      case 1 -> { // Absprung
        lookYaw(player, land, -10);
        if (player.method_24828()) { drive(mc, false, true, false); jumpWas = true; }
        else { drive(mc, false, false, false); jumpWas = false; flyStep = 2; }
      }
      case 2 -> { // in der Luft öffnen
        if (player.method_6128()) { release(mc); flyStep = 3; rocket(mc, player); return false; }
        if (player.method_24828()) {
          // More than 4 touchdowns before the glider opens abort flying.
          if (++deployTries > 4) return endFly(mc, player);
          flyStep = 1; return false;
        }
        // Sprungtaste nur als neue Flanke drücken, sobald es abwärts geht.
        boolean press = player.method_18798().field_1351 < 0.05 && !jumpWas;
        drive(mc, false, press, false); jumpWas = press;
      }
      case 3 -> { // Höhe über Gelände und Ziel halten, bei Bedarf Rakete
        if (!player.method_6128()) {
          return player.method_24828() ? endFly(mc, player) : setStep(2);
        }
        double y = player.method_23318();
        int groundAhead = groundAhead(world, player);
        // Far out, aim for max(land+14, ground+10). Within 50 blocks the height slopes down:
        // max(ground+4, land+3+0.32·hd), e.g. hd 40 gives land+15.8.
        double want = Math.max(land.method_10264() + 14, groundAhead + 10);
        if (hd < 50) want = Math.max(groundAhead + 4, land.method_10264() + 3 + hd * 0.32);
        double err = want - y;
        // Pitch is -3.5·error, clamped to -40..28. Five blocks too low gives -17.5, nose up.
        float pitch = (float)class_3532.method_15350(-err * 3.5, -40.0, 28.0);
        double airspeed = player.method_18798().method_1033();
        // Boosts when more than 3 low and slower than 1.1, or slower than 0.5 at all. Rockets come
        // at least 26 ticks apart.
        boolean boost = (err > 3 && airspeed < 1.1) || airspeed < 0.5;
        if (blockedAhead(world, player)) { pitch = -50; boost = true; }
        lookYaw(player, land, pitch);
        if (boost && flyTicks - lastRocket > 25) rocket(mc, player);
        status = "fliegt mit der Elytra · noch " + Math.round(hd) + " Bl.";
        if (hd < 7 && y - land.method_10264() < 14) flyStep = 4;
      }
      case 4 -> { // landen: Neigung aus Höhe und Abstand
        if (player.method_6128() && !player.method_24828()) {
          double h = player.method_23318() - land.method_10264();
          double horizontalSpeed = player.method_18798().method_37267();
          if (hd > 14) { flyStep = 3; return false; } // vorbeigeflogen
          float pitch;
          // Above 3 blocks, the pitch steepens as the landing nears: 35°, 55°, 80°. Lower down it
          // is 12° far and 35° close. Fast and above 2 blocks pulls up to -12°.
          if (h > 3) pitch = hd < 2.5 ? 80 : hd < 6 ? 55 : 35;
          else pitch = hd > 2 ? 12 : 35;
          if (horizontalSpeed > 1 && h > 2) pitch = -12;
          // Too low and still more than 3 away: climb at -18° with a rocket every 20 ticks.
          if (h < 1.5 && hd > 3) {
            pitch = -18;
            if (flyTicks - lastRocket > 20) rocket(mc, player);
          }
          if (blockedAhead(world, player)) pitch = -45;
          lookYawFast(player, land, pitch);
          status = "landet";
        } else if (player.method_24828() || player.method_5799()) return endFly(mc, player);
      }
      default -> { return endFly(mc, player); }
    }
    return false;
  }

  private boolean setStep(int step) { flyStep = step; return false; }

  private boolean endFly(class_310 mc, class_746 player) {
    release(mc);
    // While airborne only the keys are released. mode stays FLY, so the same step runs again next
    // tick.
    if (!player.method_24828() && !player.method_5799()) return false; // noch in der Luft
    swapBackElytra(mc);
    mode = Mode.WALK;
    // flyTried stays set, so this plan walks or fails and does not fly again.
    if (!plan(mc)) {
      failed = true;
      stop(mc);
      return true;
    }
    return false;
  }

  /** Getauschte Elytra erst am Boden oder im Wasser zurücktauschen. */
  private void swapBackElytra(class_310 mc) {
    // Swaps back only on ground or in water. Otherwise swappedElytra stays set for a later call.
    if (swappedElytra && mc.field_1724 != null && (mc.field_1724.method_24828() || mc.field_1724.method_5799())) {
      ElytraSwap.swap(mc);
      swappedElytra = false;
    }
  }

  private void rocket(class_310 mc, class_746 player) {
    if (select(mc, player, s -> s.method_31574(class_1802.field_8639)) < 0) return;
    mc.field_1761.method_2919(player, class_1268.field_5808);
    lastRocket = flyTicks;
  }

  /** Höchster Boden unter uns und bis 24 Blöcke in Flugrichtung voraus. */
  private static int groundAhead(class_638 world, class_746 player) {
    class_243 v = player.method_18798();
    // The 0.01 floor keeps the direction finite when almost no horizontal speed is left.
    double horizontalSpeed = Math.max(0.01, Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350));
    // Checks below the player from 4 above, then from 6 above at 4, 8, … 24 blocks ahead. Cells
    // failing method_8477 are skipped.
    int best = groundY(world, class_2338.method_49637(player.method_23317(), player.method_23318() + 4.0, player.method_23321()));
    for (int k = 4; k <= 24; k += 4) {
      class_2338 p = class_2338.method_49637(player.method_23317() + v.field_1352 / horizontalSpeed * k,
          player.method_23318() + 6.0, player.method_23321() + v.field_1350 / horizontalSpeed * k);
      if (world.method_8477(p)) best = Math.max(best, groundY(world, p));
    }
    return best;
  }

  /** Liegt in den nächsten Ticks der Flugbahn ein Hindernis? */
  private static boolean blockedAhead(class_638 world, class_746 player) {
    class_243 v = player.method_18798();
    // Extends the current velocity 1 to 6 ticks, 0.3 above the feet, two cells high.
    for (int t = 1; t <= 6; t++) {
      class_2338 p = class_2338.method_49637(player.method_23317() + v.field_1352 * t,
          player.method_23318() + v.field_1351 * t + 0.3, player.method_23321() + v.field_1350 * t);
      if (!passable(world, p) || !passable(world, p.method_10084())) return true;
    }
    return false;
  }

  /** Wie lookYaw, aber mit größeren Schritten für die Landung. */
  private static void lookYawFast(class_746 player, class_2338 target, float pitch) {
    double dx = target.method_10263() + 0.5 - player.method_23317(), dz = target.method_10260() + 0.5 - player.method_23321();
    float wantYaw = (float)(class_3532.method_15349(dz, dx) * 57.29577951308232) - 90.0F;
    float diff = class_3532.method_15393(wantYaw - player.method_36454());
    player.method_36456(player.method_36454() + class_3532.method_15363(diff, -20.0F, 20.0F));
    player.method_36457(player.method_36455() + class_3532.method_15363(pitch - player.method_36455(), -10.0F, 10.0F));
  }

  /** Begrenzt zum Ziel drehen und die Neigung angleichen. */
  private static void lookYaw(class_746 player, class_2338 target, float pitch) {
    double dx = target.method_10263() + 0.5 - player.method_23317(), dz = target.method_10260() + 0.5 - player.method_23321();
    float wantYaw = (float)(class_3532.method_15349(dz, dx) * 57.29577951308232) - 90.0F;
    float diff = class_3532.method_15393(wantYaw - player.method_36454());
    player.method_36456(player.method_36454() + class_3532.method_15363(diff, -12.0F, 12.0F));
    player.method_36457(player.method_36455() + class_3532.method_15363(pitch - player.method_36455(), -6.0F, 6.0F));
  }

  /** Landeplatz: erst eine Zielzelle unter freiem Himmel nahe at, sonst freier Boden in der Nähe. */
  private class_2338 landing(class_638 world, class_2338 at) {
    class_2338 best = null;
    // First pass: rings r = 0..4 around at, each column from 6 above to 24 below. The first
    // walkable goal cell with open sky wins.
    for (int r = 0; r <= 4 && best == null; r++) {
      for (int dx = -r; dx <= r && best == null; dx++) {
        for (int dz = -r; dz <= r && best == null; dz++) {
          if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
          for (int dy = 6; dy >= -24; dy--) {
            class_2338 c = at.method_10069(dx, dy, dz);
            if (walkable(world, c) && goal.test(c) && openSky(world, c)) { best = c; break; }
          }
        }
      }
    }
    if (best != null) return best;
    // Second pass, rings up to 6: the top surface of each column, any walkable cell with open sky.
    for (int r = 0; r <= 6; r++) {
      for (int dx = -r; dx <= r; dx++) {
        for (int dz = -r; dz <= r; dz++) {
          if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
          class_2338 column = at.method_10069(dx, 0, dz);
          class_2338 c = new class_2338(column.method_10263(), groundY(world, column.method_10086(8)) + 1, column.method_10260());
          if (walkable(world, c) && openSky(world, c)) return c;
        }
      }
    }
    // Last resort: the top surface above at, unchecked.
    return new class_2338(at.method_10263(), groundY(world, at.method_10086(6)) + 1, at.method_10260());
  }

  private static boolean openSky(class_638 world, class_2338 c) {
    // Checks cells 2 to 10 above; 0 and 1 are already covered by walkable.
    for (int k = 2; k <= 10; k++) {
      if (!passable(world, c.method_10086(k))) return false;
    }
    return true;
  }

  /** Höhe des ersten festen oder flüssigen Blocks ab at abwärts. */
  private static int groundY(class_638 world, class_2338 at) {
    class_2338.class_2339 m = new class_2338.class_2339(at.method_10263(), at.method_10264(), at.method_10260());
    // Stops above method_31607. If nothing is found there, returns method_31607.
    for (int y = at.method_10264(); y > world.method_31607(); y--) {
      m.method_33098(y);
      class_2680 s = world.method_8320(m);
      if (!s.method_26220(world, m).method_1110() || !s.method_26227().method_15769()) return y;
    }
    return world.method_31607();
  }

  // ---------- Riptide ----------

  static boolean isRiptide(class_1799 stack) {
    return stack.method_31574(class_1802.field_8547) && class_1890.method_60142(stack, class_9701.field_51651);
  }

  private boolean canRiptide(class_746 player) {
    // Starts only from ground or water. Needs a riptide trident, plus method_5721 now or water
    // allowed with field_8705 in the inventory.
    if (Freecam.active() || !(player.method_24828() || player.method_5799())) return false;
    class_1661 inv = player.method_31548();
    return find(inv, Navigator::isRiptide) >= 0
        && (player.method_5721() || (options.water && find(inv, s -> s.method_31574(class_1802.field_8705)) >= 0));
  }

  private void beginRiptide(class_310 mc) {
    tridentTried = true; mode = Mode.RIPTIDE; ripStep = 0; ripTicks = 0; ripWater = null; ripBucketSlot = -1;
    status = "Dreizack (Sog)";
    release(mc);
  }

  /** Im Wasser oder Regen den Dreizack laden und loslassen; gesetztes Wasser wird
   *  danach wieder aufgenommen, im Sinkflug übernimmt die Elytra die Landung. */
  private boolean riptideTick(class_310 mc, class_746 player) {
    // 260-tick limit. The use key is let go first, since charging holds it.
    if (++ripTicks > 260) { mc.field_1690.field_1904.method_23481(false); return endFly(mc, player); }
    switch (ripStep) {
      case 0 -> { // Wasser unter sich setzen, falls weder Wasser noch Regen
        drive(mc, false, false, false, false);
        if (player.method_5721()) { ripStep = 2; return false; }
        int slot = select(mc, player, s -> s.method_31574(class_1802.field_8705));
        if (slot < 0 || !player.method_24828()) return endFly(mc, player);
        player.method_36457(90.0F);
        mc.field_1761.method_2919(player, class_1268.field_5808);
        // Remembered for the pickup after launch. ripTicks restarts for the 10-tick wait.
        ripWater = player.method_24515();
        ripBucketSlot = slot;
        ripStep = 1;
        ripTicks = 0;
      }
      case 1 -> { // warten, bis wir nass sind
        drive(mc, false, false, false, false);
        if (player.method_5721()) { ripStep = 2; break; }
        if (ripTicks > 10) return endFly(mc, player);
      }
      case 2 -> { // laden und loslassen
        drive(mc, false, false, false, false);
        if (select(mc, player, Navigator::isRiptide) < 0) return endFly(mc, player);
        aimRiptide(player);
        // Use starts once; after that the held key keeps charging.
        if (!player.method_6115()) mc.field_1761.method_2919(player, class_1268.field_5808);
        mc.field_1690.field_1904.method_23481(true);
        status = "Dreizack l\u00e4dt";
        if (player.method_6048() >= 12) {
          mc.field_1690.field_1904.method_23481(false);
          mc.field_1761.method_2897(player);
          // Gesetztes Wasser mit dem leeren Eimer wieder aufnehmen.
          if (ripWater != null && ripBucketSlot >= 0
              && player.method_31548().method_5438(ripBucketSlot).method_31574(class_1802.field_8550)) {
            // Only if the remembered slot now holds field_8550. The view is restored after looking
            // down.
            player.method_31548().method_61496(ripBucketSlot);
            float saveYaw = player.method_36454(), savePitch = player.method_36455();
            player.method_36457(90.0F);
            mc.field_1761.method_2919(player, class_1268.field_5808);
            player.method_36456(saveYaw);
            player.method_36457(savePitch);
          }
          ripWater = null; ripStep = 3; ripTicks = 0;
        }
      }
      case 3 -> { // fliegt; im Sinkflug Elytra öffnen
        status = "Dreizack-Flug";
        // The first 4 ticks are ignored, so the launch point does not end the flight.
        if (ripTicks > 4 && (player.method_24828() || player.method_5799())) return endFly(mc, player);
        if (player.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)
            && player.method_18798().field_1351 < 0.0) {
          if (player.method_6128()) {
            // Hands over to the elytra landing step with fresh tick and rocket counters.
            mode = Mode.FLY;
            flyTried = true;
            land = landing(mc.field_1687, aim);
            flyStep = 4;
            flyTicks = 0;
            lastRocket = -1000;
            release(mc);
            return false;
          }
          boolean press = !jumpWas;
          drive(mc, false, press, false, false);
          jumpWas = press;
        } else {
          drive(mc, false, false, false, false);
        }
      }
      default -> { return endFly(mc, player); }
    }
    return false;
  }

  /** Auf einen Punkt über dem Ziel zielen, Neigung zwischen -90 und -25 Grad. */
  private void aimRiptide(class_746 player) {
    class_243 eye = player.method_33571();
    double dx = aim.method_10263() + 0.5 - eye.field_1352;
    double dz = aim.method_10260() + 0.5 - eye.field_1350;
    double dy = aim.method_10264() + 3 - eye.field_1351;
    double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
    player.method_36456((float)(class_3532.method_15349(dz, dx) * 57.29577951308232) - 90.0F);
    // The clamp keeps the launch at least 25° upward, even toward a lower target.
    player.method_36457(class_3532.method_15363((float)-(class_3532.method_15349(dy, horizontalDistance) * 57.29577951308232),
        -90.0F, -25.0F));
  }

  private static int find(class_1661 inv, Predicate<class_1799> pred) {
    // Only slots 0 to 35 are searched.
    for (int i = 0; i < 36; i++) { if (pred.test(inv.method_5438(i))) return i; }
    return -1;
  }

  /** Holt das gesuchte Item in die Hand (aus dem Inventar per Tausch in den
   *  gewählten Hotbar-Slot) und prüft, ob es danach wirklich dort liegt. */
  private static int select(class_310 mc, class_746 player, Predicate<class_1799> wanted) {
    class_1661 inv = player.method_31548();
    int slot = find(inv, wanted);
    if (slot < 0) return -1;
    if (slot >= 9) {
      int dest = inv.method_67532();
      mc.field_1761.method_2906(player.field_7498.field_7763, slot, dest, class_1713.field_7791, player);
      slot = dest;
    }
    inv.method_61496(slot);
    // Returns -1 if the item is not in the slot after the swap.
    return wanted.test(inv.method_5438(slot)) ? slot : -1;
  }

  private static double hdist(class_243 pos, class_2338 target) {
    return Math.hypot(target.method_10263() + 0.5 - pos.field_1352, target.method_10260() + 0.5 - pos.field_1350);
  }

  /** Gesetzte Bewegungstasten, für andere Teile lesbar, solange der Navigator steuert. */
  private static volatile boolean ovActive, ovForward, ovJump, ovSneak;

  public static boolean overriding() { return ovActive; }

  public static boolean ovForward() { return ovForward; }

  public static boolean ovJump() { return ovJump; }

  public static boolean ovSneak() { return ovSneak; }

  public static void drive(class_310 mc, boolean forward, boolean jump) {
    drive(mc, forward, jump, false, false);
  }

  public static void drive(class_310 mc, boolean forward, boolean jump, boolean sprint) {
    drive(mc, forward, jump, sprint, false);
  }

  public static void drive(class_310 mc, boolean forward, boolean jump, boolean sprint, boolean sneak) {
    ovActive = true;
    ovForward = forward; ovJump = jump; ovSneak = sneak;
    // The ov flags are set even when Freecam skips the key presses.
    if (mc.field_1690 != null && !Freecam.active()) {
      mc.field_1690.field_1894.method_23481(forward);
      mc.field_1690.field_1903.method_23481(jump);
      // Sprint is never pressed together with sneak.
      mc.field_1690.field_1867.method_23481(sprint && !sneak);
      mc.field_1690.field_1832.method_23481(sneak);
    }
    if (sprint && !sneak && mc.field_1724 != null && !mc.field_1724.method_5624()) {
      mc.field_1724.method_5728(true);
    }
  }

  public static void release(class_310 mc) {
    ovActive = false;
    ovForward = false; ovJump = false; ovSneak = false;
    if (mc.field_1690 == null) {
      return;
    }
    mc.field_1690.field_1894.method_23481(false);
    mc.field_1690.field_1903.method_23481(false);
    mc.field_1690.field_1867.method_23481(false);
    mc.field_1690.field_1832.method_23481(false);
    // Also lets go of field_1886, which drive never presses.
    mc.field_1690.field_1886.method_23481(false);
  }

  private record Step(class_2338 pos, byte move, double cost, int helpers) {
    Step(class_2338 pos, byte move, double cost) { this(pos, move, cost, 0); }
  }

  private record Result(List<class_2338> path, byte[] moves) {}

  public static List<class_2338> find(class_638 world, class_2338 start, Predicate<class_2338> goal, class_2338 aim) {
    // Searches without a builder or water drops, with the default node limit. Returns null if no
    // path is found.
    Result result = search(world, start, goal, aim, null, false, MAX_NODES); return result == null ? null : result.path;
  }

  /** A* über begehbare Zellen; Helfer-Blöcke zählen gegen das Builder-Budget. */
  private static Result search(class_638 world, class_2338 start, Predicate<class_2338> goal, class_2338 aim,
      Builder builder, boolean canWater, int maxNodes) {
    // Only a walkable start that already meets the goal gives a one-cell path. The loop below
    // never accepts the start, so otherwise another goal cell must be found.
    if (goal.test(start) && walkable(world, start)) return new Result(List.of(start), new byte[] { WALK });
    int startBudget = builder == null ? 0 : builder.budget();
    // Jeder A*-Lauf merkt sich die kind()-Antworten des Builders.
    if (builder != null) builder = memoized(builder);
    PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Double.compare(a.f, b.f));
    HashMap<class_2338, class_2338> prev = new HashMap<>();
    HashMap<class_2338, Byte> action = new HashMap<>();
    HashMap<class_2338, Integer> helpersUsed = new HashMap<>();
    HashMap<class_2338, Double> gScore = new HashMap<>();
    open.add(new Node(start, 0, estimate(start, aim)));
    gScore.put(start, 0.0);
    helpersUsed.put(start, 0);
    int guard = 0;
    // guard counts every poll, skipped ones included, so maxNodes limits work, not distinct cells.
    // Running out returns null, the same as an unreachable goal.
    while (!open.isEmpty() && guard++ < maxNodes) {
      Node node = open.poll();
      // A cheaper route to this cell was queued later. Old entries stay in the queue and are
      // skipped here.
      if (node.g > gScore.getOrDefault(node.pos, Double.MAX_VALUE)) continue;
      // Every step costs more than 0, so the start is never queued again and comparing by
      // reference skips exactly the start.
      if (node.pos != start && goal.test(node.pos)) {
        List<class_2338> path = new ArrayList<>();
        for (class_2338 cursor = node.pos; cursor != null; cursor = prev.get(cursor)) path.add(cursor);
        Collections.reverse(path);
        byte[] moves = new byte[path.size()];
        // moves[i] is the move that entered path[i]. The start never gets an entry, so moves[0] is
        // WALK.
        for (int i = 0; i < path.size(); i++) moves[i] = action.getOrDefault(path.get(i), WALK);
        return new Result(path, moves);
      }
      int used = helpersUsed.getOrDefault(node.pos, 0);
      // Free budget is startBudget minus the helpers on the route that last lowered this cell's
      // gScore, not necessarily the fewest helpers.
      for (Step step : neighbors(world, node.pos, builder, startBudget - used, canWater)) {
        int help = step.helpers;
        // Lava in der Nähe ist keine Sperre, verteuert aber den Schritt.
        double tentative = node.g + step.cost + lavaNear(world, step.pos);
        if (tentative < gScore.getOrDefault(step.pos, Double.MAX_VALUE)) {
          gScore.put(step.pos, tentative);
          prev.put(step.pos, node.pos);
          action.put(step.pos, step.move);
          helpersUsed.put(step.pos, used + help);
          open.add(new Node(step.pos, tentative, tentative + estimate(step.pos, aim)));
        }
      }
    }
    return null;
  }

  /** Memoisiert kind() um den echten Builder. */
  private static Builder memoized(Builder inner) {
    HashMap<class_2338, Integer> costs = new HashMap<>();
    boolean scaffold = inner.scaffolding();
    return new Builder() {
      public boolean scaffolding() { return scaffold; }

      public int kind(class_2338 pos) { return costs.computeIfAbsent(pos, inner::kind); }

      public int budget() { return inner.budget(); }

      public boolean place(class_310 mc, class_2338 pos, class_2338 against, class_2350 face) {
        return inner.place(mc, pos, against, face);
      }
    };
  }

  private static double estimate(class_2338 pos, class_2338 aim) {
    // Without aim the estimate is 0 and the search expands by cost alone.
    if (aim == null) return 0;
    int dx = Math.abs(pos.method_10263() - aim.method_10263()), dz = Math.abs(pos.method_10260() - aim.method_10260());
    // Octile distance times 1.15, plus 0.6 per block of height. Example dx=10, dz=4, dy=2:
    // 1.15·(10+1.656)=13.40, plus 1.2 = 14.60. A straight step costs only 1.0, so the estimate can
    // exceed the real remaining cost: paths lean toward aim and need not be the cheapest.
    return 1.15 * (Math.max(dx, dz) + 0.414 * Math.min(dx, dz)) + Math.abs(pos.method_10264() - aim.method_10264()) * 0.6;
  }

  private static final int[][] DIRS = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
  private static final int[][] DIAG = { { 1, 1 }, { 1, -1 }, { -1, 1 }, { -1, -1 } };

  /**
   * budget is the number of helper blocks still free on the route to pos. build means at least one
   * may be spent.
   */
  private static List<Step> neighbors(class_638 world, class_2338 pos, Builder builder, int budget, boolean canWater) {
    boolean build = budget > 0;
    List<Step> out = new ArrayList<>(12);
    class_2680 selfAt = world.method_8320(pos);
    // Climbing needs scaffolding in pos or just above it, and two passable cells above pos.
    if ((scaffold(selfAt) || scaffold(world.method_8320(pos.method_10084())))
        && passable(world, pos.method_10084()) && passable(world, pos.method_10086(2))) {
      out.add(new Step(pos.method_10084(), CLIMB, 1.3));
    }
    if (scaffold(world.method_8320(pos.method_10074()))) {
      out.add(new Step(pos.method_10074(), CLIMB_DOWN, 1.3));
    }
    for (int[] dir : DIRS) {
      class_2338 side = pos.method_10069(dir[0], 0, dir[1]);
      class_2338 sideUp = side.method_10084();
      // Treppenstufe: Block in side setzen (ggf. mit Stütze darunter) und hinaufsteigen.
      if (builder != null && !walkable(world, sideUp) && passable(world, side) && passable(world, sideUp)
          && passable(world, sideUp.method_10084()) && passable(world, pos.method_10086(2)) && world.method_8477(side)) {
        int sideKind = builder.kind(side);
        boolean supported = solid(world, side.method_10074());
        // An existing solid support counts as 2, so it neither blocks the step nor costs a helper.
        int belowKind = supported ? 2 : builder.kind(side.method_10074());
        // Needs 0 to 2 helpers: one for the step block if HELPER, one for a missing support if
        // HELPER. The literals 0, 1, 2 match NONE, HELPER, SCHEMATIC.
        int need = (sideKind == 1 ? 1 : 0) + (!supported && belowKind == 1 ? 1 : 0);
        if (sideKind != 0 && belowKind != 0 && need <= budget) {
          // Costs 4.5 with support, 6.0 without, 2.5 less when the step cell is SCHEMATIC.
          // Example: supported SCHEMATIC step = 2.0.
          out.add(new Step(sideUp, STAIR, (supported ? 4.5 : 6.0) - (sideKind == 2 ? 2.5 : 0), need));
        }
      }
      if (walkable(world, side)) {
        out.add(new Step(side, WALK, 1.0));
      } else if (walkable(world, sideUp)
          && passable(world, pos.method_10086(2))) {
        // Stepping up one block also needs the cell two above pos to be passable.
        out.add(new Step(sideUp, WALK, 1.6));
      } else {
        // Brücke: Block unter side setzen.
        if (builder != null && world.method_8477(side)
            && passable(world, side) && passable(world, side.method_10084())
            && !danger(world.method_8320(side))) {
          // The block goes under side. SCHEMATIC costs 1.6 and no helper. HELPER costs 4.0 and one
          // helper, and is only offered while build holds.
          int kind = builder.kind(side.method_10074());
          if (kind == 2 || kind == 1 && build) {
            out.add(new Step(side, BRIDGE, kind == 2 ? 1.6 : 4.0, kind == 1 ? 1 : 0));
          }
        }
        if (passable(world, side) && passable(world, side.method_10084())) {
          // Absprung; mit Wassereimer auch tiefer, dann teurer.
          int maxDrop = canWater ? MAX_DROP_WATER : MAX_DROP;
          // Scans down to the first walkable cell (the landing) or the first non-passable cell (no
          // drop). Drops of 1 to 3 cost 1.6, 1.8 and 2.0; deeper ones cost 3.0 plus 0.1 per block,
          // e.g. 10 blocks = 4.0.
          for (int dropBlocks = 1; dropBlocks <= maxDrop; dropBlocks++) {
            class_2338 below = side.method_10087(dropBlocks);
            if (walkable(world, below)) {
              out.add(new Step(below, WALK,
                  dropBlocks <= 3 ? 1.4 + 0.2 * dropBlocks : 3.0 + 0.1 * dropBlocks));
              break;
            }
            if (!passable(world, below)) break;
          }
        }
      }
    }
    if (builder != null && passable(world, pos.method_10086(2))) {
      // A pillar puts its block into pos itself and moves up, so kind is asked for pos.
      int kind = builder.kind(pos);
      boolean scaffolding = builder.scaffolding();
      if (kind == 2) {
        out.add(new Step(pos.method_10084(), PILLAR, 2.0));
      } else if (kind == 1 && (build || scaffolding)) {
        // With scaffolding, a HELPER pillar costs 3.0, uses no helper and is allowed even with
        // budget 0. Without scaffolding it costs 6.5 and one helper.
        out.add(new Step(pos.method_10084(), PILLAR, scaffolding ? 3.0 : 6.5, scaffolding ? 0 : 1));
      }
    }
    for (int[] dir : DIAG) {
      class_2338 side = pos.method_10069(dir[0], 0, dir[1]);
      // A diagonal needs both orthogonal neighbours passable two cells high, so corners are never
      // cut.
      if (walkable(world, side)
          && passable(world, pos.method_10069(dir[0], 0, 0)) && passable(world, pos.method_10069(dir[0], 1, 0))
          && passable(world, pos.method_10069(0, 0, dir[1])) && passable(world, pos.method_10069(0, 1, dir[1]))) {
        out.add(new Step(side, WALK, 1.414));
      }
    }
    return out;
  }

  /** Lava- oder feuergrenzende Felder teuer machen, nicht verbieten. */
  private static double lavaNear(class_638 world, class_2338 pos) {
    // A flat 6.0 as soon as a neighbour in this set, or the cell above or below it, is hot. More
    // hot blocks cost no more.
    for (class_2350 dir : class_2350.class_2353.field_11062) {
      class_2338 p = pos.method_10093(dir);
      if (hot(world.method_8320(p)) || hot(world.method_8320(p.method_10074())) || hot(world.method_8320(p.method_10084()))) return 6.0;
    }
    return 0;
  }

  private static boolean hot(class_2680 state) {
    return state.method_27852(class_2246.field_10164) || state.method_27852(class_2246.field_10036)
        || state.method_27852(class_2246.field_22089);
  }

  private static boolean solid(class_638 world, class_2338 pos) {
    return !world.method_8320(pos).method_26220(world, pos).method_1110();
  }

  /** Zwei freie Zellen über festem Boden oder Gerüst, ohne Gefahrenblock. */
  public static boolean walkable(class_638 world, class_2338 pos) {
    // Cells failing method_8477 are never walkable. Neither pos nor the floor below may be a
    // danger block.
    if (!world.method_8477(pos) || !passable(world, pos) || !passable(world, pos.method_10084())) return false;
    class_2680 below = world.method_8320(pos.method_10074());
    return (scaffold(below) || !below.method_26220(world, pos.method_10074()).method_1110())
        && !danger(below) && !danger(world.method_8320(pos));
  }

  static boolean scaffold(class_2680 state) { return state.method_27852(class_2246.field_16492); }

  /** Ohne Graben durchquerbar; Gerüst gilt als durchquerbar. */
  public static boolean passable(class_638 world, class_2338 pos) {
    class_2680 state = world.method_8320(pos);
    // Scaffolding passes before the fluid and danger tests are made.
    if (scaffold(state)) return true;
    // Any fluid makes a cell not passable.
    return state.method_26220(world, pos).method_1110() && state.method_26227().method_15769() && !danger(state);
  }

  private static boolean danger(class_2680 state) {
    return state.method_27852(class_2246.field_10164) || state.method_27852(class_2246.field_10036)
        || state.method_27852(class_2246.field_22089) || state.method_27852(class_2246.field_10029)
        || state.method_27852(class_2246.field_10092) || state.method_27852(class_2246.field_17350)
        || state.method_27852(class_2246.field_23860) || state.method_27852(class_2246.field_16999)
        || state.method_27852(class_2246.field_27879) || state.method_27852(class_2246.field_10606)
        || state.method_27852(class_2246.field_10343) || state.method_27852(class_2246.field_28048);
  }
}
