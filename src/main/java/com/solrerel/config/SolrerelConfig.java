/*
 * Holds the settings as public fields whose initializers are their defaults. Gson fills the fields
 * from the JSON file by name and writes them back the same way. validate pulls each ranged int
 * back into its allowed range after a load and before each save. Booleans, the saved* fields and
 * the static RECOVERY_BAND are not touched by validate.
 */
package com.solrerel.config;

/**
 * User-tunable settings, stored as JSON in {@code config/solrerel.json}.
 * Field names are part of the file format; do not rename them.
 */
public class SolrerelConfig {

    // General.
    public boolean enabled = true;
    /**
     * Clamped to 15..120 by validate; a file value of 10 loads as 15.
     */
    public int fpsThreshold = 35;
    /**
     * scanRadius clamps to 4..20 and detectionCooldown to 1..30.
     */
    public int scanRadius = 8;
    public int detectionCooldown = 4;

    // Tweaks.
    public boolean enableViewDistanceTweak = true;
    /**
     * The step clamps to 1..8 and minRenderDistance to 2..16.
     */
    public int viewDistanceStep = 3;
    public int minRenderDistance = 5;
    public boolean enableMobHiding = true;
    public boolean enableItemHiding = true;
    public boolean enablePlayerHiding = false;
    /** Only hide players farther away than this (blocks). */
    public int playerHideDistance = 48;
    /** Players closer than this are never hidden. */
    public int neverHideWithin = 8;
    public boolean enableParticleThinning = true;
    public boolean enableEntityDistanceTweak = true;
    /**
     * Clamped to 25..100. playerHideDistance is held to 16..128 and neverHideWithin to 0..32.
     */
    public int entityDistancePercent = 50;
    public boolean enableCloudsTweak = true;
    public boolean enableShadowsTweak = true;
    public boolean enableBiomeBlendTweak = false;

    // Optional optimizations.
    public boolean alwaysCullEntities = false;
    /**
     * Clamped to 16..256.
     */
    public int entityCullDistance = 96;
    public boolean alwaysLimitParticles = false;
    /**
     * Clamped to 10..90.
     */
    public int particleLimitPercent = 30;

    // Auto-restore.
    public boolean enableAutoRestore = true;
    /**
     * Clamped to 5..60.
     */
    public int restoreDelay = 12;

    // HUD.
    public boolean showFpsCounter = false;
    public boolean showStatusOverlay = true;
    public boolean showPerformanceGraph = false;
    /**
     * Clamped to 1..10.
     */
    public int overlayDisplayDuration = 4;

    // Extra entity categories.
    public boolean hideNametags = false;
    public boolean hideArmorStands = false;
    public boolean hideItemFrames = false;
    public boolean hideXpOrbs = false;
    public boolean hideArrows = false;

    // Particles.
    public boolean minimalParticles = false;

    // Motion blur (see com.solrerel.blur.MotionBlur).
    public int motionBlurMode = 1;
    public boolean motionBlurCamera = true;
    public boolean motionBlurObjects = true;
    /**
     * motionBlurMode and quality both clamp to 0..2. Taps clamp to 2..32, shutter to 5..60, and
     * intensity and temporal strength to 10..100.
     */
    public int motionBlurQuality = 1;
    public int motionBlurTaps = 8;
    public int motionBlurShutter = 15;
    public int motionBlurIntensity = 45;
    public boolean motionBlurTemporal = true;
    public int motionBlurTemporalStrength = 25;
    /** 0 = no cap, otherwise a frame rate cap (20..120). */
    public int motionBlurMaxFps = 60;

    /** 0 = off; otherwise a percentage in 20..90. */
    public int particleLagPercent = 0;
    /**
     * itemPileSize clamps to 16..256 and mobCrowdSize to 8..64; itemCullDistance is held to 8..256
     * and otherCullDistance to 16..256.
     */
    public int itemPileSize = 64;
    public int mobCrowdSize = 24;
    /** Distance (blocks) for dropped items. */
    public int itemCullDistance = 64;
    /** Distance (blocks) for other entities. */
    public int otherCullDistance = 96;
    /**
     * Both mode fields clamp to 0..1, and restoreStep clamps to 1..10.
     */
    public int cloudsMode = 0;
    public int shadowsMode = 0;
    public int restoreStep = 2;

    // Block entities.
    public boolean enableBlockEntityCulling = true;
    /**
     * The mode clamps to 0..1 and the distance to 16..128.
     */
    public int blockEntityMode = 0;
    public int blockEntityDistance = 48;
    public boolean hideBeaconBeams = false;
    /** 0 = default; otherwise a distance in 8..64. */
    public int signDistance = 0;

    // Saved original video settings.
    public boolean videoSaved = false;
    /**
     * validate leaves the saved* fields as read, so the -1 default and the double
     * savedEntityDistance pass through unchanged.
     */
    public int savedGraphics = -1;
    public boolean savedSmoothLighting = true;
    public int savedBiomeBlend = 2;
    public int savedRenderDistance = 12;
    public int savedSimulationDistance = 12;
    public double savedEntityDistance = 1.0;

    // Special features.
    public boolean enableWeatherTweak = true;
    /**
     * weatherMode and heavyParticleMode both clamp to 0..1.
     */
    public int weatherMode = 0;
    public boolean enableHeavyParticles = true;
    public int heavyParticleMode = 0;
    public boolean heavySmoke = true;
    public boolean heavyExplosions = true;
    public boolean motionBlurAuto = true;

    /**
     * Static, so Gson neither writes nor reads it, and the file cannot change it.
     */
    public static final int RECOVERY_BAND = 12;

    /**
     * Fixes each ranged int in place without reporting any change, so out-of-range values from a
     * hand-edited file are corrected silently. For example, scanRadius 25 becomes 20 and
     * fpsThreshold 0 becomes 15.
     */
    public void validate() {
        fpsThreshold = clamp(fpsThreshold, 15, 120);
        scanRadius = clamp(scanRadius, 4, 20);
        detectionCooldown = clamp(detectionCooldown, 1, 30);
        viewDistanceStep = clamp(viewDistanceStep, 1, 8);
        minRenderDistance = clamp(minRenderDistance, 2, 16);
        playerHideDistance = clamp(playerHideDistance, 16, 128);
        neverHideWithin = clamp(neverHideWithin, 0, 32);
        entityDistancePercent = clamp(entityDistancePercent, 25, 100);
        entityCullDistance = clamp(entityCullDistance, 16, 256);
        particleLimitPercent = clamp(particleLimitPercent, 10, 90);
        restoreDelay = clamp(restoreDelay, 5, 60);
        overlayDisplayDuration = clamp(overlayDisplayDuration, 1, 10);
        motionBlurMode = clamp(motionBlurMode, 0, 2);
        motionBlurQuality = clamp(motionBlurQuality, 0, 2);
        motionBlurTaps = clamp(motionBlurTaps, 2, 32);
        motionBlurShutter = clamp(motionBlurShutter, 5, 60);
        motionBlurIntensity = clamp(motionBlurIntensity, 10, 100);
        motionBlurTemporalStrength = clamp(motionBlurTemporalStrength, 10, 100);
        // Zero is kept as the off value, so only nonzero values are clamped. 5 becomes 20 and 95
        // becomes 90, and a negative value such as -3 is also nonzero and becomes 20.
        particleLagPercent = particleLagPercent == 0 ? 0 : clamp(particleLagPercent, 20, 90);
        itemPileSize = clamp(itemPileSize, 16, 256);
        mobCrowdSize = clamp(mobCrowdSize, 8, 64);
        itemCullDistance = clamp(itemCullDistance, 8, 256);
        otherCullDistance = clamp(otherCullDistance, 16, 256);
        cloudsMode = clamp(cloudsMode, 0, 1);
        shadowsMode = clamp(shadowsMode, 0, 1);
        restoreStep = clamp(restoreStep, 1, 10);
        blockEntityMode = clamp(blockEntityMode, 0, 1);
        blockEntityDistance = clamp(blockEntityDistance, 16, 128);
        // Same zero-kept rule: 0 stays 0, 70 becomes 64 and 3 becomes 8.
        signDistance = signDistance == 0 ? 0 : clamp(signDistance, 8, 64);
        weatherMode = clamp(weatherMode, 0, 1);
        heavyParticleMode = clamp(heavyParticleMode, 0, 1);
        // 0 means "no cap"; anything else is a real frame rate cap (20..120).
        if (motionBlurMaxFps != 0) {
            motionBlurMaxFps = clamp(motionBlurMaxFps, 20, 120);
        }
    }

    /**
     * Applies the upper bound first, then the lower. clamp(150, 15, 120) gives min(120, 150) =
     * 120, then max(15, 120) = 120, and an in-range value passes through unchanged. Every call
     * here passes min no greater than max.
     */
    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
