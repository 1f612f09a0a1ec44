/*
 * Fans lifecycle events out to the ComponentListener implementations registered for the
 * blmRemoteTTSService process. The router annotation registers this class as a singleton
 * ComponentEventListener in that process. The listener list is fetched once, when the field is
 * initialized. Each dispatch method calls the matching callback on each listener in list order.
 */
package unnamed;

import android.os.Bundle;

import com.valdevia.remote.MultiProcessTTSService;
import com.valdevia.router.interfaces.annotation.RouterService;

import java.util.List;

@RouterService(interfaces = ComponentEventListener.class, singleton = true, process = "blmRemoteTTSService", processServieClass = MultiProcessTTSService.class)
public class TtsLifecycleDispatcher extends AbstractComponentEventListener {
    public final List<ComponentListener> listeners = ServiceLocator.getAll(ComponentListener.class, "blmRemoteTTSService");

    @Override
    public void dispatchComponentAction(final String action, final Bundle arguments) {
        for (ComponentListener listener : listeners) {
            // No source component is passed, so the first argument is always null.
            listener.onComponentAction(null, action, arguments);
        }
    }

    @Override
    public void dispatchAppForeground() {
        for (ComponentListener listener : listeners) {
            listener.onAppForeground();
        }
    }

    @Override
    public void dispatchAppBackground() {
        for (ComponentListener listener : listeners) {
            listener.onAppBackground();
        }
    }

    @Override
    public void dispatchAgreePrivacy() {
        for (ComponentListener listener : listeners) {
            listener.onAgreePrivacy();
        }
    }
}
