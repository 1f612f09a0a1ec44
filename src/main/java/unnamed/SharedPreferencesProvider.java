/*
 * Resolves named SharedPreferences through the SharedPreferencesService, located on each call,
 * with no caching here.
 */
package unnamed;

import android.content.SharedPreferences;

public class SharedPreferencesProvider implements SharedPreferencesFactory {
    @Override
    public SharedPreferences getSharedPreferences(String name) {
        return ServiceLocator.getService(SharedPreferencesService.class).get(name);
    }
}
