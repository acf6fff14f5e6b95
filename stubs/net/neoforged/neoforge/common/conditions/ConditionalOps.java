// Stand-in for NeoForge's ConditionalOps.
package net.neoforged.neoforge.common.conditions;

import net.minecraft.resources.RegistryOps;

public class ConditionalOps<T> extends RegistryOps<T> {

    /**
     * Ignores both arguments, while NeoForge's ConditionalOps wraps the given ops and keeps the
     * condition context.
     */
    public ConditionalOps(RegistryOps<T> ops, ICondition.IContext context) {}
}
