/*
 * Watches whether passive GNSS fixes keep arriving. Each valid fix sets state 0 and restarts a
 * timeout, and if no fix comes within intervalMs the timeout sets state 1. Both paths call
 * onStateChanged only when the state differs from lastState. start registers for passive updates
 * on the looper and arms the timeout; stop cancels both; isTargetState compares the current state
 * with the target chosen at construction.
 */
package unnamed;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapLocationListener;

/**
 * GPS单一策略
 */
public class GnssGatherStrategy extends LocationStrategyBase{

    //超时间隔，单位毫秒
    public int intervalMs = 5000;
    //目标状态
    public int targetState = -1;

    /**
     * Runs once intervalMs passes with no valid fix. Example with 5000 ms: a fix at t=0 and none
     * after sets state 1 and notifies once at t=5000. It fires again only after a new fix or start
     * reposts it.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            //超时后状态置为1，状态变化时通知回调
            state = 1;
            if (lastState != state) {
                callback.onStateChanged();
            }
            lastState = state;
        }
    };

    public AmapLocationListener gnssListener = new AmapLocationListener("Gather_GnssStgy") {
        @Override
        public void onLocationChanged(AmapLocation location) {
            // Invalid locations neither change the state nor reset the timer, so a stream of only
            // invalid fixes still ends in a timeout.
            if (!LocationValidator.isValid(location)) {
                return;
            }
            //收到有效定位后状态置为0，并重新开始超时计时
            state = 0;
            if (lastState != state) {
                callback.onStateChanged();
            }
            lastState = state;
            if (handler != null) {
                // Removing before posting keeps at most one timeout pending, so the deadline moves
                // to intervalMs after the latest valid fix.
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, intervalMs);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status) {
            
        }

        @Override
        public void onProviderEnabled(String provider) {
            
        }

        @Override
        public void onProviderDisabled(String provider) {
            
        }

    };

    /**
     * GPS构造函数
     * @param looper 所在的线程
     * @param strategyCallback 回调函数
     * @param intervalMs 超时间隔，单位毫秒
     * @param targetState 目标状态
     */
    public GnssGatherStrategy(AmapLooper looper, StrategyCallback strategyCallback, int intervalMs, int targetState) {
        super(looper, strategyCallback);
        this.intervalMs = intervalMs;
        this.targetState = targetState;
    }

    @Override
    public void stop() {
        handler.removeCallbacks(timeoutTask);
        AmapContext.getSignalManager().getGnss().removePassiveUpdates(gnssListener);
    }

    @Override
    public void start() {
        AmapContext.getSignalManager().getGnss().requestPassiveUpdates(gnssListener, looper);
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, intervalMs);
        }
    }

    @Override
    public boolean isTargetState() {
        // For example, with targetState 1 this is true from a timeout until the next valid fix.
        return state == targetState;
    }
}
