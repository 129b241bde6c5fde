package com.solrerel.tweak;

import com.solrerel.config.SolrerelConfig;
import com.solrerel.scan.LagSource;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * A render-side setting that can be lowered while the client is laggy and raised back once it
 * recovers.
 *
 * <p>{@link TweakEngine} applies every enabled tweak on a cue, passing the detected
 * {@link LagSource}s, and restores them either all at once or one at a time.
 */
public interface Tweak {

    /** Shown in logs, toasts and lists of active tweaks. */
    String name();

    /** Higher = applied first, reverted last. */
    int priority();

    /** Whether this tweak is enabled in the given config. */
    boolean isEnabled(SolrerelConfig config);

    /**
     * Applies the setting. Returns whether the tweak is now in effect.
     */
    boolean apply(Minecraft client, List<LagSource> sources);

    /** Restores the original setting. No-op if there is nothing to restore. */
    void restore(Minecraft client);

    /** True while the tweak currently has an effect. */
    boolean isActive();
}
