// Stand-in for NeoForge's AddReloadListenerEvent.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.conditions.ICondition;

public class AddReloadListenerEvent extends Event {

    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private final RegistryAccess registryAccess;

    public AddReloadListenerEvent(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public void addListener(PreparableReloadListener listener) {
        this.listeners.add(listener);
    }

    public List<PreparableReloadListener> getListeners() {
        return List.copyOf(this.listeners);
    }

    public RegistryAccess getRegistryAccess() {
        return this.registryAccess;
    }

    /**
     * Always the empty context here, while NeoForge's event hands out the condition context of the
     * server's resources.
     */
    public ICondition.IContext getConditionContext() {
        return ICondition.IContext.EMPTY;
    }
}
