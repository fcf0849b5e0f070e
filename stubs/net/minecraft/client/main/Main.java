// Stand-in for the game's launcher entry: the console host that plays Minecraft's and Forge's part for the mods on the class path.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import jsg.JsgBlocks;
import jsg.StargateAbstractBaseBE;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public class Main {
    private static PrintStream out = System.out;
    public final MinecraftServer server = new MinecraftServer();
    public final Minecraft minecraft;
    private final List<String> modIds = new ArrayList<>();
    private final List<BuildCreativeModeTabContentsEvent> tabs = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private int beams, particles, vertices, lifted;

    /**
     * Reads console lines from standard input until input ends or a line says quit, where
     * Minecraft's launcher entry parses launch options and opens the game window.
     */
    public static void main(String[] args) throws Exception {
        Main host = new Main(new File(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) if (!host.run(line)) break;
    }

    /** Starts the game: registries, the mods, the integrated server with its three levels, and the local player Dev. */
    public Main(File gameDirectory, PrintStream output) throws Exception {
        out = output;
        for (IForgeRegistry<?> r : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.SOUND_EVENTS, ForgeRegistries.BLOCK_ENTITY_TYPES)) r.entries().clear();
        Blocks.VANILLA.forEach((id, block) -> ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block));
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("minecraft", "chest"), BlockEntityType.CHEST);
        JsgBlocks.register();
        MinecraftForge.EVENT_BUS = new EventBus();
        loadMods();
        ServerLevel overworld = addLevel("overworld", -64, 320);
        addLevel("the_nether", 0, 256);
        addLevel("the_end", 0, 256);
        minecraft = new Minecraft(gameDirectory, server, new LanguageManager("en_us", modIds));
        ServerPlayer dev = join("Dev", 0, 64, 0, overworld);
        minecraft.f_91073_ = new ClientLevel(overworld);
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, dev.m_36316_());
        sync();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
    }

    public static void print(String line) { out.println(line); }

    public static void chat(ServerPlayer to, String text) {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        boolean local = me != null && me.m_20148_().equals(to.m_20148_());
        print((local ? "[chat] " : "[chat " + to.m_36316_().getName() + "] ") + text.replaceAll("§.", ""));
    }

    public static String coords(double x, double y, double z) { return number(x) + " " + number(y) + " " + number(z); }

    private static String number(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v).replaceAll("0+$", "");
    }

    // ---- Mod loading, as Forge does it ----

    private void loadMods() throws Exception {
        List<IEventBus> buses = new ArrayList<>();
        for (URL toml : Collections.list(Main.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            List<Class<?>> classes = classesBeside(toml);
            for (String id : modIdsOf(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8))) {
                Class<?> modClass = classes.stream().filter(c -> c.getAnnotation(Mod.class) != null && c.getAnnotation(Mod.class).value().equals(id))
                        .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + id + "\") class beside " + toml));
                IEventBus bus = new EventBus();
                // Subscribers join the buses before the mod's constructor runs, whereas Forge
                // injects them only after the mod instance is built.
                for (Class<?> c : classes) {
                    Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
                    if (s != null && s.modid().equals(id) && Arrays.asList(s.value()).contains(Dist.CLIENT))
                        (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(c);
                }
                FMLJavaModLoadingContext.set(bus);
                modClass.getConstructor().newInstance();
                modIds.add(id);
                buses.add(bus);
            }
        }
        // RegisterEvent goes out only for blocks, items and sound events, one registry at a time
        // to every mod bus; Forge posts it for every registry, block entity types among them.
        for (IForgeRegistry<?> registry : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.SOUND_EVENTS))
            for (IEventBus bus : buses) bus.post(new RegisterEvent(registry));
        for (var key : CreativeModeTabs.ALL) {
            BuildCreativeModeTabContentsEvent tab = new BuildCreativeModeTabContentsEvent(key);
            for (IEventBus bus : buses) bus.post(tab);
            tabs.add(tab);
        }
    }

    /** The mod ids of the [[mods]] tables. */
    private static List<String> modIdsOf(String toml) {
        List<String> ids = new ArrayList<>();
        String table = "";
        Pattern modId = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
        for (String line : toml.split("\\R")) {
            if (line.trim().startsWith("[")) table = line.trim();
            Matcher m = modId.matcher(line);
            if (table.equals("[[mods]]") && m.find()) ids.add(m.group(1));
        }
        return ids;
    }

    /** The classes of the directory or jar that holds this mods.toml. */
    private static List<Class<?>> classesBeside(URL toml) throws Exception {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Main.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError skipped) {
                // not loadable here: no part of a mod the host can start
            }
        }
        return classes;
    }

    // ---- The world ----

    private ServerLevel addLevel(String id, int minY, int maxY) {
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", id));
        ServerLevel level = new ServerLevel(server, key, minY, maxY);
        server.levels.put(key, level);
        return level;
    }

    private ServerPlayer join(String name, double x, double y, double z, ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), name));
        place(player, level, x, y, z);
        server.m_6846_().m_11314_().add(player);
        return player;
    }

    private void place(Entity entity, ServerLevel level, double x, double y, double z) {
        level.addFreshEntity(entity);
        entity.m_6021_(x, y, z);
        loadAround(entity);
    }

    private static void loadAround(Entity e) {
        BlockPos p = e.m_20183_();
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) e.m_9236_().m_6325_((p.m_123341_() >> 4) + dx, (p.m_123343_() >> 4) + dz);
    }

    /** The local player's server copy. */
    public ServerPlayer player() { return minecraft.serverPlayer(); }

    /** The client follows the local player, into another level too. */
    private void sync() {
        ServerPlayer me = player();
        if (minecraft.f_91073_ != null && minecraft.f_91073_.shown != me.m_9236_()) minecraft.f_91073_ = new ClientLevel(me.m_9236_());
        minecraft.f_91074_.setLevel(minecraft.f_91073_);
        minecraft.f_91074_.m_6021_(me.m_20185_(), me.m_20186_(), me.m_20189_());
    }

    private static boolean post(Event event) { return MinecraftForge.EVENT_BUS.post(event); }

    // ---- A game tick ----

    public void tick() {
        server.tickCount();
        // One clock for all levels, as the game's other dimensions read the overworld's time.
        server.levels.values().forEach(ServerLevel::tickTime);
        // Each level's START and END are posted back to back, whereas Minecraft ticks that level's
        // blocks and entities between them; no ServerTickEvent is posted here.
        for (ServerLevel level : List.copyOf(server.levels.values())) {
            post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) {
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            loadAround(p);
        }
        sync();
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        minecraft.runTasks();
        frame();
    }

    /** One frame of the world: the render stage, then each living entity near the player. */
    private void frame() {
        ClientLevel level = minecraft.f_91073_;
        if (level == null) return;
        particles += level.particles;
        level.particles = 0;
        LocalPlayer me = minecraft.f_91074_;
        PoseStack pose = new PoseStack();
        // The camera sits a fixed 1.62 above the player's feet, the standing eye height, even
        // while the player sneaks, where Minecraft uses the current eye height.
        post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose,
                new Camera(new Vec3(me.m_20185_(), me.m_20186_() + 1.62, me.m_20189_())), 0.0F));
        for (Entity e : List.copyOf(level.shown.entities())) {
            // Living entities past a fixed 64 blocks are skipped, unlike Minecraft, which culls by
            // render distance and the view frustum.
            if (!(e instanceof LivingEntity living) || e.m_20148_().equals(me.m_20148_()) || e.m_20280_(me) > 64 * 64) continue;
            // Post is sent even when a listener cancels Pre; Minecraft then draws nothing and
            // skips Post.
            post(new RenderLivingEvent.Pre<>(living, pose));
            if (!pose.clear()) lifted++;
            post(new RenderLivingEvent.Post<>(living, pose));
        }
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        beams += buffers.batches;
        vertices += buffers.vertices;
        buffers.batches = buffers.vertices = 0;
        if (!pose.clear()) throw new IllegalStateException("pose stack left unbalanced after a frame");
    }

    // ---- Console commands ----

    /** Runs one console line; false once the host should stop. */
    public boolean run(String line) {
        print("> " + line);
        String text = line.contains("#") ? line.substring(0, line.indexOf('#')).trim() : line.trim();
        if (text.isEmpty()) return true;
        String[] a = text.split("\\s+");
        try {
            switch (a[0]) {
                case "quit" -> { return false; }
                case "tick" -> ticks(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "hold" -> player().setItemInHand(InteractionHand.MAIN_HAND, a[1].equals("empty") ? ItemStack.EMPTY : new ItemStack(item(a[1])));
                case "sneak" -> player().setShiftKeyDown(a[1].equals("on"));
                case "use" -> { if (a.length == 1) useAir(); else useBlock(pos(a, 1)); }
                case "useentity" -> useEntity(a[1]);
                case "look" -> minecraft.f_91077_ = new BlockHitResult(pos(a, 1), Direction.valueOf(a[4].toUpperCase(Locale.ROOT)));
                case "tp" -> { player().m_8999_(level(a, 4), num(a[1]), num(a[2]), num(a[3]), 0, 0); loadAround(player()); sync(); }
                case "setblock" -> level(a, 5).m_7731_(pos(a, 1), block(a[4]).m_49966_(), 3);
                case "spawn" -> place(new Mob(a[1].contains(":") ? a[1] : "minecraft:" + a[1], a[2], UUID.randomUUID()), level(a, 6), num(a[3]), num(a[4]), num(a[5]));
                case "join" -> join(a[1], num(a[2]), num(a[3]), num(a[4]), level(a, 5));
                case "respawn" -> respawn();
                case "gate" -> JsgBlocks.buildGate(level(a, 4), pos(a, 1));
                case "dhd" -> JsgBlocks.placeDhd(level(a, 4), pos(a, 1));
                case "show" -> show(pos(a, 1), level(a, 4));
                case "entities" -> level(a, 1).entities().forEach(e -> print("[entity] " + e.m_7755_().getString() + " " + e.getTypeId() + " at "
                        + coords(e.m_20185_(), e.m_20186_(), e.m_20189_()) + (e instanceof Mob m ? " noai=" + m.m_21525_() : "")));
                case "creative" -> tabs.forEach(t -> print("[creative] " + t.getTabKey().m_135782_() + ":"
                        + String.join("", t.getEntries().stream().map(i -> " " + ForgeRegistries.ITEMS.getKey(i.asItem())).toList())));
                case "chat" -> chat(text.substring(4).trim());
                case "screen" -> showScreen();
                case "click" -> click(text.substring(5).trim());
                case "field" -> field(Integer.parseInt(a[1]), text.replaceFirst("^field\\s+\\S+\\s?", ""));
                case "lang" -> minecraft.m_91102_().setSelected(a[1]);
                default -> print("[host] unknown command: " + a[0]);
            }
        } catch (RuntimeException e) {
            print("[host] " + e);
        }
        return true;
    }

    private void ticks(int count) {
        beams = particles = vertices = lifted = 0;
        for (int i = 0; i < count; i++) tick();
        if (beams + particles + vertices + lifted > 0) print("[client] beams " + beams + ", particles " + particles + ", beam vertices " + vertices + ", lifted " + lifted);
    }

    private static double num(String s) { return Double.parseDouble(s); }
    private static BlockPos pos(String[] a, int i) { return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2])); }

    private ServerLevel level(String[] a, int i) {
        if (a.length <= i) return player().m_284548_();
        ResourceLocation id = ResourceLocation.m_135820_(a[i]);
        ServerLevel level = id == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (level == null) throw new IllegalArgumentException("no level " + a[i]);
        return level;
    }

    private static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
        if (item == null) throw new IllegalArgumentException("no item " + id);
        return item;
    }

    private static Block block(String id) {
        Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.m_135820_(id));
        if (block == null) throw new IllegalArgumentException("no block " + id);
        return block;
    }

    /** The event first; if nobody cancelled it, the block, then the held item. */
    private void useBlock(BlockPos pos) {
        ServerPlayer p = player();
        ServerLevel level = p.m_284548_();
        if (post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos))) return;
        BlockState state = level.m_8055_(pos);
        // The block gets the click even while the player sneaks with an item in hand, a case in
        // which Minecraft skips the block and goes to the item.
        if (state.m_60734_().m_6227_(state, level, pos, p, InteractionHand.MAIN_HAND, new BlockHitResult(pos, Direction.UP)).consumesAction()) return;
        Item held = p.m_21205_().getItem();
        if (held != null) held.m_6225_(new UseOnContext(level, p, pos));
    }

    private void useAir() {
        Item held = player().m_21205_().getItem();
        // No PlayerInteractEvent.RightClickItem is posted first, unlike Forge, which lets a
        // listener cancel the use before the item sees it.
        if (held != null) held.m_7203_(player().m_284548_(), player(), InteractionHand.MAIN_HAND);
    }

    private void useEntity(String name) {
        ServerPlayer p = player();
        Entity target = p.m_9236_().entities().stream().filter(e -> e.m_7755_().getString().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity named " + name + " here"));
        if (post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target))) return;
        Item held = p.m_21205_().getItem();
        // From the event the click goes straight to the held item, where Minecraft first offers it
        // to the entity's own interaction.
        if (held != null && target instanceof LivingEntity living) held.m_6880_(p.m_21205_(), p, living, InteractionHand.MAIN_HAND);
    }

    private void respawn() {
        ServerPlayer old = player();
        old.discard();
        server.m_6846_().m_11314_().remove(old);
        // The new player starts at 0 64 0 in the first level that server.levels yields, and no
        // PlayerRespawnEvent follows Clone, where Minecraft with Forge places it at its respawn
        // point and posts that event.
        ServerPlayer fresh = new ServerPlayer(server.levels.values().iterator().next(), old.m_36316_());
        place(fresh, fresh.m_284548_(), 0, 64, 0);
        server.m_6846_().m_11314_().add(fresh);
        post(new PlayerEvent.Clone(fresh, old));
        sync();
    }

    private void show(BlockPos pos, ServerLevel level) {
        BlockEntity be = level.m_7702_(pos);
        print("[show] " + ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_()) + " at " + pos.m_123344_() + " in " + level.m_46472_().m_135782_()
                + (be == null ? "" : " " + be.m_187480_()) + (be instanceof StargateAbstractBaseBE gate ? " network: " + gate.getStargatePos() : ""));
    }

    private void chat(String message) {
        if (!message.startsWith("/")) {
            print("[chat] <" + player().m_36316_().getName() + "> " + message);
            return;
        }
        try {
            clientCommands.execute(message.substring(1), new CommandSourceStack());
        } catch (IllegalArgumentException e) {
            print("[chat] " + e.getMessage());
        }
    }

    // ---- The open screen ----

    private List<GuiGraphics.Drawn> render() {
        Screen screen = minecraft.f_91080_;
        if (screen == null) throw new IllegalStateException("no screen is open");
        GuiGraphics g = new GuiGraphics();
        screen.m_88315_(g, -1, -1, 0.0F);
        if (!g.m_280168_().clear()) throw new IllegalStateException("GUI pose stack left unbalanced after a frame");
        return g.drawn;
    }

    private void showScreen() {
        List<GuiGraphics.Drawn> drawn = render();
        print("[screen] " + minecraft.f_91080_.getTitle().getString());
        int field = 0;
        for (GuiGraphics.Drawn d : drawn) {
            String at = " at " + Math.round(d.x()) + "," + Math.round(d.y());
            print(d.field() == null ? "  \"" + d.text() + "\"" + at : "  field " + ++field + at + " \"" + d.text() + "\"");
        }
    }

    private void click(String wanted) {
        GuiGraphics.Drawn d = render().stream().filter(t -> t.field() == null && t.text().toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT)))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no text containing \"" + wanted + "\" on the screen"));
        clickAt(d);
    }

    private void clickAt(GuiGraphics.Drawn d) {
        double x = d.x() + d.width() / 2, y = d.y() + d.height() / 2;
        if (!minecraft.f_91080_.m_6375_(x, y, 0)) print("[host] nothing took the click at " + Math.round(x) + "," + Math.round(y));
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_6348_(x, y, 0);
    }

    private void field(int number, String value) {
        List<GuiGraphics.Drawn> fields = render().stream().filter(d -> d.field() != null).toList();
        if (number < 1 || number > fields.size()) throw new IllegalArgumentException("no field " + number);
        GuiGraphics.Drawn d = fields.get(number - 1);
        clickAt(d);
        Screen screen = minecraft.f_91080_;
        if (screen == null || screen.getFocused() != d.field()) throw new IllegalStateException("field " + number + " did not take the focus");
        d.field().m_94144_("");
        for (char c : value.toCharArray()) screen.charTyped(c);
    }
}
