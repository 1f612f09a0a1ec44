/*
 * Registers ShareComponent under both the component-listener and share interfaces, at priority
 * 1500.
 */
package unnamed;

public class ShareComponentRegistrar {

    public static void registerShareComponents() {
        ServiceRegistry.register(ComponentListener.class, "ShareComponent", "main", Void.class, ShareComponent.class, 1500, true, false);
        ServiceRegistry.register(ShareApi.class, "ShareComponent", "main", Void.class, ShareComponent.class, 1500, true, false);

    }
}
