// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The world the client shows: its entities, block entities and weather. Open sky from y 63 up. */
public class ClientLevel {

    /** The lowest y that sees the sky. */
    public static final int SKY_Y = 63;

    private final List<Entity> entities = new ArrayList<>();
    private final List<BlockEntity> blockEntities = new ArrayList<>();
    private boolean raining;

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void addBlockEntity(BlockEntity blockEntity) {
        blockEntities.add(blockEntity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    public List<BlockEntity> blockEntities() {
        return blockEntities;
    }

    public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) players.add(p);
        return players;
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= SKY_Y;
    }

    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }
}
