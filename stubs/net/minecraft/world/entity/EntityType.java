// Stand-in for Minecraft's EntityType.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {

    public static final EntityType<Villager> VILLAGER = new EntityType<>(Villager::new);
    public static final EntityType<WanderingTrader> WANDERING_TRADER = new EntityType<>(WanderingTrader::new);

    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    /**
     * Always builds the entity here, while Minecraft's returns null when the type's feature is
     * disabled.
     */
    public T create(Level level) {
        return this.factory.apply(this, level);
    }
}
