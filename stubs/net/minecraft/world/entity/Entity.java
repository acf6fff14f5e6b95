// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public abstract class Entity {

    private final Level level;

    protected Entity(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return this.level.registryAccess();
    }

    // The stand-in's entities are never added to their level, so there is nothing to remove.
    public void discard() {}
}
