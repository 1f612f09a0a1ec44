/*
 * Manages image load requests tied to a lifecycle. It tracks targets and their requests, pauses
 * and resumes them on lifecycle stop and start, restarts them when connectivity returns, and tears
 * everything down on destroy. Construction registers it with the lifecycle, posting that step to
 * the UI thread when needed, and also with the connectivity monitor and the loader. Load builders
 * come from as and share this manager's default options and listeners, while the trackers are
 * guarded by the manager's own monitor.
 */
package unnamed;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestManager implements ComponentCallbacks2, LifecycleCallback {

    /**
     * Options that force decoding to Bitmap and are locked once built; asBitmap applies them to
     * every Bitmap builder.
     */
    public static final LoadOptions bitmapRequestOptions;

    static {
        BaseLoadOptions bitmapOptions = LoadOptions.decodeTypeOf(Bitmap.class);
        bitmapOptions.lock();
        bitmapRequestOptions = (LoadOptions) bitmapOptions;
        BaseLoadOptions gifOptions = LoadOptions.decodeTypeOf(GifDrawable.class);
        gifOptions.lock();
        LoadOptions gifRequestOptions = (LoadOptions) gifOptions;
        LoadOptions downloadOnlyOptions =
                LoadOptions.cacheStrategyOf(CacheStrategy.DATA)
                        .priority(LoadPriority.LOW)
                        .skipMemoryCache(true);
    }

    /**
     * Posted to the UI thread when the constructor runs on a background thread, so lifecycle
     * registration still happens there; onDestroy removes it if still pending.
     */
    public final Runnable restartRequests = new Runnable() {
        @Override
        public void run() {
            lifecycle.addListener(RequestManager.this);
        }
    };

    public final NetworkMonitor connectivityMonitor;
    public final ImageLoader glide;
    public final Context context;
    public final LifecycleHost lifecycle;

    @GuardedBy("this")
    public final RequestStateTracker requestTracker;
    @GuardedBy("this")
    public final ManagerTreeNode treeNode;
    @GuardedBy("this")
    public final TargetRegistry targetTracker = new TargetRegistry();
    @GuardedBy("this")
    public LoadOptions requestOptions;
    /**
     * Copy-on-write, so iterators see a fixed snapshot even while the list changes; it is seeded
     * from the loader context's default listeners.
     */
    public final CopyOnWriteArrayList<LoadListener<Object>> defaultRequestListeners;
    /**
     * When true, a moderate memory trim pauses requests in this manager and all its descendants.
     */
    public boolean autoClearOnTrim;

    public RequestManager(@NonNull ImageLoader glide, @NonNull LifecycleHost lifecycle,
                          @NonNull ManagerTreeNode treeNode, @NonNull Context context) {
        // Delegates with a fresh request tracker and the loader's network monitor factory.
        this(glide, lifecycle, treeNode, new RequestStateTracker(), glide.getNetworkMonitorFactory(), context);
    }

    /**
     * Restarts tracked requests when the network reconnects, holding the outer manager's lock
     * because the tracker is guarded by it; a change to disconnected does nothing.
     */
    public class ConnectivityListener implements NetworkMonitor.Listener {
        @GuardedBy("RequestManager.this")
        public final RequestStateTracker requestTracker;

        public ConnectivityListener(@NonNull RequestStateTracker requestTracker) {
            this.requestTracker = requestTracker;
        }

        @Override
        public void onConnectivityChanged(boolean isConnected) {
            if (isConnected) {
                synchronized (RequestManager.this) {
                    requestTracker.restartRequests();
                }
            }
        }
    }

    public RequestManager(
            ImageLoader glide,
            LifecycleHost lifecycle,
            ManagerTreeNode treeNode,
            RequestStateTracker requestTracker,
            NetworkMonitorFactory connectivityMonitorFactory,
            Context context) {
        this.glide = glide;
        this.lifecycle = lifecycle;
        this.treeNode = treeNode;
        this.requestTracker = requestTracker;
        this.context = context;

        // Built on the application context and then added as a lifecycle listener below, so the
        // monitor receives the same lifecycle events as this manager.
        connectivityMonitor =
                connectivityMonitorFactory.build(
                        context.getApplicationContext(), new ConnectivityListener(requestTracker));
        // Registering with the lifecycle has to happen on the UI thread
        if (ThreadUtil.isOnBackgroundThread()) {
            ThreadUtil.postOnUiThread(restartRequests);
        } else {
            lifecycle.addListener(this);
        }
        lifecycle.addListener(connectivityMonitor);
        defaultRequestListeners =
                new CopyOnWriteArrayList<>(glide.getLoaderContext().getDefaultLoadListeners());
        // Stores a clone of the loader's default options, not the shared instance.
        setDefaultRequestOptions(glide.getLoaderContext().getDefaultLoadOptions());

        glide.registerRequestManager(this);
    }

    public synchronized void setDefaultRequestOptions(@NonNull LoadOptions toSet) {
        // Works on a clone so the caller's instance is left unmodified, then marks the copy with
        // autoClone before storing it.
        BaseLoadOptions options = (LoadOptions) toSet.clone();
        options.autoClone();
        requestOptions = (LoadOptions) options;
    }

    /**
     * If this manager does not own the target's request and the loader finds no other manager that
     * removes it, the request is detached from the target and cleared here, so it is not left
     * running without an owner.
     */
    public final void untrackOrDelete(@NonNull LoadTarget<?> target) {
        boolean isOwnedByUs = untrackRequest(target);
        LoadRequest request = target.getRequest();

        if (!isOwnedByUs && !glide.removeFromManagers(target) && request != null) {
            target.setRequest(null);
            request.clear();
        }
    }

    /**
     * Returns true when the target has no request, or when the tracker cleared and removed it; in
     * that case the target is also untracked and detached. False means the tracker did not hold
     * the request.
     */
    public synchronized boolean untrackRequest(@NonNull LoadTarget<?> target) {
        LoadRequest request = target.getRequest();

        if (request == null) {
            return true;
        }

        if (requestTracker.clearAndRemove(request)) {
            targetTracker.untrack(target);
            target.setRequest(null);
            return true;
        }

        return false;
    }

    @NonNull
    @CheckResult
    public <ResourceType> LoadBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return new LoadBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    public LoadBuilder<Bitmap> asBitmap() {
        // Starts a Bitmap builder and layers the locked Bitmap decode options over it.
        return as(Bitmap.class).apply(bitmapRequestOptions);
    }

    @NonNull
    @CheckResult
    public LoadBuilder<Drawable> asDrawable() {
        return as(Drawable.class);
    }

    @NonNull
    @CheckResult
    public LoadBuilder<Drawable> loadFile(@Nullable File file) {
        return asDrawable().load(file);
    }


    public void clear(@Nullable final LoadTarget<?> target) {
        if (target == null) {
            return;
        }
        untrackOrDelete(target);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
        // Only the exact TRIM_MEMORY_MODERATE level pauses requests; any other level, such as
        // TRIM_MEMORY_COMPLETE, does nothing here.
        if (level == TRIM_MEMORY_MODERATE && autoClearOnTrim) {
            pauseAllRequests();
        }
    }

    @Override
    public synchronized void onDestroy() {
        // Targets are notified first, then each is cleared through clear, which untracks it. Only
        // after that are the tracker lists emptied and the lifecycle listeners, pending UI
        // callback and loader registration removed.
        targetTracker.onDestroy();

        for (LoadTarget<?> target : targetTracker.getAll()) {
            clear(target);
        }
        targetTracker.clear();
        requestTracker.clearRequests();
        lifecycle.removeListener(this);
        lifecycle.removeListener(connectivityMonitor);
        ThreadUtil.removeCallbacksOnUiThread(restartRequests);
        glide.unregisterRequestManager(this);
    }

    public synchronized void pauseRequests() {
        requestTracker.pauseAllRequests();
    }

    public synchronized void resumeRequests() {
        requestTracker.resumeRequests();
    }

    @Override
    public synchronized void onStart() {
        // Requests resume before targets are told of the start; onStop mirrors this by pausing
        // through pauseTracker before notifying targets.
        resumeRequests();
        targetTracker.onStart();
    }

    @Override
    public synchronized void onStop() {
        pauseTracker();
        targetTracker.onStop();
    }

    public synchronized void pauseTracker() {
        // Calls the tracker's pauseRequests, while this class's pauseRequests calls the tracker's
        // pauseAllRequests; any difference between the two lies in the tracker.
        requestTracker.pauseRequests();
    }

    /**
     * Pauses this manager, then each descendant from the tree node through its own synchronized
     * pauseRequests.
     */
    public synchronized void pauseAllRequests() {
        pauseRequests();
        for (RequestManager requestManager : treeNode.getDescendants()) {
            requestManager.pauseRequests();
        }
    }

    @NonNull
    public <T> TransitionConfig<?, T> getTransitionOptions(Class<T> transcodedClass) {
        return glide.getLoaderContext().getDefaultTransitionConfig(transcodedClass);
    }


    /**
     * Returns the live list, not a copy, so callers share it with every builder from this manager.
     */
    public List<LoadListener<Object>> getDefaultRequestListeners() {
        return defaultRequestListeners;
    }

    @Override
    public synchronized String toString() {
        return super.toString() + "{tracker=" + requestTracker + ", treeNode=" + treeNode + "}";
    }

    public synchronized LoadOptions getDefaultRequestOptions() {
        return requestOptions;
    }

    /**
     * Records the target before starting the request, so onStart, onStop and onDestroy reach the
     * target and untrackRequest can later clear it.
     */
    public synchronized void runRequest(@NonNull LoadTarget<?> synchronous, @NonNull LoadRequest request) {
        targetTracker.track(synchronous);
        requestTracker.runRequest(request);
    }
}
