package com.solrerel.ui.gui;

import java.util.HashMap;
import java.util.Map;

/** Time-based easing. Values are held per key, so widget animations need no external state. */
public final class Anim {
    private final Map<Object, Float> values = new HashMap<>();
    private long lastNanos = -1;
    private float dt;
    private boolean enabled = true;
    private float speed = 1f;

    /** Call once at the start of every frame; latches the theme's animation settings. */
    public void frame(Theme t) {
        long now = System.nanoTime();
        // The first frame has no previous timestamp, so it assumes one 60 Hz frame. After that the
        // step is capped at 0.1 s, so a 0.25 s stall advances animations as if 0.1 s had passed
        // instead of jumping them.
        dt = lastNanos < 0 ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        enabled = t.animations;
        speed = t.animSpeed / 100f;
    }

    /** True when animations are enabled by the theme. */
    public boolean enabled() {
        return enabled;
    }

    /**
     * The exponential-approach coefficient for a frame step; 1 (jump straight to the target)
     * when animations are disabled.
     */
    public float k(float rate) {
        // Worked example: rate 16, dt 0.016 and speed 1 give 1 - e^-0.256 ≈ 0.23, so each frame
        // covers about 23% of the remaining gap. An animSpeed of 0 gives k = 0, and values then
        // stop moving.
        return enabled ? 1f - (float) Math.exp(-dt * rate * speed) : 1f;
    }

    /** Move the value for {@code key} a frame step toward {@code target} (exponential approach). */
    public float to(Object key, float target) {
        return to(key, target, 16f);
    }

    public float to(Object key, float target, float rate) {
        // A key seen for the first time starts at its target, so it appears without animating. Use
        // from() to start somewhere else.
        float cur = values.getOrDefault(key, target);
        cur += (target - cur) * k(rate);
        if (Math.abs(target - cur) < 0.002f) {
            cur = target; // snap once close enough
        }
        values.put(key, cur);
        return cur;
    }

    /** Start at {@code from} the first time this key is seen, then approach {@code target}. */
    public float from(Object key, float from, float target, float rate) {
        if (!values.containsKey(key)) {
            values.put(key, from);
        }
        return to(key, target, rate);
    }

    public void set(Object key, float v) {
        values.put(key, v);
    }

    public void forget(Object key) {
        values.remove(key);
    }

    /** Seconds-scale phase for ambient loops such as the aurora and star twinkle. */
    public double time() {
        // Returns 0 when disabled, which freezes ambient loops rather than merely slowing them.
        return enabled ? System.currentTimeMillis() / 1000.0 * speed : 0;
    }
}
