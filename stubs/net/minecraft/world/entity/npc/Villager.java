// Stand-in for Minecraft's Villager.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends Entity {

    private VillagerData villagerData;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(level);
    }

    /**
     * Null until set here, while Minecraft's villager starts with plains data.
     */
    public VillagerData getVillagerData() {
        return this.villagerData;
    }

    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }
}
