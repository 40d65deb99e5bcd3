/*
 * Builds the module list once, during class initialisation: static fields and static blocks run
 * top to bottom, and every add call sets the category, finishes the module's init and appends it
 * to ALL. The menu order is therefore simply the order of these lines. Modules wrapped in pvp are
 * also recorded in PVP_LIST. Modules that no other code needs by name are registered from static
 * blocks and reached only through MODULES. isMember and inHub answer menu questions by checking
 * PVP_LIST and the member lists of every GroupHub found in ALL.
 */
package de.soltazo.vexoclient.module;

import static de.soltazo.vexoclient.module.Category.BAUEN;
import static de.soltazo.vexoclient.module.Category.COSMETIC;
import static de.soltazo.vexoclient.module.Category.HUD;
import static de.soltazo.vexoclient.module.Category.INVENTAR;
import static de.soltazo.vexoclient.module.Category.KAMPF;
import static de.soltazo.vexoclient.module.Category.REDSTONE;
import static de.soltazo.vexoclient.module.Category.SICHT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Registry of every module: creates each one exactly once, in the order the mod menu lists them
 * (sub-widgets right after their owner), sets its category and finishes its init so defaults are
 * baked before ConfigManager.load() applies saved values.
 */
public final class ModuleManager {

    private ModuleManager() {}

    /**
     * Must stay above the first add call. Static fields initialise top to bottom, so if this line
     * moved below one, add would find ALL still null and class initialisation would fail with a
     * NullPointerException.
     */
    private static final List<Module> ALL = new ArrayList<>();
    /**
     * A read-only view that exists before the first module is built, so code reached from a
     * module constructor sees the modules registered so far instead of null.
     */
    public static final List<Module> MODULES = Collections.unmodifiableList(ALL);
    /** Members of the PvP hub, in the order their ids are saved in vexoclient_pvp.txt. */
    private static final List<Module> PVP_LIST = new ArrayList<>();
    /**
     * The view handed out by pvpMembers. Like MODULES it reflects later additions. PVP_LIST itself
     * must be declared before the first pvp call (COMBO), for the same reason as ALL.
     */
    private static final List<Module> PVP_MEMBERS = Collections.unmodifiableList(PVP_LIST);

    /**
     * The order of steps matters: the category is set before finishInit runs, and the module joins
     * ALL only afterwards. Anything reached during finishInit therefore sees the earlier modules
     * in MODULES, but not this one. It returns its argument typed as T so the result can
     * initialise a field of the concrete class.
     */
    private static <T extends Module> T add(Category c, T m) {
        m.cat(c);
        m.finishInit();
        ALL.add(m);
        return m;
    }

    /** Registers the owner, then the sub-widgets it hands out, each as a module of its own. */
    private static <T extends Module> T add(Category c, T m, Function<T, List<? extends Module>> parts) {
        // The owner is registered first so its parts follow it directly in ALL. parts.apply runs
        // on the finished owner, and each returned part gets the same category and its own
        // finishInit. With ArmorStatus::pieces, for example, ARMOR is registered and then every
        // piece it returns, all under HUD.
        add(c, m);
        for (Module p : parts.apply(m)) add(c, p);
        return m;
    }

    /**
     * Only records membership; it neither registers the module nor touches its category. That is
     * why it always wraps an add call, as in pvp(add(KAMPF, x)), where add runs first. The order
     * of pvp calls fixes the order of PVP_LIST, so COMBO comes first even though it is declared
     * well above the hub.
     */
    private static <T extends Module> T pvp(T m) {
        PVP_LIST.add(m);
        return m;
    }

    public static final RedstoneToolTip REDSTONE_TOOLTIP = add(REDSTONE, new RedstoneToolTip());
    public static final ShulkerTooltip SHULKER_TOOLTIP = add(INVENTAR, new ShulkerTooltip());
    public static final InventoryModule INVENTORY = add(INVENTAR, new InventoryModule());
    public static final Fullbright FULLBRIGHT = add(SICHT, new Fullbright());
    public static final Zoom ZOOM = add(SICHT, new Zoom());
    public static final NoEffects NO_EFFECTS = add(SICHT, new NoEffects());
    public static final TotemSkin SKIN_TOTEM = add(COSMETIC, new TotemSkin());
    public static final VillagerInfo VILLAGER_INFO = add(INVENTAR, new VillagerInfo());
    public static final AutoFinderModule AUTOFINDER = add(INVENTAR, new AutoFinderModule());
    public static final TradeFinder TRADE_FINDER = add(INVENTAR, new TradeFinder());
    public static final MusicModule MUSIC = add(HUD, new MusicModule());
    public static final TargetInfo TARGET_INFO = add(HUD, new TargetInfo());
    public static final ServerHud SERVER_INFO = add(HUD, new ServerHud());
    public static final BowCharge BOW_CHARGE = add(KAMPF, new BowCharge());
    public static final DarkMode DARK_MODE = add(SICHT, new DarkMode());
    public static final HitFx HIT_FX = add(KAMPF, new HitFx());
    public static final InventoryHud INV_HUD = add(HUD, new InventoryHud());
    public static final PickupFeed PICKUPS = add(HUD, new PickupFeed());
    public static final FarmCounter FARM_COUNTER = add(HUD, new FarmCounter());
    public static final DeathInfo DEATH_INFO = add(HUD, new DeathInfo());
    public static final MobAudio MOB_AUDIO = add(SICHT, new MobAudio());
    public static final WeatherTime WEATHER_TIME = add(SICHT, new WeatherTime());
    public static final NametagPlus NAMETAG_PLUS = add(SICHT, new NametagPlus());
    public static final AutoReconnect AUTO_RECONNECT = add(HUD, new AutoReconnect());
    public static final ChatTabs CHAT_TABS = add(HUD, new ChatTabs());
    public static final BuildHelper BUILD_HELPER = add(BAUEN, new BuildHelper());
    public static final Clips CLIPS = add(SICHT, new Clips());
    public static final GraphicsModule GRAPHICS = add(SICHT, new GraphicsModule());
    public static final TwitchModule TWITCH = add(HUD, new TwitchModule());
    public static final Freelook FREELOOK = add(SICHT, new Freelook());
    public static final Freecam FREECAM = add(SICHT, new Freecam());
    public static final ToolsModule TOOLS = add(INVENTAR, new ToolsModule());
    public static final AutoTotem AUTO_TOTEM = add(KAMPF, new AutoTotem());
    public static final ArmorStatus ARMOR = add(HUD, new ArmorStatus(), ArmorStatus::pieces);
    public static final BetterF3 BETTER_F3 = add(HUD, new BetterF3(), BetterF3::items);
    public static final Keystrokes KEYSTROKES = add(HUD, new Keystrokes());
    public static final CpsCounter CPS = add(HUD, new CpsCounter());
    public static final PotionHud POTIONS = add(HUD, new PotionHud());
    public static final ToggleSprint TOGGLE_SPRINT = add(HUD, new ToggleSprint());
    public static final AutoClicker AUTO_CLICKER = add(KAMPF, new AutoClicker());
    public static final CustomCrosshair CUSTOM_CROSSHAIR = add(KAMPF, new CustomCrosshair());
    public static final Emotes EMOTES = add(COSMETIC, new Emotes());
    public static final SkinLayers3D SKIN_LAYERS_3D = add(SICHT, new SkinLayers3D());
    public static final SchematicModule SCHEMATICS = add(BAUEN, new SchematicModule());
    public static final VoiceModule VOICE = add(HUD, new VoiceModule());
    public static final Minimap MINIMAP = add(HUD, new Minimap());
    public static final CompassBar COMPASS = add(HUD, new CompassBar());
    public static final ItemCounter ITEM_COUNTER = add(HUD, new ItemCounter());
    public static final ComboReach COMBO = pvp(add(KAMPF, new ComboReach()));
    public static final AutoGG AUTO_GG = add(HUD, new AutoGG());
    public static final HudCleanup HUD_CLEAN = add(HUD, new HudCleanup());
    public static final Waypoints WAYPOINTS = add(BAUEN, new Waypoints());
    public static final ChatTweaks CHAT = add(HUD, new ChatTweaks());
    public static final ElytraSwapModule ELYTRA = add(INVENTAR, new ElytraSwapModule());

    // PvP hub and its members
    public static final PvpHub PVP = add(KAMPF, new PvpHub());
    /**
     * Members are declared after the hub, so they follow it in ALL. Wrapping them in pvp makes
     * isMember true for them and makes inHub(PVP, m) list them.
     */
    public static final ShieldStatus SHIELD_STATUS = pvp(add(KAMPF, new ShieldStatus()));
    public static final TotemPops TOTEM_POPS = pvp(add(KAMPF, new TotemPops()));
    public static final PvpTarget PVP_TARGET = pvp(add(KAMPF, new PvpTarget()));
    public static final EnemyArmor ENEMY_ARMOR = pvp(add(KAMPF, new EnemyArmor()));
    public static final LowShield LOW_SHIELD = pvp(add(KAMPF, new LowShield()));
    static {
        // Registered in a static block because no field keeps it. It is still a PvP member and is
        // reachable through pvpMembers and MODULES.
        pvp(add(KAMPF, new PvpProfile()));
    }
    /**
     * Not wrapped in pvp, so it sits among the KAMPF modules after the hub without being one of
     * its PvP members.
     */
    public static final KillCounter KILL_COUNTER = add(KAMPF, new KillCounter());
    static {
        // No field keeps these modules, so they are reached only through MODULES. Their position
        // here still sets their place in the list.
        add(KAMPF, new PearlTimer());
        add(KAMPF, new AttackRing());
        add(KAMPF, new ArmorWarn());
        add(KAMPF, new HitColor());
        add(KAMPF, new BowArrows());
        add(KAMPF, new CombatBot());
        add(KAMPF, new SafeAfk());
        add(KAMPF, new AutoRespawn());
    }

    public static final AutoTrade AUTO_TRADE = add(INVENTAR, new AutoTrade());
    public static final SmartEnchant SMART_ENCHANT = add(INVENTAR, new SmartEnchant());
    public static final ItemScale ITEM_SCALE = add(SICHT, new ItemScale());
    static {
        // Registered right after ITEM_SCALE, so it follows that module in the list.
        add(SICHT, new ItemScaleEditor());
    }
    public static final LyricsModule LYRICS = add(HUD, new LyricsModule());
    public static final ChatHelper CHAT_HELPER = add(HUD, new ChatHelper());
    public static final ChatMacros MACROS = add(HUD, new ChatMacros());
    public static final BlockUserModule BLOCK_USER = add(SICHT, new BlockUserModule());
    public static final WrappedStats WRAPPED = add(HUD, new WrappedStats());
    public static final SmartPlace SMART_PLACE = add(BAUEN, new SmartPlace());

    static {
        add(BAUEN, new AreaBot());
        add(BAUEN, new FarmBot());
        add(BAUEN, new FastPlace());
        add(BAUEN, new MeasureTape());
        add(BAUEN, new DigWarning());
        add(BAUEN, new WorldMemory());

        add(HUD, new ClockHud());
        add(HUD, new DayMoonHud());
        add(HUD, new MemoryHud());
        add(HUD, new PingHud());
        add(HUD, new SaturationHud());
        add(HUD, new SessionStats());
        add(HUD, new FpsGraph());
        add(HUD, new PerfMonitor());
        add(HUD, new HandDurability());
        add(HUD, new PortalCalc());
        add(HUD, new ReplayHud());
        add(SICHT, new ReplayModule());
        add(SICHT, new ScreenshotTools());

        add(SICHT, new FpsSaver());
        add(SICHT, new BlockOutline());
        add(SICHT, new ItemPhysics());
        add(SICHT, new CustomTextures());
        add(SICHT, new LiveBackground());
        add(SICHT, new ShaderKey());
        add(SICHT, new MobSpawn());
        add(SICHT, new SmartSound());

        add(HUD, new ConfirmLeave());
        add(HUD, new PingMarker());
        add(HUD, new LookupModule());
        add(COSMETIC, new IconModule());
    }

    /** The modules behind the PvP switch; the hub itself is not one of them. */
    public static List<Module> pvpMembers() {
        // Always the same unmodifiable view; callers cannot add to it, and its order is the order
        // of the pvp calls in the static initialisers.
        return PVP_MEMBERS;
    }

    /** True if the module sits behind a hub (PvP or a group); never true for a hub itself. */
    public static boolean isMember(Module m) {
        // Hubs are excluded before any lookup, so a hub that also appears in PVP_LIST or in some
        // group's members still gives false.
        if (m == PVP || m instanceof GroupHub) return false;
        if (PVP_LIST.contains(m)) return true;
        // Scans all registered modules for GroupHub instances and searches each one's member list,
        // returning at the first group that contains m. The cost grows with the number of modules
        // times the size of the group lists.
        for (Module h : ALL) if (h instanceof GroupHub g && g.members().contains(m)) return true;
        return false;
    }

    /** Whether the menu opened on {@code hub} lists {@code m}; the hub shows itself as its master switch. */
    public static boolean inHub(Module hub, Module m) {
        // Checked first so a hub always lists itself in its own menu, even when it appears in no
        // member list.
        if (m == hub) return true;
        // The PvP hub is answered from PVP_LIST alone.
        if (hub == PVP) return PVP_LIST.contains(m);
        // A module passed as hub that is neither PVP nor a GroupHub lists nothing but itself.
        return hub instanceof GroupHub g && g.members().contains(m);
    }
}
