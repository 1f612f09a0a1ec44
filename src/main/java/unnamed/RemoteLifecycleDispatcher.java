/*
 * Relays app lifecycle and component events to every ComponentListener registered for the remote
 * recording process; those listeners are looked up once, when the dispatcher is built.
 */
package unnamed;

import android.os.Bundle;

import com.valdevia.remote.MultiProcessRecordService;
import com.valdevia.router.interfaces.annotation.RouterService;

import java.util.List;

/**
 * 远程进程生命周期分发
 */
@RouterService(interfaces = {ComponentEventListener.class}, singleton = true, process = "blmRemoteRecordService", processServieClass = MultiProcessRecordService.class)
public class RemoteLifecycleDispatcher extends BaseComponentEventListener {

    public final List<ComponentListener> listeners;

    public RemoteLifecycleDispatcher() {
        // The lookup uses the same process name that the annotation declares, so only listeners
        // registered under that process are reached.
        listeners = ServiceLocator.getServices(ComponentListener.class,  "blmRemoteRecordService");
    }

    @Override
    public void dispatchAgreePrivacy() {
        for (ComponentListener listener : listeners) {
            listener.onAgreePrivacy();
        }
    }

    @Override
    public void dispatchAppForeground() {
        for (ComponentListener listener : listeners) {
            listener.onAppForeground();
        }
    }

    @Override
    public void dispatchComponentAction(String action, Bundle data) {
        for (ComponentListener listener : listeners) {
            // The first argument is always null when dispatched from here; only the action and
            // data are passed through.
            listener.onComponentAction(null, action, data);
        }
    }

    @Override
    public void dispatchAppBackground() {
        for (ComponentListener listener : listeners) {
            listener.onAppBackground();
        }
    }
}
