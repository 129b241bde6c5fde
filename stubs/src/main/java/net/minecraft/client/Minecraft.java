// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * The client: options, the world when joined, the GUI, and the renderers. Ticks run the queued
 * tasks, age the particles and fire END_CLIENT_TICK; frames go through {@link GameRenderer}.
 */
public class Minecraft {

    private static Minecraft instance;

    public final Options options;
    public final Gui gui;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public ClientLevel level;
    public Player player;

    private final Window window = new Window(1280, 720, 2);
    private final RenderTarget mainRenderTarget = new RenderTarget(1280, 720);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ShaderManager shaderManager = new ShaderManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    private boolean singleplayer;

    /** The game's FPS counter: the frames of the last whole second. */
    private int fps;
    private int framesThisSecond;
    private long secondStart = System.nanoTime();

    private Minecraft() {
        instance = this;
        options = new Options(FabricLoader.getInstance().getGameDir());
        gui = new Gui(this);
        gameRenderer = new GameRenderer(this);
        levelRenderer = new LevelRenderer(this);
    }

    /** The client; made on first use. */
    public static synchronized Minecraft getInstance() {
        if (instance == null) new Minecraft();
        return instance;
    }

    public Window getWindow() { return window; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public SoundManager getSoundManager() { return soundManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public ShaderManager getShaderManager() { return shaderManager; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public WeatherEffectRenderer getWeatherEffectRenderer() { return weatherEffectRenderer; }

    public ClientPacketListener getConnection() { return connection; }

    public boolean hasSingleplayerServer() { return singleplayer && level != null; }

    public Player getCameraEntity() { return player; }

    /** The stand-in's window always has focus. */
    public boolean isWindowActive() { return true; }

    /** In singleplayer, an open screen that pauses the game pauses it. */
    public boolean isPaused() {
        return hasSingleplayerServer() && gui.screen() != null && gui.screen().isPauseScreen();
    }

    public int getFps() { return fps; }

    /** Runs the task on the client thread at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: queued tasks, particles, then END_CLIENT_TICK. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        particleEngine.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: the world and the GUI are drawn, and the frame is counted. */
    public void frame() {
        gameRenderer.render(DeltaTracker.ONE, true);
        framesThisSecond++;
        long now = System.nanoTime();
        if (now - secondStart >= 1_000_000_000L) {
            fps = framesThisSecond;
            framesThisSecond = 0;
            secondStart = now;
        }
    }

    /** Joins a new world with the local player at (0, 64, 0). */
    public void join(boolean singleplayer) {
        if (level != null) leave();
        this.singleplayer = singleplayer;
        level = new ClientLevel();
        player = EntityType.PLAYER.create();
        player.setPos(0, 64, 0);
        level.addEntity(player);
        connection = new ClientPacketListener();
        gui.setScreen(null);
    }

    /** Leaves the world; fires DISCONNECT. */
    public void leave() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        connection = null;
        level = null;
        player = null;
        particleEngine.clear();
    }

    /** The game is closing: fires CLIENT_STOPPING. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }
}
