/*
 * Routes app, splash and main-screen lifecycle callbacks to a per-process list of
 * ComponentListener services, and relays some of them to every registered ComponentEventListener
 * too. initialize must run first: it builds the shared environment, registers the splash and main
 * view classes, hooks process foreground and background changes, and loads the listeners that
 * every later dispatch walks. Most methods fan a call out to each listener in list order, while
 * the back-press methods stop at the first listener that consumes the event.
 */
package com.valdevia.component.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valdevia.router.interfaces.annotation.RouterService;

import java.util.Collections;
import java.util.List;

import unnamed.ActionProvider;
import unnamed.AppEnvironment;
import unnamed.ComponentBootstrap;
import unnamed.ComponentEventListener;
import unnamed.ComponentListener;
import unnamed.ComponentManager;
import unnamed.DefaultEnvironment;
import unnamed.LayerFactory;
import unnamed.LayerView;
import unnamed.LifecycleDispatcher;
import unnamed.MainComponent;
import unnamed.PageComponent;
import unnamed.ProcessUtils;
import unnamed.ServiceRegistry;

@RouterService(interfaces = {
        LifecycleDispatcher.class,
        ComponentManager.class
}, singleton = true, isMultiProcess = true)
public class ComponentDispatcher implements LifecycleDispatcher, ComponentManager {

    // Assigned once by loadListeners inside initialize, and every dispatch method iterates it, so
    // none of them may run before initialize. It is empty in processes matching no known name,
    // which makes every dispatch a no-op.
    public List<ComponentListener> listeners;

    // Null until the main view is created and again after its destroy dispatch; in between it is
    // the component listeners received.
    public MainComponent mainComponent;

    // Created in initialize and handed to every PageComponent and to each listener's onAppCreate.
    public AppEnvironment environment;

    // Receives ProcessLifecycleOwner's process-wide start and stop events, which fire when the
    // first activity becomes visible and after the last one stops, and turns them into foreground
    // and background notifications.
    public static class ApplicationObserver implements LifecycleObserver {

        private ApplicationObserver() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart(@NonNull LifecycleOwner owner) {
            // The registered LifecycleDispatcher is told first, then each ComponentEventListener
            // in turn.
            LifecycleDispatcher lifecycle = ServiceRegistry.getService(LifecycleDispatcher.class);
            lifecycle.onAppForeground();

            List<ComponentEventListener> pageListeners = ServiceRegistry.getServices(ComponentEventListener.class);
            for (ComponentEventListener eventListener : pageListeners) {
                eventListener.onForeground();
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop(@NonNull LifecycleOwner owner) {
            // Mirrors onStart: the registered dispatcher hears about background first, then each
            // ComponentEventListener.
            LifecycleDispatcher lifecycle = ServiceRegistry.getService(LifecycleDispatcher.class);
            lifecycle.onAppBackground();

            List<ComponentEventListener> pageListeners = ServiceRegistry.getServices(ComponentEventListener.class);
            for (ComponentEventListener eventListener : pageListeners) {
                eventListener.onBackground();
            }
        }
    }

    @Override
    public MainComponent getMainComponent() {
        return mainComponent;
    }

    @Override
    public void onSplashCreate(Activity activity, Bundle savedInstanceState) {
        // Layer index 0 is requested for the splash, and its root view becomes the activity's
        // whole content before any listener sees the component, so listeners can add views into
        // it.
        LayerView splashLayer = LayerFactory.createLayer(activity, 0);
        activity.setContentView(splashLayer.getView());

        // Unlike the main component, this one is not kept in a field; listeners get it only
        // through this call.
        PageComponent component = new PageComponent(environment, activity, splashLayer, savedInstanceState);
        for (ComponentListener listener : listeners) {
            listener.onSplashCreate(component);
        }
    }

    @Override
    public boolean onSplashBackPressed() {
        // Stops at the first listener returning true, so later listeners are not asked; with no
        // consumer, or an empty list, the result is false.
        for (ComponentListener listener : listeners) {
            if (listener.onSplashBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSplashDestroy() {
        for (ComponentListener listener : listeners) {
            listener.onSplashDestroy();
        }
    }

    @Override
    public void onMainViewCreate(Activity activity, Bundle savedInstanceState) {
        // Built with no layer, unlike the splash component, and it replaces any previous main
        // component before listeners are told.
        mainComponent = new PageComponent(environment, activity, null, savedInstanceState);

        for (ComponentListener listener : listeners) {
            listener.onMainViewCreate(mainComponent);
        }
    }

    @Override
    public void onMainViewStart() {
        for (ComponentListener listener : listeners) {
            listener.onMainViewStart();
        }
    }

    @Override
    public void onMainViewStop() {
        for (ComponentListener listener : listeners) {
            listener.onMainViewStop();
        }
    }

    @Override
    public void onMainViewPause() {
        for (ComponentListener listener : listeners) {
            listener.onMainViewPause();
        }
    }

    @Override
    public void onMainViewResume() {
        for (ComponentListener listener : listeners) {
            listener.onMainViewResume();
        }
    }

    @Override
    public void onMainViewDestroy() {
        for (ComponentListener listener : listeners) {
            listener.onMainViewDestroy();
        }
        // Cleared only after every listener has run, so listeners can still read getMainComponent
        // during their own destroy handling.
        mainComponent = null;
    }

    @Override
    public void onMainViewNewIntent(Intent newIntent) {
        for (ComponentListener listener : listeners) {
            listener.onMainViewNewIntent(newIntent);
        }
    }

    @Override
    public void onMainViewResult(int requestCode, int resultCode, @Nullable Intent data) {
        for (ComponentListener listener : listeners) {
            listener.onMainViewResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onMainViewBackPressed() {
        // Same first-consumer rule as the splash version: with listeners A then B, if A returns
        // true, B is never called and the result is true.
        for (ComponentListener listener : listeners) {
            if (listener.onMainViewBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onComponentAction(ComponentListener target, String action, Bundle data) {
        // Component listeners also receive the target; the event listeners below get only the
        // action and data, and only after all component listeners have run.
        for (ComponentListener listener : listeners) {
            listener.onComponentAction(target, action, data);
        }

        List<ComponentEventListener> pageListeners = ServiceRegistry.getServices(ComponentEventListener.class);
        for (ComponentEventListener eventListener : pageListeners) {
            eventListener.onComponentEvent(action, data);
        }
    }

    @Override
    public void onAppForeground() {
        for (ComponentListener listener : listeners) {
            listener.onAppForeground();
        }
    }

    @Override
    public void onAppBackground() {
        for (ComponentListener listener : listeners) {
            listener.onAppBackground();
        }
    }

    @Override
    public void onTerminate() {
        for (ComponentListener listener : listeners) {
            listener.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        for (ComponentListener listener : listeners) {
            listener.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        for (ComponentListener listener : listeners) {
            listener.onTrimMemory(level);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (ComponentListener listener : listeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (ComponentListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAgreePrivacy() {
        for (ComponentListener listener : listeners) {
            listener.onAgreePrivacy();
        }

        // Privacy consent reaches the component listeners first, then each event listener through
        // onPrivacyAgreed.
        List<ComponentEventListener> pageListeners = ServiceRegistry.getServices(ComponentEventListener.class);
        for (ComponentEventListener eventListener : pageListeners) {
            eventListener.onPrivacyAgreed();
        }
    }

    @Override
    public void initialize(Application application, Class<?> splashView, Class<?> mainView) {
        // The environment must exist before the action keys are registered and before any
        // listener's onAppCreate, since both read it.
        environment = new DefaultEnvironment(application);
        environment.getConfig();

        ActionProvider actionProvider = environment.getActionProvider();
        actionProvider.register("com.blm.splash", splashView);
        actionProvider.register("com.blm.main", mainView);

        Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        lifecycle.addObserver(new ApplicationObserver());

        // Listeners get onAppCreate in list order, and the bootstrap starts only after all of them
        // have run.
        listeners = loadListeners(application);
        for (ComponentListener listener : listeners) {
            listener.onAppCreate(environment);
        }

        ComponentBootstrap.start();
    }

    @Override
    public AppEnvironment getEnvironment() {
        return environment;
    }

    public final List<ComponentListener> loadListeners(Application context) {
        List<ComponentListener> listeners;
        // In the main process the multi-process flag comes from preferences, defaulting to true
        // when never stored, and the listeners registered under the main key are used.
        if (ProcessUtils.isMainProcess(context)) {
            //从本地配置读取router是否支持多进程
            boolean supportMultiProcess = context
                    .getSharedPreferences("routerMultiProcess",
                            Context.MODE_PRIVATE)
                    .getBoolean("isSupport", true);
            ServiceRegistry.setSupportMultiProcess(supportMultiProcess);
            listeners = ServiceRegistry.getServices(ComponentListener.class, "main");
        } else if (ProcessUtils.getProcessName(context).endsWith("blmRemoteRecordService")) {
            ServiceRegistry.setSupportMultiProcess(true);
            listeners = ServiceRegistry.getServices(ComponentListener.class, "blmRemoteRecordService");
        } else if (ProcessUtils.getProcessName(context).endsWith("blmRemoteTTSService")) {
            ServiceRegistry.setSupportMultiProcess(true);
            listeners = ServiceRegistry.getServices(ComponentListener.class, "blmRemoteTTSService");
        } else if (ProcessUtils.getProcessName(context).endsWith("blmRemoteIMService")) {
            ServiceRegistry.setSupportMultiProcess(true);
            listeners = ServiceRegistry.getServices(ComponentListener.class, "blmRemoteIMService");
        } else {
            // Any other process gets an immutable empty list and leaves the registry's
            // multi-process setting untouched.
            listeners = Collections.emptyList();
        }
        return listeners;
    }
}
