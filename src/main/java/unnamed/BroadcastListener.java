/*
 * Fans broadcast callbacks out to a set of registered listeners and holds interval, rate and
 * retry-count values read through getters. Each of onStart, onProgress and onMessage forwards its
 * call unchanged to every listener in the set.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BroadcastListener extends AbstractBroadcast implements BroadcastCallback {

    /**
     * A copy-on-write set, so a listener added while a callback loop runs does not disturb that
     * loop's snapshot, and the same listener added twice keeps one entry.
     */
    public CopyOnWriteArraySet<BroadcastCallback> listeners = new CopyOnWriteArraySet<>();

    public long interval = 2;

    public double rate;

    public int retryCount;

    /**
     * Returns false for null and for a listener that is already present.
     */
    public boolean addListener(BroadcastCallback listener) {
        return listener != null && listeners.add(listener);
    }

    public double getRate() {
        return rate;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getInterval() {
        return interval;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public void onProgress(int progress) {
        if (listeners.isEmpty()) {
            return;
        }
        for (BroadcastCallback l : listeners) {
            l.onProgress(progress);
        }
    }

    @Override
    public void onMessage(BroadcastMessage message) {
        if (listeners.isEmpty()) {
            return;
        }
        for (BroadcastCallback l : listeners) {
            l.onMessage(message);
        }
    }

    @Override
    public void onStart() {
        if (listeners.isEmpty()) {
            return;
        }
        for (BroadcastCallback l : listeners) {
            l.onStart();
        }
    }
}
