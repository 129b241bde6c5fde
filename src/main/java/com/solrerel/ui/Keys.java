package com.solrerel.ui;

import com.mojang.blaze3d.platform.InputConstants;
import com.solrerel.Solrerel;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Client-side key mappings for Solrerel: a single key that opens the panel,
 * rebindable in vanilla Controls or from the panel.
 */
public final class Keys {

    /**
     * Declared before OPEN_MENU because static fields initialise in order and the mapping needs
     * the category.
     */
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Solrerel.id("main"));

    /** Opens the Solrerel panel. */
    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.solrerel.open_menu", InputConstants.Type.KEYBOARD,
            229, CATEGORY);

    private Keys() {
    }

    public static void register() {
        KeyMappingHelper.registerKeyMapping(OPEN_MENU);
    }

    /** The panel's key-row label: the bound key's name, or "None" when unbound. */
    public static String menuKeyName() {
        // An unbound key shows "None" rather than the translated name of the unknown key.
        return OPEN_MENU.isUnbound() ? "None" : OPEN_MENU.getTranslatedKeyMessage().getString();
    }

    /** Rebinds the open-menu key from the panel and saves the options. */
    public static void rebind(int keyCode) {
        OPEN_MENU.setKey(InputConstants.Type.KEYBOARD.getOrCreate(keyCode));
        // Rebuilds the key lookup so the new binding works at once; the save persists it in the
        // vanilla options file.
        KeyMapping.resetMapping();
        Minecraft.getInstance().options.save();
    }

    public static void unbind() {
        OPEN_MENU.setKey(InputConstants.UNKNOWN);
        KeyMapping.resetMapping();
        Minecraft.getInstance().options.save();
    }
}
