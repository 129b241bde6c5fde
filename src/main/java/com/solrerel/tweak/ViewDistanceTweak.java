/*
 * Lowers the render distance by one step per apply call, and remembers the first value it replaced
 * so that restore can put it back. apply subtracts viewDistanceStep from the current distance and
 * clamps the result at minRenderDistance. The original field doubles as the active flag, with -1
 * meaning there is nothing to undo.
 */
package com.solrerel.tweak;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.scan.LagSource;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;

/**
 * Shrinks effective render distance by stepping the vanilla render distance
 * option down, never below the configured minimum.
 */
public final class ViewDistanceTweak implements Tweak {

    public static final ViewDistanceTweak INSTANCE = new ViewDistanceTweak();

    /** The render distance to restore, or -1 when not active. */
    private int original = -1;

    private ViewDistanceTweak() {}

    @Override
    public String name() {
        return "View distance";
    }

    @Override
    public int priority() {
        return 80;
    }

    @Override
    public boolean isEnabled(SolrerelConfig config) {
        return config.enableViewDistanceTweak;
    }

    @Override
    public boolean apply(Minecraft mc, List<LagSource> sources) {
        SolrerelConfig config = ConfigManager.get();
        OptionInstance<Integer> option = mc.options.renderDistance();
        int current = option.get();
        // For example, current 12, step 4 and min 6 give 8; from 8 it gives 6; from 6 the target
        // equals the current value.
        int target = Math.max(config.minRenderDistance, current - config.viewDistanceStep);
        // At the floor nothing changes, and the result reports whether an earlier step is still
        // active.
        if (target >= current) return isActive();
        // Only the first step records, so restore returns to the distance from before any
        // stepping.
        if (original == -1) original = current;
        option.set(target);
        return true;
    }

    @Override
    public void restore(Minecraft mc) {
        if (original != -1) {
            mc.options.renderDistance().set(original);
            mc.options.save();
            original = -1;
        }
    }

    @Override
    public boolean isActive() {
        return original != -1;
    }
}
