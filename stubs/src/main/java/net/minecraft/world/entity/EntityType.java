// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

/** A kind of entity, with its display name and how to make one. */
public final class EntityType<T extends Entity> {

    private static final Map<String, EntityType<?>> BY_NAME = new LinkedHashMap<>();

    public static final EntityType<Mob> ZOMBIE = mob("zombie", "Zombie");
    public static final EntityType<Mob> SKELETON = mob("skeleton", "Skeleton");
    public static final EntityType<Mob> CREEPER = mob("creeper", "Creeper");
    public static final EntityType<Mob> SPIDER = mob("spider", "Spider");
    public static final EntityType<Mob> COW = mob("cow", "Cow");
    public static final EntityType<Mob> PIG = mob("pig", "Pig");
    public static final EntityType<ItemEntity> ITEM = register("item", "Item", ItemEntity::new);
    public static final EntityType<Player> PLAYER = register("player", "Player", Player::new);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", "Armor Stand", ArmorStand::new);
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", "Item Frame", ItemFrame::new);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("xp_orb", "Experience Orb", ExperienceOrb::new);
    public static final EntityType<AbstractArrow> ARROW = register("arrow", "Arrow", AbstractArrow::new);

    private final String name;
    private final Component description;
    private final Function<EntityType<T>, T> factory;

    private EntityType(String name, String description, Function<EntityType<T>, T> factory) {
        this.name = name;
        // The description is a literal English string here; the game's entity types use a
        // translatable component keyed by the type's description id, so the shown text follows the
        // language setting.
        this.description = Component.literal(description);
        this.factory = factory;
    }

    private static EntityType<Mob> mob(String name, String description) {
        return register(name, description, Mob::new);
    }

    private static <T extends Entity> EntityType<T> register(String name, String description,
            Function<EntityType<T>, T> factory) {
        EntityType<T> type = new EntityType<>(name, description, factory);
        BY_NAME.put(name, type);
        return type;
    }

    /** The type with this name, or null. */
    public static EntityType<?> byName(String name) {
        return BY_NAME.get(name);
    }

    public Component getDescription() {
        return description;
    }

    public String name() {
        return name;
    }

    /**
     * Made without a world in this stub; the game's create takes the level to spawn into and can
     * return null.
     */
    public T create() {
        return factory.apply(this);
    }
}
