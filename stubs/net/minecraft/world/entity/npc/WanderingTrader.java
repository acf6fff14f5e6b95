// Stand-in for Minecraft's WanderingTrader.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WanderingTrader extends Entity {

    /**
     * The type is ignored; the game's entity keeps it.
     */
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(level);
    }
}
