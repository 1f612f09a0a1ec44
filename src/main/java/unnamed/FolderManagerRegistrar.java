/*
 * Registers FolderManager and ComponentListener in ComponentRegistry under the same component
 * name, group and settings, so both map to FolderManagerComponent.
 */
package unnamed;

public class FolderManagerRegistrar {

  public static void registerComponents() {
    ComponentRegistry.registerComponent(FolderManager.class,
        "FolderManagerComponent",
        "main",
        Void.class,
        ComponentOptions.class,
        400,
        true,
        false);
    ComponentRegistry.registerComponent(ComponentListener.class,
        "FolderManagerComponent",
        "main",
        Void.class,
        ComponentOptions.class,
        400,
        true,
        false);
  }
}
