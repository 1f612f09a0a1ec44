/*
 * Serves permission, location and settings requests, mostly by delegating to the PermissionManager
 * singleton and to PermissionUtils, using the activity and app contexts inherited from the base
 * component. Creating the main view builds a PermissionViewHelper and subscribes an observer that
 * forwards updates to it, and destroying the main view unsubscribes that observer. Permission
 * results pass through the manager in onRequestPermissionsResult, and each permission it returns
 * goes to the helper. Each request method wraps the caller's callback in a BasePermissionCallback
 * that passes the result on unchanged. GPS availability combines the system location mode with the
 * GPS provider state, with an extra vendor check on MIUI.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.valdevia.router.interfaces.annotation.RouterService;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as a singleton under both the permission-service and component-listener interfaces,
 * at priority 300.
 */
@RouterService(interfaces = {IPermissionService.class, ComponentListener.class}, priority = 300, singleton = true)
public class LocationPermissionService extends BaseComponent implements IPermissionService {

    // Null until onMainViewCreate runs, so every use checks it first; it keeps its value after
    // onMainViewDestroy.
    public PermissionViewHelper permissionHelper;

    // Held in a final field so that the same instance passed to addObserver can later be removed
    // by deleteObserver.
    public final Observer locationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (permissionHelper != null) {
                permissionHelper.onUpdate(data);
            }
        }
    };

    @Override
    public void onMainViewCreate(MainComponent mainComponent) {
        super.onMainViewCreate(mainComponent);
        permissionHelper = new PermissionViewHelper(mainComponent.getActivity());
        // Subscribing after the helper is built means the first update already finds the helper
        // non-null.
        PermissionUtils.addObserver(locationObserver);
    }

    @Override
    public void onMainViewDestroy() {
        super.onMainViewDestroy();
        PermissionUtils.deleteObserver(locationObserver);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request that the manager returns decides which permissions reach the helper; a null
        // request or a null permission list reports nothing.
        PermissionRequest result = PermissionManager.getInstance().handlePermissionResult(mActivityContext.getActivity(), requestCode, permissions, grantResults);
        if (result != null && result.getPermissions() != null) {
            for (String permission : result.getPermissions()) {
                if (permissionHelper != null) {
                    permissionHelper.onPermissionResult(permission);
                }
            }
        }

    }


    @Override
    public void requestPermissions(@NonNull String[] permissions, String rationale, @NonNull final PermissionCallback listener) {
        // The anonymous callback needs both contexts for its base class and hands the result
        // straight to listener, which must not be null.
        PermissionManager.getInstance().requestPermissions(mActivityContext.getActivity(), permissions, rationale, new BasePermissionCallback(mAppContext, mActivityContext) {
            @Override
            public void onResult(PermissionResult result) {
                listener.onResult(result);
            }
        });
    }

    @Override
    public boolean hasPermissions(@NonNull String[] permissions) {
        // Checks use the application context, so they work without a live activity, while requests
        // go through the activity.
        return PermissionManager.getInstance().hasPermissions(mAppContext.getContext(), permissions);
    }


    @Override
    public void requestSinglePermission(@NonNull String permission, @NonNull final PermissionCallback listener) {
        PermissionManager.getInstance().requestPermission(mActivityContext.getActivity(), permission, new BasePermissionCallback(mAppContext, mActivityContext) {
            @Override
            public void onResult(PermissionResult result) {
                listener.onResult(result);
            }
        });
    }

    @Override
    public void requestPermissionsSilently(@NonNull String[] permissions, @NonNull final PermissionCallback listener) {
        PermissionManager.getInstance().requestPermissionsSilently(mActivityContext.getActivity(), permissions, new BasePermissionCallback(mAppContext, mActivityContext) {
            @Override
            public void onResult(PermissionResult result) {
                listener.onResult(result);
            }
        });
    }

    @Override
    public void requestPermissionWithTip(@NonNull String permission, String rationale, @NonNull final PermissionCallback listener) {
        PermissionManager.getInstance().requestPermissionWithTip(mActivityContext.getActivity(), permission, rationale, new BasePermissionCallback(mAppContext, mActivityContext) {
            @Override
            public void onResult(PermissionResult result) {
                listener.onResult(result);
            }
        });
    }

    @Override
    public void requestPermissionWithSetting(@NonNull final String permission, final String rationale, @NonNull final PermissionCallback listener) {
        PermissionManager.getInstance().requestPermissionWithSetting(mActivityContext.getActivity(), permission, rationale, new BasePermissionCallback(mAppContext, mActivityContext) {
            @Override
            public void onResult(PermissionResult result) {
                listener.onResult(result);
            }
        });
    }


    @Override
    public int getPermissionState(String permission) {
        // Unlike most checks here, the state is read against the current activity.
        return PermissionUtils.getPermissionState(mActivityContext.getActivity(), permission);
    }

    @Override
    public boolean isPermissionGranted(String permission) {
        return PermissionRules.isPermissionGranted(permission);
    }

    @Override
    public boolean isPermissionRequired(String permission) {
        return PermissionRules.isPermissionRequired(permission);
    }

    // Unlike onRequestPermissionsResult, this takes the activity from the caller and drops the
    // returned request, so the view helper is not notified.
    @Override
    public void handlePermissionResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.getInstance().handlePermissionResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public boolean hasPermission(@NonNull String permission) {
        return PermissionManager.getInstance().hasPermission(mAppContext.getContext(), permission);
    }

    @Override
    public void openAppSettings() {
        PermissionManager.getInstance().openAppSettings(mActivityContext.getActivity());
    }

    @Override
    public void openGpsSettings() {
        // Opens the system location settings screen first. If launching it fails, MIUI devices get
        // the vendor permission editor for this package and other devices get a toast asking the
        // user to turn on GPS in settings.
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            if (RomUtils.isMiui()) {
                Intent intent;
                try {
                    intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("extra_pkgname", mAppContext.getContext().getPackageName());
                    mAppContext.getContext().startActivity(intent);
                } catch (Exception e1) {
                    // If the vendor screen also fails on MIUI, a tip is shown instead of a toast.
                    ServiceLocator.getService(ToastService.class).showTip("打开设置失败，请到设置中打开GPS");
                }
            } else {
                ServiceLocator.getService(ToastService.class).showToast("打开设置失败，请到设置中打开GPS");
            }

        }
    }


    @Override
    public boolean isLocationAvailable() {
        // On MIUI a true GPS result is confirmed against the vendor location switch, while a false
        // result is returned without that check.
        boolean ret = isGpsEnabled(mAppContext.getContext());
        if (ret && RomUtils.isMiui()) {
            ret = RomUtils.isLocationEnabled(mAppContext.getContext());
        }
        return ret;
    }

    @Override
    public boolean isNotificationEnabled() {
        return PermissionUtils.isNotificationEnabled(mAppContext.getContext());
    }


    @Override
    public void openWifiSettings() {
        Intent intent = null;
        // Android Q and later open the Wi-Fi settings panel, and earlier versions open the full
        // Wi-Fi settings screen; a failure to launch is swallowed, so the call then does nothing
        // visible.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent = new Intent(Settings.Panel.ACTION_WIFI);
            } else {
                intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppContext.getContext().startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isPrivacyAgreed() {
        // Reads the stored privacy-consent flag, which is false if it was never written.
        return mAppContext.getConfig().getBoolean("isAgreePrivacy", Boolean.FALSE);
    }

    @Override
    public boolean isPermissionAllowed(String permission) {
        return PermissionManager.getInstance().isPermissionAllowed(permission);
    }

    @Override
    public int getAppOpsMode(String permission) {
        return PermissionUtils.getAppOpsMode(mAppContext.getContext(), permission);
    }

    @Override
    public String getDeniedMessage(@NonNull List<String> deniedPermissions) {
        return PermissionUtils.getDeniedMessage(mAppContext, deniedPermissions);
    }

    @Override
    public int getLocationMode() {
        return PermissionManager.getInstance().getLocationMode(mAppContext.getContext());
    }

    // Returns true only when the GPS provider exists, the location mode is high accuracy or
    // device-only, and the provider is enabled; any exception leaves the default of false. For
    // example, battery-saving mode gives false even when the GPS provider is enabled.
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;
        if(lm==null){
            return false;
        }
        try {
            boolean locationProviderExist = lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
            if (locationProviderExist) {
                // A missing setting reads as LOCATION_MODE_OFF, which returns false.
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                    return false;
                } else if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY && locationMode != Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                    // only high accuracy and device-only modes count as GPS on
                    return false;
                }
            }
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return false;
            }
            // An enabled provider still gives false here if the provider list did not contain GPS.
            enabled = locationProviderExist;
        }catch (Exception e){
        }
        return enabled;
    }

}
