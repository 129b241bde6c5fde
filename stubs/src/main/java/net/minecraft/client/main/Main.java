// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.FrameStats;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * The stand-in game: frames run continuously and ticks 20 times a second on the main thread;
 * standard input gives one console command a line (see the README), each run between two frames.
 * End of input quits.
 */
public final class Main {

    private static final ConcurrentLinkedQueue<Runnable> CONSOLE = new ConcurrentLinkedQueue<>();
    private static final Random RANDOM = new Random(1);
    private static volatile boolean running = true;
    private static CommandDispatcher<FabricClientCommandSource> commands;
    private static float yaw;
    private static float pitch;
    private static float turnPerSecond;

    private Main() {}

    /**
     * args is ignored here, unlike the game's Main, which parses launch options from it before
     * starting the client.
     */
    public static void main(String[] args) {
        Minecraft mc = Minecraft.getInstance();
        commands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new net.minecraft.commands.CommandBuildContext() {});
        Thread console = new Thread(Main::readConsole, "Console");
        console.setDaemon(true);
        console.start();

        long nextTick = System.nanoTime();
        long lastFrame = nextTick;
        while (running) {
            Runnable command;
            while ((command = CONSOLE.poll()) != null) command.run();
            long now = System.nanoTime();
            // A stall of more than a second is not caught up.
            if (now - nextTick > 1_000_000_000L) nextTick = now;
            // After a stall, up to about 20 ticks run here before the next frame, while the game
            // runs at most 10 ticks a frame.
            while (now >= nextTick) {
                mc.tick();
                nextTick += 50_000_000L;
            }
            // The camera turns smoothly, a little every frame.
            yaw += turnPerSecond * (now - lastFrame) / 1e9f;
            lastFrame = now;
            mc.gameRenderer.setCamera(yaw, pitch);
            mc.frame();
        }
        mc.stop();
        System.out.println("Stopping!");
        System.exit(0);
    }

    private static void readConsole() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while (running && (line = in.readLine()) != null) {
                int hash = line.indexOf('#');
                String cmd = (hash >= 0 ? line.substring(0, hash) : line).trim();
                if (cmd.isEmpty()) continue;
                System.out.println("> " + cmd);
                if (cmd.startsWith("wait ")) {
                    Thread.sleep((long) (Double.parseDouble(cmd.substring(5).trim()) * 1000));
                    continue;
                }
                CompletableFuture<Void> done = new CompletableFuture<>();
                CONSOLE.add(() -> {
                    try {
                        run(cmd);
                    } catch (RuntimeException e) {
                        System.out.println("Error: " + e);
                    }
                    done.complete(null);
                });
                done.join();
                if (cmd.equals("quit")) return;
            }
        } catch (Exception e) {
            System.out.println("Console failed: " + e);
        }
        running = false;
    }

    private static void run(String line) {
        Minecraft mc = Minecraft.getInstance();
        if (line.startsWith("/")) {
            try {
                commands.execute(line.substring(1), () -> mc);
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            }
            return;
        }
        String[] a = line.split("\\s+");
        Screen screen = mc.gui.screen();
        switch (a[0]) {
            case "join" -> mc.join(a.length < 2 || !a[1].equals("server"));
            case "leave" -> mc.leave();
            case "quit" -> running = false;
            case "spawn" -> spawn(mc, a);
            case "blockentity" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                BlockEntity be = switch (a[1]) {
                    case "sign" -> new SignBlockEntity(pos);
                    case "beacon" -> new BeaconBlockEntity(pos);
                    case "chest" -> new ChestBlockEntity(pos);
                    default -> throw new IllegalArgumentException("Unknown block entity " + a[1]);
                };
                inWorld(mc).addBlockEntity(be);
            }
            case "rain" -> inWorld(mc).setRaining(a[1].equals("on"));
            case "particles" -> {
                SimpleParticleType type = ParticleTypes.byName(a[1]);
                if (type == null) throw new IllegalArgumentException("Unknown particle " + a[1]);
                mc.particleEngine.spawn(type, Integer.parseInt(a[2]), mc.options.particles().get());
            }
            case "look" -> {
                yaw = Float.parseFloat(a[1]);
                pitch = Float.parseFloat(a[2]);
            }
            case "turn" -> turnPerSecond = Float.parseFloat(a[1]);
            case "option" -> {
                if (!mc.options.set(a[1], a[2])) System.out.println("Unknown option " + a[1]);
            }
            case "status" -> status(mc);
            case "key" -> {
                int code = Integer.parseInt(a[1]);
                if (screen != null) screen.keyPressed(new KeyEvent(code, 0, 0));
                else KeyMapping.click(code);
            }
            case "type" -> {
                if (screen == null) return;
                String text = line.substring(line.indexOf(' ') + 1);
                text.codePoints().forEach(cp -> screen.charTyped(new CharacterEvent(cp, 0)));
            }
            case "click" -> {
                int x = Integer.parseInt(a[1]);
                int y = Integer.parseInt(a[2]);
                mc.gameRenderer.setMouse(x, y);
                if (screen != null) screen.mouseClicked(new MouseButtonEvent(x, y, a.length > 3 ? Integer.parseInt(a[3]) : 0), false);
            }
            case "move" -> mc.gameRenderer.setMouse(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            case "release" -> {
                Screen at = pointTo(mc, a);
                if (at != null) at.mouseReleased(new MouseButtonEvent(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0));
            }
            case "scroll" -> {
                Screen at = pointTo(mc, a);
                if (at != null) at.mouseScrolled(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0, Double.parseDouble(a[3]));
            }
            case "modmenu" -> {
                ModsScreen mods = new ModsScreen(screen);
                mc.gui.setScreen(mods);
                if (!mods.openConfig()) System.out.println("No mod offers a config screen");
            }
            case "clipboard" -> {
                if (a.length > 1) mc.keyboardHandler.setClipboard(line.substring(line.indexOf(' ') + 1));
                else System.out.println("Clipboard: " + mc.keyboardHandler.getClipboard());
            }
            case "screenshot" -> mc.gameRenderer.requestScreenshot(Path.of(a[1]));
            default -> System.out.println("Unknown console command: " + a[0]);
        }
    }

    /** Moves the pointer to {@code a[1], a[2]} and draws a frame that sees it there; the open screen after it. */
    private static Screen pointTo(Minecraft mc, String[] a) {
        mc.gameRenderer.setMouse(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
        mc.frame();
        return mc.gui.screen();
    }

    private static net.minecraft.client.multiplayer.ClientLevel inWorld(Minecraft mc) {
        if (mc.level == null) throw new IllegalStateException("Not in a world: join first");
        return mc.level;
    }

    /** {@code spawn <kind> <count> <x> <y> <z> [spread]}: placed at random within the spread on x and z. */
    private static void spawn(Minecraft mc, String[] a) {
        EntityType<?> type = EntityType.byName(a[1]);
        if (type == null) throw new IllegalArgumentException("Unknown entity kind " + a[1]);
        int count = Integer.parseInt(a[2]);
        double x = Double.parseDouble(a[3]);
        double y = Double.parseDouble(a[4]);
        double z = Double.parseDouble(a[5]);
        double spread = a.length > 6 ? Double.parseDouble(a[6]) : 2;
        for (int i = 0; i < count; i++) {
            Entity e = type.create();
            e.setPos(x + (RANDOM.nextDouble() * 2 - 1) * spread, y, z + (RANDOM.nextDouble() * 2 - 1) * spread);
            inWorld(mc).addEntity(e);
        }
    }

    private static void status(Minecraft mc) {
        FrameStats s = mc.levelRenderer.stats();
        String options = mc.options.all().stream().map(o -> o.key() + "=" + o)
                .collect(Collectors.joining(" "));
        Screen screen = mc.gui.screen();
        System.out.println(String.format(Locale.ROOT, "fps %d | %s", mc.getFps(), options));
        System.out.println(String.format(Locale.ROOT,
                "entities drawn %d hidden %d | name tags %d | block entities %d | particles %d | weather %s | screen %s",
                s.entitiesDrawn, s.entitiesHidden, s.nameTags, s.blockEntities, mc.particleEngine.count(),
                s.weather ? "drawn" : "not drawn", screen == null ? "none" : screen.getClass().getSimpleName()));
        System.out.println("post effects run: " + mc.getShaderManager().ran().stream()
                .map(c -> c.id() + c.uniforms().entrySet().stream()
                        .map(u -> " " + u.getKey() + " " + java.util.Arrays.toString(u.getValue()))
                        .collect(Collectors.joining()))
                .collect(Collectors.joining(", ")));
        System.out.println("hud: " + String.join(" | ", mc.gameRenderer.hudText()));
        if (screen != null) System.out.println("screen: " + String.join(" | ", mc.gameRenderer.screenText()));
    }
}
