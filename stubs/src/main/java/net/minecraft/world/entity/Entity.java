// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;

/** Something in the world at a position. */
public class Entity {

    private final EntityType<?> type;
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;

    public Entity(EntityType<?> type) {
        this.type = type;
    }

    public EntityType<?> getType() { return type; }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }
}
