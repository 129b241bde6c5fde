package com.solrerel.ui;

import com.solrerel.Solrerel;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

/**
 * In-panel UI sounds in a few selectable styles. All calls go through one short rate limit so
 * fast input cannot stack sounds.
 */
public final class UiSound {

    /**
     * These values index KINDS, so the order of the two must match.
     */
    public static final int CLICK = 0;
    public static final int TOGGLE_ON = 1;
    public static final int TOGGLE_OFF = 2;
    public static final int TICK = 3;

    /** Names of the selectable sound styles. */
    public static final String[] STYLES = {"Bubble", "Wood", "Pop"};

    private static final String[] KINDS = {"click", "toggle_on", "toggle_off", "tick"};

    /**
     * Events are created lazily per style and kind, then cached.
     */
    private static final SoundEvent[][] EVENTS =
            new SoundEvent[STYLES.length][KINDS.length];
    private static long lastAt;

    private UiSound() {}

    /** Plays one UI sound in the given style; does nothing at zero volume or for an unknown kind. */
    public static void play(int kind, int style, float volume) {
        if (volume <= 0f || kind < 0 || kind >= KINDS.length) return;
        // An out-of-range style is clamped to the nearest one, not ignored.
        style = Math.max(0, Math.min(STYLES.length - 1, style));
        long now = System.currentTimeMillis();
        // One limit is shared by all kinds and styles, and a dropped sound is not replayed.
        if (now - lastAt < 25) return; // at most one sound per 25 ms
        // Stamped before playing, so a sound that fails still counts toward the limit.
        lastAt = now;
        try {
            SoundEvent ev = EVENTS[style][kind];
            if (ev == null) {
                // Example id: ui.wood.toggle_on in the mod's namespace.
                ev = SoundEvent.createVariableRangeEvent(Solrerel.id(
                        "ui." + STYLES[style].toLowerCase(Locale.ROOT) + "." + KINDS[kind]));
                EVENTS[style][kind] = ev;
            }
            // Pitch varies between 0.97 and 1.03.
            float pitch = 1f + (float) (Math.random() - 0.5) * 0.06f; // slight random pitch
            // Volume is capped at 1.
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance
                            .forUI(ev, pitch, Math.min(1f, volume)));
        } catch (Throwable ignored) {
            // Sound failures are ignored.
        }
    }
}
