package com.solrerel.tweak;

import com.solrerel.config.ConfigManager;
import com.solrerel.config.SolrerelConfig;
import com.solrerel.scan.LagSource;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Thins particle spawning during lag cues: not every spawn request is fulfilled, which caps the
 * count the engine has to keep alive and tick while the frame is struggling.
 *
 * <p>Each requested particle advances an accumulator by the current drop rate; every time that
 * reaches 1.0 the particle is dropped. For example, a rate of 0.5 drops every second spawn. The
 * vanilla particle setting is never written.
 *
 * <p>The rate is a coefficient in [0,1]. Automatic mode derives it from detected load; fixed mode
 * ({@link SolrerelConfig#particleLagPercent} > 0) uses its configured value directly. If always-on
 * particle limiting is enabled, at least {@link SolrerelConfig#particleLimitPercent}% of spawn
 * requests are dropped even between cues.
 */
public final class ParticleThinner implements Tweak {

    public static final ParticleThinner INSTANCE = new ParticleThinner();

    private volatile float dropRate;
    /**
     * This carries the fractional remainder between calls. It is reset on restore so a new cue
     * starts from zero.
     */
    private float bucket;

    private ParticleThinner() {
    }

    @Override
    public String name() {
        return "Particle thinning";
    }

    @Override
    public int priority() {
        return 40;
    }

    @Override
    public boolean isEnabled(SolrerelConfig c) {
        return c.enableParticleThinning;
    }

    @Override
    public boolean apply(Minecraft client, List<LagSource> sources) {
        // Thinning follows total severity; a fixed percentage overrides it. The rate only rises
        // until restore.
        int severity = 0;
        for (LagSource s : sources) {
            severity += s.severity();
        }
        int fixed = ConfigManager.get().particleLagPercent;
        // Severity below 50 drops 40%, below 100 drops 60%, and otherwise 80%. A fixed value of 25
        // gives 0.25.
        float rate = fixed > 0 ? fixed / 100f : severity < 50 ? 0.4f : severity < 100 ? 0.6f : 0.8f;
        // Taking the max keeps the rate from falling when a later cue reports less load.
        dropRate = Math.max(dropRate, rate);
        return true;
    }

    @Override
    public void restore(Minecraft client) {
        dropRate = 0f;
        bucket = 0f;
    }

    @Override
    public boolean isActive() {
        return dropRate > 0f;
    }

    /** Whether to drop the next requested particle. */
    public boolean shouldDrop() {
        float rate = dropRate;
        SolrerelConfig cfg = ConfigManager.get();
        // Always-on limit: the drop rate never falls below the configured percentage.
        if (cfg.alwaysLimitParticles) {
            rate = Math.max(rate, cfg.particleLimitPercent / 100f);
        }
        if (rate <= 0f) {
            return false;
        }
        // With rate 0.4 the bucket reads 0.4, 0.8, 1.2 (drop, leaving 0.2), 0.6, 1.0 (drop,
        // leaving 0): two of every five are dropped.
        bucket += rate;
        if (bucket >= 1f) {
            bucket -= 1f;
            return true;
        }
        return false;
    }
}
