package com.solrerel.tweak;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.scan.LagSource;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;

/**
 * Lowers a vanilla option and restores it afterwards. The value found before lowering is
 * remembered; on restore it is set back and the options are saved.
 *
 * <p>What each option does to the frame:
 * <ul>
 *   <li>{@code ENTITY_DISTANCE} — scales down the entity-render distance by the configured
 *       percentage, never below 0.5.</li>
 *   <li>{@code CLOUDS} / {@code SHADOWS} — skip cloud and entity-shadow rendering.</li>
 *   <li>{@code BIOME_BLEND} — sets the biome-blend radius to 0.</li>
 * </ul>
 */
public final class OptionTweak<T> implements Tweak {

    public static final OptionTweak<Double> ENTITY_DISTANCE = new OptionTweak<>(
            "Entity distance", 75,
            c -> c.enableEntityDistanceTweak,
            Options::entityDistanceScaling,
            cur -> Math.max(0.5, cur * ConfigManager.get().entityDistancePercent / 100.0));

    public static final OptionTweak<CloudStatus> CLOUDS = new OptionTweak<>(
            "Clouds off", 50,
            c -> c.enableCloudsTweak && c.cloudsMode == 0,
            Options::cloudStatus,
            cur -> CloudStatus.OFF);

    public static final OptionTweak<Boolean> SHADOWS = new OptionTweak<>(
            "Shadows off", 45,
            c -> c.enableShadowsTweak && c.shadowsMode == 0,
            Options::entityShadows,
            cur -> false);

    public static final OptionTweak<Integer> BIOME_BLEND = new OptionTweak<>(
            "Biome blend off", 30,
            c -> c.enableBiomeBlendTweak,
            Options::biomeBlendRadius,
            cur -> 0);

    private final String name;
    private final int priority;
    private final Predicate<SolrerelConfig> enabled;
    private final Function<Options, OptionInstance<T>> option;
    private final UnaryOperator<T> lower;

    /**
     * Null means nothing is lowered; a non-null value is both the saved setting and the active
     * flag.
     */
    private T original;

    private OptionTweak(String name, int priority, Predicate<SolrerelConfig> enabled,
            Function<Options, OptionInstance<T>> option, UnaryOperator<T> lower) {
        this.name = name;
        this.priority = priority;
        this.enabled = enabled;
        this.option = option;
        this.lower = lower;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public int priority() {
        return priority;
    }

    @Override
    public boolean isEnabled(SolrerelConfig config) {
        return enabled.test(config);
    }

    @Override
    public boolean apply(Minecraft client, List<LagSource> sources) {
        // Once lowered, the option is not lowered again, so repeated cues keep the first saved
        // value and do not compound.
        if (original != null) {
            return true;
        }
        OptionInstance<T> opt = option.apply(client.options);
        T current = opt.get();
        T target = lower.apply(current);
        // If the option is already at its target, nothing is saved and the tweak reports no
        // effect.
        if (Objects.equals(current, target)) {
            return false;
        }
        original = current;
        // set() rather than a raw write, so the option's own validation and update callback run.
        opt.set(target);
        return true;
    }

    @Override
    public void restore(Minecraft client) {
        if (original != null) {
            option.apply(client.options).set(original);
            // Only restore saves, after the user's value is back in place.
            client.options.save();
            original = null;
        }
    }

    @Override
    public boolean isActive() {
        return original != null;
    }
}
