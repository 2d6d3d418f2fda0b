// Stand-in for the host (Minecraft 1.20.1 / Forge 47), not the real one: the launcher.
// It does what Forge and the game do around the mod, and no more: loads the mod, starts the client side and a
// server with the mod's dimensions, logs in one operator player, then plays the actions read from standard input.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.HostLoader;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

public final class Launcher {
    private static final int GLFW_PRESS = 1;
    private static final int GLFW_RELEASE = 0;
    private static final int MOD_SHIFT = 1;
    private static final int MOD_CONTROL = 2;
    private static Launcher instance;

    private final PrintStream out;
    private final List<String> printed = new ArrayList<>();
    private final MinecraftServer server;
    private final Minecraft client = Minecraft.m_91087_();
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final Map<String, LocalPlayer> localPlayers = new LinkedHashMap<>();
    private final Map<ResourceKey<Level>, ClientLevel> clientLevels = new LinkedHashMap<>();
    private ServerPlayer current;
    private final Map<Entity, Entity> mirrored = new LinkedHashMap<>();

    private Launcher(PrintStream out) {
        this.out = out;
        // Lines sent to a player are printed with the player's name in brackets rather than shown
        // on a chat screen.
        ServerPlayer.MESSAGE_LISTENER = (player, line) -> print("[" + player.m_36316_().getName() + "] " + line);
        Minecraft.screenListener = screen -> print(screen == null ? "screen closed" : "screen opened: " + screen.getClass().getSimpleName());
        HostLoader.loadMod("org.miriro.mod");
        startClient();
        server = new MinecraftServer(modDimensions());
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands().getDispatcher()));
        // Packets and menus reach the client only for the player being followed; the other
        // logged-in players have no client of their own here.
        SimpleChannel.serverPlayerForClient = local -> current;
        PacketDistributor.isLocalClient = player -> player == current;
        login("Dev", true);
    }

    /** Starts the mod (once per process) and returns the running game, printing to the given stream. */
    public static synchronized Launcher start(PrintStream out) {
        if (instance == null) {
            instance = new Launcher(out);
        }
        return instance;
    }

    public static void main(String[] args) throws IOException {
        Launcher launcher = start(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.trim().equals("quit")) {
                break;
            }
            launcher.run(line.trim());
        }
        System.exit(0);
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return current;
    }

    public ServerPlayer player(String name) {
        return players.get(name);
    }

    /** Plays one action of the current player and returns what was printed meanwhile. */
    public List<String> run(String line) {
        int from = printed.size();
        try {
            act(line.split(" "), line);
            // Unlike the game, where a dead player waits for the death screen's button, each
            // action respawns every dead player at once.
            respawnTheDead();
            pump();
        } catch (RuntimeException e) {
            print("error: " + e);
        }
        return new ArrayList<>(printed.subList(from, printed.size()));
    }

    private void act(String[] words, String line) {
        switch (words[0]) {
            case "give" -> give(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
            case "use" -> use();
            case "useon" -> useOn(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
            case "entities" -> listEntities();
            // This calls the entity's interact directly, without the Forge entity-interact event
            // or the held item's fallback that the game's player interaction adds.
            case "interact" -> print("interact: " + entity(words[1]).m_6096_(current, InteractionHand.MAIN_HAND));
            case "attack" -> attack(entity(words[1]));
            case "key" -> key(words);
            case "mouse" -> mouse(words);
            case "look" -> look();
            case "click" -> click(Integer.parseInt(words[1]));
            case "type" -> type(Integer.parseInt(words[1]), line.split(" ", 3).length > 2 ? line.split(" ", 3)[2] : "");
            case "close" -> {
                if (client.f_91080_ != null) client.f_91080_.m_7379_();
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "join" -> login(words[1], false);
            case "as" -> switchTo(words[1]);
            default -> {
                if (line.startsWith("/")) {
                    server.runCommand(current, line.substring(1));
                } else {
                    print("unknown action: " + line);
                }
            }
        }
    }

    // ---- start

    private void startClient() {
        HostLoader.ClientSetup setup = HostLoader.fireClientSetup();
        setup.reloadListeners().getListeners().forEach(listener -> listener.m_6213_(new ClasspathResourceManager()));
        setup.layers().getLayers().forEach(EntityModelSet::register);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(client.m_91290_(), new EntityModelSet(), new ItemInHandRenderer());
        for (Map.Entry<net.minecraft.world.entity.EntityType<?>, EntityRendererProvider<?>> entry : setup.renderers().getRenderers().entrySet()) {
            client.m_91290_().register(entry.getKey(), entry.getValue().create(context));
        }
        Map<String, EntityRenderer<? extends Player>> skins = new LinkedHashMap<>();
        skins.put("default", new PlayerRenderer(context, false));
        skins.put("slim", new PlayerRenderer(context, true));
        FMLJavaModLoadingContext.get().getModEventBus().post(new EntityRenderersEvent.AddLayers(skins, new EntityModelSet()));
        client.m_91290_().setPlayerRenderer(skins.get("default"));
    }

    /** The overworld is always there; every data/<ns>/dimension/<name>.json on the class path adds a level. */
    private static List<ResourceKey<Level>> modDimensions() {
        TreeSet<String> ids = new TreeSet<>();
        try {
            for (URL root : Collections.list(Launcher.class.getClassLoader().getResources("data"))) {
                if (root.getProtocol().equals("file")) {
                    Path data = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(data)) {
                        files.map(p -> data.relativize(p).toString().replace('\\', '/')).forEach(p -> addDimension(ids, p));
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    Collections.list(jar.entries()).forEach(e -> {
                        if (e.getName().startsWith("data/")) addDimension(ids, e.getName().substring(5));
                    });
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the dimension data", e);
        }
        List<ResourceKey<Level>> keys = new ArrayList<>();
        for (String id : ids) {
            keys.add(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
        }
        return keys;
    }

    private static void addDimension(TreeSet<String> ids, String path) {
        String[] parts = path.split("/");
        // Only files directly in a namespace's dimension folder count; the game also reads
        // subfolders, which give ids with a slash in their path.
        if (parts.length == 3 && parts[1].equals("dimension") && parts[2].endsWith(".json")) {
            ids.add(parts[0] + ":" + parts[2].substring(0, parts[2].length() - 5));
        }
    }

    /** A player joins (an operator or not) and the client follows it, as `join` does for a non-operator. */
    public ServerPlayer login(String name, boolean op) {
        ServerPlayer player = server.addPlayer(name, op);
        players.put(name, player);
        switchTo(name);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(client.f_91074_));
        pump();
        return player;
    }

    /** A player who died respawns, as the death screen's button does: a fresh player, PlayerEvent.Clone fired. */
    private void respawnTheDead() {
        for (Map.Entry<String, ServerPlayer> entry : players.entrySet()) {
            ServerPlayer old = entry.getValue();
            if (old.m_21223_() > 0.0F || old.m_213877_()) continue;
            ServerPlayer fresh = server.respawn(old);
            entry.setValue(fresh);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
            print("[" + entry.getKey() + "] respawned");
            if (current == old) switchTo(entry.getKey());
        }
    }

    /** The client follows the named player: its actions, packets and screens are this player's from now on. */
    public void switchTo(String name) {
        ServerPlayer player = players.get(name);
        if (player == null) {
            print("no such player: " + name);
            return;
        }
        if (client.f_91080_ != null) client.m_91152_(null);
        current = player;
        localPlayers.computeIfAbsent(name, n -> new LocalPlayer(clientLevel(player.m_9236_().m_46472_()), new GameProfile(player.m_20148_(), n)));
        followServerPlayer();
    }

    // ---- actions

    private void give(String id, int count) {
        ResourceLocation key = new ResourceLocation(id.contains(":") ? id : "naruto_shinobi_nations:" + id);
        Item item = ForgeRegistries.ITEMS.getValue(key);
        if (item == null) {
            print("no such item: " + id);
            return;
        }
        // The stack replaces whatever is in the main hand; there is no inventory slot search like
        // the game's give command does.
        current.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        print("holding " + count + " " + key);
    }

    private void use() {
        ItemStack stack = current.m_21205_();
        if (current.m_36335_().m_41519_(stack.m_41720_())) {
            print("use: on cooldown");
            return;
        }
        // Item.use is called directly, so the Forge right-click-item event that the game's server
        // posts first is not fired here.
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(current.m_9236_(), current, InteractionHand.MAIN_HAND);
        current.m_21008_(InteractionHand.MAIN_HAND, result.m_19095_());
        print("use: " + result.m_19089_());
    }

    private void useOn(BlockPos pos) {
        ItemStack stack = current.m_21205_();
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        // Only the item's useOn runs: the block's own use and the Forge right-click-block event,
        // which the game tries first, are skipped.
        print("useon: " + stack.m_41720_().m_6225_(new UseOnContext(current, InteractionHand.MAIN_HAND, hit)));
    }

    private void listEntities() {
        AABB around = current.m_20191_().m_82400_(32.0D);
        for (Entity entity : current.m_9236_().m_6443_(Entity.class, around, e -> e != current)) {
            print(entity.m_19879_() + " " + BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()) + " \"" + entity.m_5446_().getString()
                    + "\" at " + Math.round(entity.m_20185_()) + " " + Math.round(entity.m_20186_()) + " " + Math.round(entity.m_20189_()));
        }
    }

    private Entity entity(String id) {
        Entity entity = current.m_9236_().m_6815_(Integer.parseInt(id));
        if (entity == null) throw new IllegalArgumentException("no entity " + id);
        return entity;
    }

    private void attack(Entity target) {
        // Player.m_5706_ posts AttackEntityEvent itself (a cancelled attack does nothing)
        current.m_5706_(target);
    }

    /** key <mapping or key name> [shift] [ctrl] [hold]: a press as the client reads it, then a client tick. */
    private void key(String[] words) {
        boolean shift = List.of(words).contains("shift");
        boolean ctrl = List.of(words).contains("ctrl");
        boolean hold = List.of(words).contains("hold");
        KeyMapping mapping = mapping(words[1]);
        InputConstants.Key key = mapping != null ? mapping.getKey() : new InputConstants.Key(InputConstants.Type.KEYSYM, InputConstants.keyCode(words[1]));
        int modifiers = (shift ? MOD_SHIFT : 0) | (ctrl ? MOD_CONTROL : 0);
        holdModifiers(shift, ctrl);
        // The game sets sneaking from the held key each tick; here the server player's sneak flag
        // is set directly and cleared on release.
        current.m_20260_(shift || words[1].equalsIgnoreCase("shift")); // shift is the sneak key; the server player sneaks
        KeyMapping.click(key, hold);
        InputConstants.setHeld(key.getValue(), true);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, GLFW_PRESS, modifiers));
        // A press lasts exactly one client tick, with no server tick between the press and the
        // release.
        clientTick();
        if (!hold) {
            InputConstants.setHeld(key.getValue(), false);
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, GLFW_RELEASE, modifiers));
            holdModifiers(false, false);
            current.m_20260_(false);
        }
    }

    private static KeyMapping mapping(String name) {
        for (KeyMapping mapping : KeyMapping.all()) {
            if (mapping.getName().equals(name) || mapping.getName().endsWith("." + name)) return mapping;
        }
        return null;
    }

    private static void holdModifiers(boolean shift, boolean ctrl) {
        InputConstants.setHeld(InputConstants.keyCode("shift"), shift);
        InputConstants.setHeld(InputConstants.keyCode("ctrl"), ctrl);
    }

    /** mouse <left|right|middle|4|5> [press|release]: without a word, a press and then a release. */
    private void mouse(String[] words) {
        int button = switch (words[1].toLowerCase(Locale.ROOT)) {
            case "left" -> 0;
            case "right" -> 1;
            case "middle" -> 2;
            default -> Integer.parseInt(words[1]) - 1;
        };
        boolean press = words.length < 3 || words[2].equals("press");
        boolean release = words.length < 3 || words[2].equals("release");
        followServerPlayer();
        // a press the mod does not cancel goes on to the key mappings bound to that mouse button
        if (press && !MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, GLFW_PRESS, 0))) {
            KeyMapping.click(new InputConstants.Key(InputConstants.Type.MOUSE, button), false);
        }
        if (release) MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, GLFW_RELEASE, 0));
        // letting go of the use button releases an item being used (a drawn bow)
        if (release && button == 1 && current.m_6117_()) current.m_21253_();
        clientTick();
    }

    /** One frame: the camera angles, the HUD overlays and the open screen, printing the texts drawn, the widgets
     *  numbered, and the camera angles when the mod turned them away from the player's view. */
    private void look() {
        float yaw = client.f_91074_.m_146908_(), pitch = client.f_91074_.m_146909_();
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(new Camera(), 0.0D, yaw, pitch, 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        GuiGraphics graphics = new GuiGraphics();
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            RenderGuiOverlayEvent.Pre pre = new RenderGuiOverlayEvent.Pre(client.m_91268_(), graphics, 0.0F, overlay.type());
            if (!MinecraftForge.EVENT_BUS.post(pre)) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(client.m_91268_(), graphics, 0.0F, overlay.type()));
            }
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(client.m_91268_(), graphics, 0.0F));
        Screen screen = client.f_91080_;
        if (screen != null) {
            screen.m_88315_(graphics, 0, 0, 0.0F);
        }
        print("frame: " + String.join(" | ", graphics.texts()));
        if (angles.getYaw() != yaw || angles.getPitch() != pitch || angles.getRoll() != 0.0F) {
            print(String.format(java.util.Locale.ROOT, "camera: yaw %.1f pitch %.1f roll %.1f", angles.getYaw(), angles.getPitch(), angles.getRoll()));
        }
        if (screen != null) {
            List<AbstractWidget> widgets = screen.children();
            for (int i = 0; i < widgets.size(); i++) {
                print("  [" + i + "] " + widgets.get(i).describe());
            }
        }
    }

    private void click(int index) {
        AbstractWidget widget = widget(index);
        if (widget instanceof Button button) {
            button.m_5691_();
        } else {
            print("not a button: " + widget.describe());
        }
    }

    private void type(int index, String text) {
        if (widget(index) instanceof EditBox box) {
            box.m_94144_(text);
        } else {
            print("not a text box: " + index);
        }
    }

    private AbstractWidget widget(int index) {
        if (client.f_91080_ == null) throw new IllegalStateException("no screen is open");
        return client.f_91080_.children().get(index);
    }

    // ---- time

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Server and client ticks alternate on one thread, one after the other, where the game
            // runs them side by side.
            server.tickOnce();
            clientTick();
        }
    }

    private void clientTick() {
        followServerPlayer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (client.f_91080_ != null) client.f_91080_.m_86600_();
        NetworkEvent.runClientWork();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        pump();
    }

    /** Runs the queued packet work of both sides until none is left. */
    private void pump() {
        // At most 16 rounds run: work still queued after that waits for the next tick or action,
        // so handlers that keep queueing more cannot loop forever.
        for (int i = 0; i < 16 && NetworkEvent.runServerWork() + NetworkEvent.runClientWork() > 0; i++) {
            followServerPlayer();
        }
    }

    /** The client's player and level follow the current server player (position, rotation, dimension, time). */
    private void followServerPlayer() {
        // The client's player and level are copied straight from the server objects each time,
        // instead of arriving in packets.
        LocalPlayer local = localPlayers.get(current.m_36316_().getName());
        ClientLevel level = clientLevel(current.m_9236_().m_46472_());
        if (local.m_9236_() != level) {
            local = new LocalPlayer(level, local.m_36316_());
            localPlayers.put(current.m_36316_().getName(), local);
        }
        local.setId(current.m_19879_());
        if (client.f_91074_ != local) {
            level.m_7967_(local);
            client.f_91074_ = local;
            client.f_91073_ = level;
        }
        if (client.f_91072_ == null) client.f_91072_ = new MultiPlayerGameMode();
        GameType mode = current.f_8941_.m_9290_();
        client.f_91072_.setCanHurtPlayer(mode == GameType.SURVIVAL || mode == GameType.ADVENTURE);
        level.setGameTime(current.m_9236_().m_46467_());
        local.permissionLevel = current.permissionLevel();
        local.m_7678_(current.m_20185_(), current.m_20186_(), current.m_20189_(), current.m_146908_(), current.m_146909_());
        local.m_20256_(current.m_20184_());
        local.m_21051_(Attributes.f_22276_).m_22100_(current.m_21233_());
        local.m_21153_(current.m_21223_());
        mirrorServerEntities(level, local);
    }

    /** The client level shows the server's entities near the player (made by type, same id, loaded once from their
     *  saved data, then following their position and synched data); the local player rides the copy of its server vehicle, holds its
     *  items, and its movement input follows the movement keys. */
    private void mirrorServerEntities(ClientLevel level, LocalPlayer local) {
        Map<Entity, Entity> seen = new LinkedHashMap<>();
        // Entities within 64 blocks of the player are shown, whatever the tracking range their
        // type has in the game.
        for (Entity entity : current.m_9236_().m_6443_(Entity.class, current.m_20191_().m_82400_(64.0D), e -> !(e instanceof Player))) {
            Entity copy = mirrored.get(entity);
            try {
                if (copy == null || copy.m_9236_() != level) {
                    copy = entity.m_6095_().m_20615_(level);
                    if (copy == null) continue;
                    copy.setId(entity.m_19879_());
                    // A new copy is filled from the server entity's saved data rather than from a
                    // spawn packet; later updates carry only position, rotation and synched data.
                    copy.m_20258_(entity.m_20240_(new CompoundTag()));
                }
                copy.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
                entity.f_19804_.sendTo(copy.f_19804_);
                level.m_7967_(copy);
                seen.put(entity, copy);
            } catch (RuntimeException e) {
                // an entity the client cannot show is left out
            }
        }
        mirrored.forEach((entity, copy) -> {
            // Copies whose server entity left the range or was removed are discarded on the
            // client.
            if (!seen.containsKey(entity)) copy.m_146870_();
        });
        mirrored.clear();
        mirrored.putAll(seen);
        Entity vehicle = current.m_20202_() == null ? null : mirrored.get(current.m_20202_());
        if (vehicle == null) local.m_8127_();
        else if (local.m_20202_() != vehicle) local.m_7998_(vehicle, true);
        for (InteractionHand hand : InteractionHand.values()) local.m_21008_(hand, current.m_21120_(hand));
        local.f_108618_.f_108566_ = (client.f_91066_.f_92086_.m_90857_() ? 1.0F : 0.0F) - (client.f_91066_.f_92088_.m_90857_() ? 1.0F : 0.0F);
        local.f_108618_.f_108567_ = (client.f_91066_.f_92085_.m_90857_() ? 1.0F : 0.0F) - (client.f_91066_.f_92087_.m_90857_() ? 1.0F : 0.0F);
    }

    private ClientLevel clientLevel(ResourceKey<Level> dimension) {
        return clientLevels.computeIfAbsent(dimension, key -> {
            ClientLevel level = new ClientLevel(key);
            // The client level reads its blocks from the matching server level instead of from
            // chunk packets.
            level.blockSource = server.m_129880_(key);
            return level;
        });
    }

    private void print(String line) {
        printed.add(line);
        out.println(line);
    }
}
