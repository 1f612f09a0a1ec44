/*
 * Queues text-to-speech requests and plays them one at a time on a worker executor, reporting each
 * item's outcome to registered listeners and, through the speech manager's JS bridge, to script
 * code. playText converts the text through the engine, adds it to pendingQueue and submits a task
 * that calls speakText. speakText waits while paused and adjusts audio routing, then either plays
 * a prefixed sound file or hands the text to the speech manager, removing the item from
 * pendingQueue afterwards. A phone-state listener is registered on the main thread when the
 * executor is first created; it stops all playback when a call rings or goes off-hook, and it
 * tracks inCall.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.gauss.recorder.SpeexPlayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class TtsPlayer {

    public static final String logTag = "x11";

    /**
     * Bound to the main looper; used to register the phone listener and to post the 30001
     * notification after speech.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so it is fetched lazily on the first playText call and then shared by every
     * instance.
     */
    public static TelephonyManager telephonyManager = null;

    /**
     * Holds converted texts that are waiting or playing. It is guarded by synchronizing on the
     * queue itself, because the worker thread removes entries while callers add them and
     * LinkedList is not thread-safe.
     */
    public final Queue<String> pendingQueue = new LinkedList<>();
    /**
     * Copy-on-write, so notifyError can iterate while listeners are added; adding the same
     * listener twice keeps one entry.
     */
    public final Set<TtsListener> listeners = new CopyOnWriteArraySet<>();
    public final Lock lock;
    /**
     * speakText waits on this condition while paused is true, and re-checks paused after every
     * wake-up.
     */
    public final Condition resumeCondition;

    public PrePlayListener prePlayListener;
    public PhoneStateListener phoneStateListener;
    public TaskExecutor executor;

    /**
     * When false, playText rejects any request with 30002 while the phone is not idle; when true,
     * requests during a call are accepted, and on API 26+ a call start restarts the speech
     * manager.
     */
    public boolean callOngoing = false;
    public boolean inCall;
    public boolean paused;
    /**
     * One-shot request: enableSpeakerMode clears it only after the mode switch succeeds, so a
     * failed attempt is retried on the next speakText.
     */
    public boolean needsSpeakerMode;
    /**
     * Read from config at construction; playText sets it to false after each accepted request, so
     * the placeholder path runs at most once until it is set again.
     */
    public boolean mixedMode;
    public boolean speakerEnabled;
    /**
     * Held weakly so the phone listener does not keep the callback alive.
     */
    public WeakReference<PhoneStateCallback> callStateListenerRef;
    /**
     * Copied from defaultMinLevel at construction, so later changes to the static do not affect an
     * existing instance.
     */
    public int minLevel = defaultMinLevel;
    public static int defaultMinLevel = 0;

    public interface PhoneStateCallback {
        void onPhoneStateChanged(int state);
    }

    public interface PrePlayListener {
        void onBeforePlay();
    }

    /**
     * Reads config here, so SpeechManager must already supply a config when the singleton is first
     * created.
     */
    public TtsPlayer() {
        mixedMode = readMixedMusicMode();
        lock = new ReentrantLock();
        resumeCondition = lock.newCondition();
        needsSpeakerMode = false;
    }

    /**
     * The instance is created when this holder class is first initialised, on the first
     * getInstance call; class initialisation runs once.
     */
    public static class InstanceHolder {
        public static TtsPlayer instance = new TtsPlayer();
        public static TtsPlayer getInstance() { return instance; }

    }

    public static TtsPlayer getInstance() { return InstanceHolder.getInstance(); }

    public Set<TtsListener> getListeners() {
        return listeners;
    }

    public void addListener(TtsListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * A null or empty set is ignored.
     */
    public void addListeners(Set<TtsListener> listenerSet) {
        if (listenerSet == null || listenerSet.isEmpty()) return;
        synchronized (listeners) {
            listeners.addAll(listenerSet);
        }
    }

    /**
     * Example: the phone is off-hook, callOngoing is true and mixedMode is true. Listeners get
     * 30002 for the text, the converted ",,,," placeholder is queued and spoken, and a second task
     * waits 500 ms before queuing and speaking the real text. Because it is submitted to the same
     * executor after the placeholder task, it follows it.
     */
    public synchronized void playText(final String text, final int minLevel) {
        logDebug("playSound" + "    " + text);
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (telephonyManager != null) {
            // A non-idle phone with callOngoing false rejects the request before anything is
            // queued.
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                if (!callOngoing) {
                    logDebug("playSound->error status1: " + inCall + ", " + callOngoing);
                    notifyError(text, 30002);
                    return;
                }
            }
        }
        String realPlayText = text;
        boolean started = false;
        // during a call in mixed mode a placeholder is queued first and the real text follows after a delay
        if (telephonyManager != null) {
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE && callOngoing) {
                if (mixedMode) {
                    started = true;
                    notifyError(text, 30002);
                    realPlayText = ",,,,";
                }
            }
        }
        // Compares the caller's level with the field. With the field at 0, a request at level 0
        // plays and one at -1 is rejected with 30002.
        if (minLevel >= this.minLevel) {
            // Checked after any placeholder substitution. An empty text goes to ErrorReporter
            // only; listeners are not told.
            if (TextUtils.isEmpty(realPlayText)) {
                ErrorReporter.report("P0009", "E003", "12");
                return;
            }
            // The converted string is what gets queued, and speakText removes that same string, so
            // add and remove match.
            final String converted = TtsEngine.getInstance().convertText(realPlayText);
            synchronized (pendingQueue) {
                pendingQueue.add(converted);
            }
            // Only the first accepted request creates the executor and registers the phone
            // listener; stopPlayback cancels tasks but keeps the executor, so registration is not
            // repeated.
            if (executor == null) {
                executor = new TaskExecutor(1);
                registerPhoneListener();
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    speakText(converted);
                    // When conversion changed the text, the 30001 from speakText names the
                    // converted string, so listeners also get the original text with 30002.
                    if (!text.equals(converted)) {
                        notifyError(text, 30002);
                    }
                }
            });
            mixedMode = false;
            if (started) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The sleep occupies the worker thread, so every later task waits
                            // behind it.
                            Thread.sleep(500);
                            String delayedText = TtsEngine.getInstance().convertText(text);
                            synchronized (pendingQueue) {
                                pendingQueue.add(delayedText);
                            }
                            speakText(delayedText);
                            if (!text.equals(delayedText)) {
                                notifyError(text, 30002);
                            }
                        } catch (InterruptedException e) {
                            notifyError(text, 30002);
                            Map<String, String> errorInfo = new HashMap<>();
                            errorInfo.put("action", "playTTS");
                            errorInfo.put("value", text);
                            errorInfo.put("value1", Log.getStackTraceString(e));
                            sendMapToJs(errorInfo);
                            try {
                                JSONObject object = new JSONObject();
                                object.put("msg", Log.getStackTraceString(e));
                                object.put("text", text);
                                sendJsEvent("playTTSError", object.toString());
                            } catch (JSONException error) {}
                        }
                    }
                });
            }
            return;
        } else {
            notifyError(realPlayText, 30002);
            logDebug("playSound->error status2: " + speakerEnabled);
            return;
        }
    }

    /**
     * Uses defaultMinLevel as the request level; the call re-enters the same monitor, which Java
     * allows.
     */
    public synchronized void speak(String text) {
        playText(text, defaultMinLevel);
    }

    public final void sendJsEvent(String eventName, String eventData) {
        JsBridge bridge = SpeechManager.getInstance().getJsBridge();
        if (bridge != null) {
            bridge.sendEvent(eventName, eventData);
        }
    }

    /**
     * A missing key yields true, so mixed mode is on by default.
     */
    public static boolean readMixedMusicMode() {
        ConfigStore store = getConfig();
        return store.getBoolean("TTSMixedMusicMode", true);
    }

    public static ConfigStore getConfig() { return SpeechManager.getInstance().getConfig(); }

    public final Context getAppContext() { return SpeechManager.getInstance().getContext(); }

    /**
     * Skipped when no request is pending or music is playing. API 14 to 20 switch to MODE_IN_CALL,
     * and API 21+ to MODE_IN_COMMUNICATION. The speakerphone turns on only if the mode was already
     * the target or actually changed. Below API 14 nothing is switched, yet the flag is still
     * cleared. Exceptions are swallowed and leave the flag set.
     */
    public final synchronized void enableSpeakerMode() {
        if (!needsSpeakerMode) return;

        Context context = getAppContext();
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null)
            return;
        if (audioManager.isMusicActive())
            return;

        try {
            int oldMode = audioManager.getMode();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                if (oldMode == AudioManager.MODE_IN_CALL || isModeChanged(oldMode, audioManager)) {
                    audioManager.setSpeakerphoneOn(true);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (oldMode == AudioManager.MODE_IN_COMMUNICATION || isModeChanged(oldMode, audioManager)) {
                    audioManager.setSpeakerphoneOn(true);
                }
            }
            needsSpeakerMode = false;
        } catch (Exception e) {}
    }

    /**
     * True only when the manager's current mode differs from the mode read before setMode.
     */
    public final synchronized boolean isModeChanged(int oldMode, AudioManager audioManager) {
        return audioManager != null && oldMode != audioManager.getMode();
    }

    public final void sendMapToJs(Map<String, String> map) {
        JsBridge bridge = SpeechManager.getInstance().getJsBridge();
        if (bridge != null) {
            bridge.sendMap(map);
        }
    }

    /**
     * Runs on the executor thread for each queued item. Routing is reset first and restored in
     * finally, so every path, including exceptions and the end marker, restores it.
     */
    public final void speakText(String text) {
        try {
            if (TextUtils.isEmpty(text)) {
                notifyError(text, 30002);
                return;
            }

            int state = SpeechManager.getInstance().getState();
            // Any engine state other than 2 triggers a fresh initialize before speaking.
            if (state != 2) {
                SpeechManager.getInstance().initialize(null);
            }

            resetAudioRouting();
            if (prePlayListener != null) {
                prePlayListener.onBeforePlay();
            }

            // The wait happens after routing is reset and before speaker mode is applied, so a
            // resumed item still gets speaker mode.
            while (paused) {
                Logger.d(logTag, "pause");
                lock.lock();
                try {
                    resumeCondition.await();
                } finally {
                    lock.unlock();
                }
            }

            if (needsSpeakerMode) {
                enableSpeakerMode();
            }

            // The end marker is not spoken. It is dropped from the queue, and the 300 ms sleep
            // keeps the worker busy so isPlaying reports true meanwhile.
            if (!"SOUND_NAVI_END".equalsIgnoreCase(text)) {
                if (text.startsWith(">>CustomizedSound:")) {
                    // For example, ">>CustomizedSound:x.spx" plays "x.spx"; replace removes every
                    // occurrence of the prefix, not only the leading one.
                    String soundFile = text.replace(">>CustomizedSound:", "");
                    Logger.d(logTag, "playSoundFile " + soundFile);
                    // For custom sounds, removal from the queue happens in onFinish or when the
                    // player fails, using the full prefixed text as it was queued.
                    playFile(soundFile, text);
                } else {
                    // When the engine is unavailable, nothing is spoken, the text stays in
                    // pendingQueue and no listener is notified until stopPlayback.
                    if (TtsEngine.getInstance().isAvailable()) {
                        Logger.d(logTag, "TTS_Txt_Ex " + text);
                        SpeechManager.getInstance().speak(getAppContext(), text);
                        // Posted to the main thread, so listeners receive 30001 there after speak
                        // has returned on the worker.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyError(text, 30001);
                            }
                        });
                        SpeechManager.getInstance().onSpeakFinished();
                        synchronized (pendingQueue) {
                            pendingQueue.remove(text);
                        }
                    }
                }
            } else {
                synchronized (pendingQueue) {
                    pendingQueue.remove(text);
                }
                Thread.sleep(300);
            }
        } catch (Exception e) {
            // Any failure goes to listeners as 30002, to JS as a map, and to JS again as a
            // playTTSError event with the stack trace.
            notifyError(text, 30002);
            Map<String, String> errorInfo = new HashMap<>();
            errorInfo.put("action", "playTTS");
            errorInfo.put("value", text);
            errorInfo.put("value1", Log.getStackTraceString(e));
            sendMapToJs(errorInfo);
            try {
                JSONObject object = new JSONObject();
                object.put("msg", Log.getStackTraceString(e));
                object.put("text", text);
                sendJsEvent("playTTSError", object.toString());
            } catch (JSONException error) {}
        } finally {
            restoreAudioRouting();
        }
    }

    /**
     * playText is the prefixed text as queued, and audioFilePath is the stripped path; listeners
     * see the path, while queue removal uses the queued text.
     */
    public final void playFile(final String audioFilePath, final String playText) {
        try {
            final SpeexPlayer player = new SpeexPlayer(audioFilePath);
            player.setPlayListener(new SpeexPlayer.o0o0o() {
                @Override
                public void onStart() {}

                @Override
                public void onFinish() {
                    // The player is stopped before listeners get 30001 for the file path, and then
                    // the prefixed entry leaves the queue.
                    stopPlayer(player);
                    notifyError(audioFilePath, 30001);
                    synchronized (pendingQueue) {
                        pendingQueue.remove(playText);
                    }
                }
            });
            // A failure to create or start the player reports the file as failed and drops it
            // from the queue.
            player.syncStartPlay();
        } catch (Exception ex) {
            notifyError(audioFilePath, 30002);
            synchronized (pendingQueue) {
                pendingQueue.remove(playText);
            }
        }
    }

    public final void stopPlayer(SpeexPlayer player) {
        if (player != null)
            player.stopPlay();
    }

    public final void resetAudioRouting() {
        AudioRouteHelper.setRouting(getAppContext(), false);
    }

    public final void restoreAudioRouting() {
        AudioRouteHelper.restore(getAppContext());
    }

    /**
     * Cancels executor tasks first, then reports every still-queued item with 30002 and clears the
     * queue, and finally stops the engine. A worker removing its own item meanwhile is serialised
     * by the queue lock.
     */
    public void stopPlayback() {
        if (executor != null) {
            executor.cancelAll();
        }
        synchronized (pendingQueue) {
            for (String item : pendingQueue) {
                notifyError(item, 30002);
            }
            pendingQueue.clear();
        }
        if (TtsEngine.getInstance().isAvailable())
            TtsEngine.getInstance().stop();
    }

    /**
     * For any code other than 30001, a generic error action without the text is sent to the
     * bridge. Every non-null listener then receives the text and code, whatever the code.
     */
    public final void notifyError(String text, int errorCode) {
        JsBridge bridge = SpeechManager.getInstance().getJsBridge();
        if (bridge != null && errorCode != 30001) {
            try {
                JSONObject errJson = new JSONObject();
                errJson.put("action", "playXfTTSError");
                bridge.sendMessage(errJson.toString());
            } catch (JSONException e) {

            }
        }

        synchronized (listeners) {
            for (TtsListener listener : listeners) {
                if (listener != null)
                    listener.onPlayResult(text, errorCode);
            }
        }
    }

    /**
     * The result follows the executor's busy flag; engine state only changes the log. For example,
     * engine state 1 with an idle executor gives playing true and returns false, and a null
     * executor returns false.
     */
    public synchronized boolean isPlaying() {
        int engineState = TtsEngine.getInstance().getPlayingState();
        boolean playingFlag = false;
        if (executor != null) {
            playingFlag = executor.isBusy();
        }
        boolean playing = (engineState == 1) || playingFlag;
        logDebug("TTS正在播报" + " -> JniIsPlaying: " + engineState +
                ", " + (executor == null ? "singleThreadExecutor = null" : playingFlag));
        if (playing)
            return playingFlag;

        return playing;
    }

    /**
     * Posted to the main handler, so the listener is created and registered on the main thread. If
     * the context is null, nothing is registered, and playText will not try again because the
     * executor already exists.
     */
    public final void registerPhoneListener() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = getAppContext();
                if (context == null) {
                    return;
                }

                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int phoneState, String incomingNumber) {
                        super.onCallStateChanged(phoneState, incomingNumber);
                        PhoneStateCallback callback = null;
                        if (callStateListenerRef != null) {
                            callback = callStateListenerRef.get();
                        }

                        Logger.d(logTag, "phoneState " + phoneState);
                        switch (phoneState) {
                            // 来电
                            case TelephonyManager.CALL_STATE_RINGING:
                                // 去电
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                if (callback != null)
                                    callback.onPhoneStateChanged(phoneState);

                                // Ringing and off-hook are handled alike: mark the call, stop all
                                // playback, and on API 26+ restart the speech manager when
                                // callOngoing is set.
                                inCall = true;
                                stopPlayback();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (callOngoing) {
                                        SpeechManager.getInstance().stop();
                                        SpeechManager.getInstance().initialize(null);
                                    }
                                }
                                Map<String, String> callStatus = new HashMap<>();
                                // The only other state that reaches here is OFFHOOK.
                                callStatus.put("action", (phoneState == TelephonyManager.CALL_STATE_RINGING) ? "电话进来" : "拨打电话");
                                sendMapToJs(callStatus);

                                break;
                            // 挂断
                            case TelephonyManager.CALL_STATE_IDLE:
                                if (callback != null)
                                    callback.onPhoneStateChanged(phoneState);

                                // Hanging up only clears inCall and notifies; it does not resume
                                // or replay anything stopped when the call began.
                                inCall = false;
                                Map<String, String> hangUpStatus = new HashMap<>();
                                hangUpStatus.put("action", "挂断电话");
                                sendMapToJs(hangUpStatus);
                                break;
                            default:
                                // Any other state just clears inCall, without the callback or a JS
                                // message.
                                inCall = false;
                                break;
                        }
                    }
                };

                TelephonyManager telephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // The listener is also stored in phoneStateListener, and only call-state
                    // events are requested.
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        });
    }

    /**
     * Messages go only to the JS bridge, prefixed with the class tag; they are dropped when no
     * bridge is set.
     */
    public final void logDebug(String message) {
        JsBridge bridge = SpeechManager.getInstance().getJsBridge();
        if (bridge != null)
            bridge.log("PlaySoundUtils:" + message);
    }
}
