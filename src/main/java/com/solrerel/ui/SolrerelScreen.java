package com.solrerel.ui;

import com.solrerel.config.ConfigManager;
import com.solrerel.ui.gui.Gfx;
import com.solrerel.ui.gui.Host;
import com.solrerel.ui.gui.Ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The Solrerel panel. This class is only the adapter between the vanilla screen and the
 * {@link Ui} model it hosts: it forwards rendering and input to the model. The one thing vanilla
 * lends us is {@code EditBox} as a text-entry primitive, wrapped in {@link TextInput} so the model
 * never sees a widget.
 */
public class SolrerelScreen extends Screen implements Host {

    /** The mod version for the footer, read from the loaded mod with a fallback. */
    private static final String VERSION = FabricLoader.getInstance()
            .getModContainer("solrerel")
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse("1.0.4");

    private final Screen parent;
    /**
     * Kept so a rerun of init() after a resize can register the same boxes again without
     * rebuilding them.
     */
    private final List<EditBoxInput> inputs = new ArrayList<>();
    /** Navigation requested before init(); applied once Ui exists. */
    private final List<Consumer<Ui>> pending = new ArrayList<>();
    private Ui ui;

    public SolrerelScreen(Screen parent) {
        super(Component.literal("Solrerel"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The model is built once per screen instance; init() reruns on resize, where only the
        // EditBoxes need to be registered again as widgets.
        if (ui == null) {
            ui = new Ui(this);
            // Queued actions run in request order once the model exists, then are dropped so they
            // cannot run twice.
            pending.forEach(a -> a.accept(ui));
            pending.clear();
        } else {
            for (EditBoxInput input : inputs) addRenderableWidget(input.box);
        }
    }

    /** Runs an action on the model now, or queues it until init() has built the model. */
    private void withUi(Consumer<Ui> action) {
        if (ui != null) action.accept(ui);
        else pending.add(action);
    }

    /** Shows the overview page. */
    public void showOverview() {
        withUi(Ui::showOverview);
    }

    /** Jumps straight to a category's page. */
    public void showCategory(String title) {
        withUi(u -> u.showCategory(title));
    }

    /** Opens a module page by name. */
    public void openModule(String name) {
        withUi(u -> u.openModule(name));
    }

    /** Applies a preset by name. */
    public void usePreset(String name) {
        withUi(u -> u.usePreset(name));
    }

    /**
     * Creates a text-entry field for the model to hold. The EditBox owns focus and typing, while
     * the model only reads its value and places it.
     */
    @Override
    public TextInput createInput(int maxLength, Consumer<String> onChange) {
        EditBoxInput input = new EditBoxInput(font, maxLength, onChange);
        inputs.add(input);
        addRenderableWidget(input.box);
        return input;
    }

    /** Hands keyboard focus to a box (vanilla needs this for typed characters to reach it). */
    @Override
    public void focusInput(TextInput input) {
        // Anything that is not an EditBoxInput clears focus.
        setFocused(input instanceof EditBoxInput e ? e.box : null);
    }

    /** The version text the model draws as the footer. */
    @Override
    public String footer() {
        return "Solrerel v" + VERSION;
    }

    @Override
    public void close() {
        // Goes through onClose so closing from the model saves the config exactly as Escape does.
        onClose();
    }

    // Vanilla background first, then the model's backdrop over it.
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractBackground(g, mouseX, mouseY, delta);
        // The backdrop is skipped until init() has built the model.
        if (ui != null) ui.renderBackdrop(new Gfx(g, font), width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The model draws first, so the widgets drawn by super appear on top of it.
        if (ui != null) ui.render(new Gfx(g, font), width, height, mouseX, mouseY);
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    // Widgets get the click first; left and right clicks then go to the model.
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true; // EditBox focus / focus elsewhere
        // Only left (0) and right (1) buttons reach the model; other buttons are not handled.
        if (ui != null && (event.button() == 0 || event.button() == 1)) {
            return ui.click(event.x(), event.y());
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The model is always released first, even when a widget takes the release, so drags end.
        if (ui != null) ui.release();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // The model gets the scroll first, and only unhandled scrolls go to vanilla.
        if (ui != null && ui.scroll(mouseX, mouseY, vertical)) return true;
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (ui != null) {
            // Escape reaches the model as GLFW's Escape code. If the model does not consume
            // it, super handles it and closes the screen.
            if (event.isEscape() ? ui.keyPressed(GLFW.GLFW_KEY_ESCAPE) : ui.keyPressed(event.key())) return true;
        }
        return super.keyPressed(event);
    }

    // Lets the model close, saves the config and returns to the parent screen.
    @Override
    public void onClose() {
        if (ui != null) ui.onClose();
        ConfigManager.save();
        // The config is saved before leaving, so changes persist however the panel closes.
        this.minecraft.gui.setScreen(this.parent);
    }
}
