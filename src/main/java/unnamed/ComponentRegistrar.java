/*
 * Registers ComponentDispatcher as the implementation of ComponentManager and of
 * LifecycleDispatcher, and MainStateService for MainStateListener, with the ServiceRegistry; the
 * last entry differs from the others only in its final boolean argument.
 */
package unnamed;

import com.valdevia.component.manager.ComponentDispatcher;

public class ComponentRegistrar {
    public static void registerComponents() {
        ServiceRegistry.register(ComponentManager.class, "ComponentDispatcher", "main", Void.class, ComponentDispatcher.class, 0, true, true);
        ServiceRegistry.register(LifecycleDispatcher.class, "ComponentDispatcher", "main", Void.class, ComponentDispatcher.class, 0, true, true);
        ServiceRegistry.register(MainStateListener.class, "MainStateService", "main", Void.class, MainStateService.class, 0, true, false);
    }
}
