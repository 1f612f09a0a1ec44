/*
 * Routes events to one of two places: TrackingEvent instances send their data to TrackingManager,
 * and every other event goes to the shared static backend. InstanceHolder creates the singleton on
 * the first getInstance call, and its constructor fills sBackend from EventBackendFactory.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EventDispatcher {

  public static volatile EventBackend sBackend;
  public static int sMaxQueueSize = 20;

  public static boolean sInitialized;

  public static EventDispatcher getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Synchronized on the instance, so posts and dispatches from different threads run one at a
   * time.
   */
  public synchronized void post(Event event) {

    if (event instanceof TrackingEvent) {
      TrackingManager.getInstance().trackEvent(((TrackingEvent) event).getData());
      return;
    }

    sBackend.post(event);
  }

  public synchronized <T extends EventResult> void dispatchWithCallback(@NonNull Event event,
                                                                        @Nullable EventCallback<T> callback) {
    sBackend.dispatch(event, callback);
  }


  public static class InstanceHolder {
    public static final EventDispatcher INSTANCE = new EventDispatcher();
  }

  public EventDispatcher() {
    sBackend = EventBackendFactory.createBackend();
  }
}
