// Stand-in for Minecraft's VillagerData: only the type is read here.
package net.minecraft.world.entity.npc;

public class VillagerData {

    private final VillagerType type;

    public VillagerData(VillagerType type, VillagerProfession profession, int level) {
        this.type = type;
    }

    public VillagerType getType() {
        return this.type;
    }
}
