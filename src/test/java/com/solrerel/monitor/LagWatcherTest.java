/*
 * Checks that a lag scan whose result never arrives is given up: the watcher's private scan start
 * time is moved back 60,001 ms, one past a minute, so the next tick must return it to IDLE. When a
 * client tick later runs the late result, no tweak becomes active.
 */
package com.solrerel.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solrerel.Entrypoint;
import com.solrerel.tweak.TweakEngine;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

class LagWatcherTest {

    @Test
    void aScanThatNeverAnswersIsDroppedAfterAMinute() throws Exception {
        Entrypoint.runOnce();
        Minecraft mc = Minecraft.getInstance();
        LagWatcher watcher = LagWatcher.get();
        FrameMonitor.reset();
        mc.join(true);
        // Thirty zombies, five per row one block apart, give the forced scan sources to find.
        for (int i = 0; i < 30; i++) {
            Entity zombie = EntityType.ZOMBIE.create();
            zombie.setPos(10 + i % 5, 64, 10 + i / 5);
            mc.level.addEntity(zombie);
        }
        watcher.tick(mc); // the watcher sees the world
        watcher.forceScan(mc);
        assertEquals(LagWatcher.State.SCANNING, watcher.state());
        // The answer waits in the client's task queue: no client tick runs it for a minute.
        Thread.sleep(300);
        Field started = LagWatcher.class.getDeclaredField("scanStarted");
        started.setAccessible(true);
        // Moves the start back instead of waiting a real minute.
        started.setLong(watcher, started.getLong(watcher) - 60_001);
        watcher.tick(mc);
        assertEquals(LagWatcher.State.IDLE, watcher.state());

        // The queued scan result runs only on a client tick; by then the watcher is IDLE.
        mc.tick(); // the late answer runs and is dropped
        assertFalse(TweakEngine.get().hasActive());
        mc.leave();
        mc.tick();
    }
}
