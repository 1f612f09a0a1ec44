/*
 * Holds the settings, callbacks and server protocol for one face verification run, shared through
 * the lazily created singleton from getInstance. Callers fill in the context, IDs, callbacks and
 * UI classes, then call setProtocol to install the server protocol. That call also pushes a token
 * into FaceDataFrameInfo.info_cache and switches SgomInfoManager simple-flag detection, and most
 * getters then derive client, document, OSS and navigation settings from the protocol, caching
 * livenessMode and ossExpireTime lazily. Errors leave through sendErrorAndExit to resultCallback
 * on the main thread, and reset clears the per-run fields before the next verification.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;
import com.dtf.face.api.IDTFragment;
import com.dtf.face.api.IDTLoadingFragment;
import com.dtf.face.api.IDTUIListener;
import com.dtf.face.config.AndroidClientConfig;
import com.dtf.face.config.AndroidDocConfig;
import com.dtf.face.config.Coll;
import com.dtf.face.config.CustomUIConfig;
import com.dtf.face.config.NavigatePage;
import com.dtf.face.config.OSSConfig;
import com.dtf.face.config.Protocol;
import com.dtf.face.config.ProtocolContent;
import com.dtf.face.config.SDKAction;
import com.dtf.face.config.SceneEnv;
import com.dtf.face.config.WishConfig;
import com.dtf.face.log.RecordService;
import com.dtf.face.network.model.NetworkEnv;
import com.dtf.face.utils.ClientConfigUtil;
import com.dtf.face.verify.IFlowCheck;
import com.dtf.face.verify.IOcrResultCallback;
import com.dtf.face.verify.IVerifyResultCallBack;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 配置类，包含所有的可配置信息
 */
public class FaceVerifyConfig {

    /**
     * application上下文，避免持有 Activity 等 Context 的强引用
     */
    public Context appContext;

    /**
     * Weak reference to the context passed to setContext, so this long-lived object does not keep
     * that context alive; read it through getContextFromRef, which yields null once the referent
     * is cleared or collected.
     */
    public WeakReference<Context> contextRef;
    /**
     * 协议内容
     */
    public Protocol protocol;
    /**
     * 流程控制，默认为空
     */
    public IFlowCheck flowCheck;
    /**
     * OCR验证结果回调，默认为空
     */
    public IOcrResultCallback ocrCallback;
    /**
     * 外部回调，默认为空
     */
    public IVerifyResultCallBack resultCallback;
    /**
     * 证书ID
     */
    public String certifyId;
    /**
     * 流水号，用于区分每次业务流程
     */
    public String transactionId = Util.createTransactionId();
    /**
     * 用于接入方拓展字段
     */
    public JSONObject extraParams;
    /**
     * 支持自定义UI
     */
    public IDTUIListener uiListener;
    /**
     * 默认UI
     */
    public DefaultUIListener defaultUiListener = new DefaultUIListener();
    /**
     * 场景码
     */
    public String sceneCode;
    /**
     * 流程类型
     */
    public String flowType;
    /**
     * 支持自定义UI Fragment
     */
    public Class<? extends IDTFragment> fragmentClass;
    /**
     * 支持自定义加载页UI
     */
    public Class<? extends IDTLoadingFragment> loadingFragmentClass;
    /**
     * 支持自定义活体页UI
     */
    public Class<? extends IDTFragment> livenessFragmentClass;
    /**
     * 支持自定义结果页UI
     */
    public Class<? extends IDTFragment> successFragmentClass;
    /**
     * 支持自定义结果页
     */
    public Class resultPageClass;
    /**
     * OSS配置信息
     */
    public OSSConfig ossConfig;
    /**
     * 是否启动风险探测
     */
    public boolean guardEnabled;
    /**
     * 是否进行文件加密
     */
    public boolean encryptionEnabled = true;
    /**
     * 网络环境
     */
    public NetworkEnv networkEnv;
    /**
     * 错误码被触发，避免重复触发
     */
    public AtomicBoolean errorReported = new AtomicBoolean(false);

    /**
     * 连续帧下限，默认值为20帧
     */
    public int captureFrameMin = 20;
    /**
     * 连续帧上限，默认值为20帧
     */
    public int captureFrameMax = 20;
    /**
     * 是否离线模式，默认不开启
     */
    public boolean offlineMode = false;
    /**
     * Only stored and returned by setSkipFlow and isSkipFlow here, and reset does not clear it.
     */
    public boolean skipFlow;
    /**
     * 自定义参数
     */
    public Map<String, String> customParams = new HashMap<>();
    /**
     * 远近活体标识：-1 未判断，1 开启，0 未开启
     */
    public int livenessMode = -1;
    /**
     * 是否初始化成功了
     */
    public boolean initialized = false;
    /**
     * 业务类型
     */
    public String bizType;
    /**
     * 上传OSS的过期时间
     */
    public long ossExpireTime = -1L;
    /**
     * 扩展字段
     */
    public String extInfo;
    /**
     * guard token
     */
    public String guardToken;
    /**
     * SDK日志调试模式
     */
    public boolean debugMode;
    /**
     * 客户token
     */
    public String extraToken;
    /**
     * 是否不请求后端
     */
    public boolean bypassAuth = false;
    /**
     * 業務BIZNO
     */
    public String bizNo = "";
    /**
     * 是否為人像活體(默認為證件活體)
     */
    public boolean faceOnlyMode = false;
    /**
     * sessionToken
     */
    public String sessionToken;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile FaceVerifyConfig instance;

    /**
     * Returns the process-wide config, creating it on first use; the second null check inside the
     * lock stops two threads that both saw null from each building an instance. isNearFarLiveness,
     * getErrorMessage and the Z1040 cleanup in sendErrorAndExit consult this singleton rather than
     * the receiver.
     */
    public static FaceVerifyConfig getInstance() {
        if (instance == null) {
            synchronized (FaceVerifyConfig.class) {
                if (instance == null) {
                    instance = new FaceVerifyConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Static accessor used by the runnable posted in sendErrorAndExit, so the callback is read
     * when the runnable runs on the main thread, not when it was posted.
     */
    public static IVerifyResultCallBack getResultCallback(FaceVerifyConfig config) {
        return config.resultCallback;
    }


    /**
     * 重置参数，用于多次验证
     */
    public void reset() {
        // Clears per-run state so the singleton can serve another verification. It leaves
        // protocol, ossConfig, bucketName, fragmentClass, successFragmentClass, resultPageClass,
        // appContext, extInfo, bizNo, flowType, offlineMode, encryptionEnabled and errorReported
        // untouched, so those values carry over unless the caller overwrites them.
        flowCheck = null;
        ocrCallback = null;
        resultCallback = null;
        uiListener = null;
        // A fresh transaction ID is generated here, so each run after reset carries its own ID.
        transactionId = Util.createTransactionId();
        extraParams = null;
        loadingFragmentClass = null;
        livenessFragmentClass = null;
        // wishConfig and UiConfigHelper are cleared together, matching setWishConfig, which also
        // resets UiConfigHelper when a new WishSdk config arrives.
        wishConfig = null;
        UiConfigHelper.reset();
        customParams.clear();
        try {
            if (contextRef != null) {
                // Only the referent is dropped; contextRef itself stays non-null, so
                // getContextFromRef returns null until setContext is called again.
                contextRef.clear();
            }
        } catch (Throwable thr) {
            // 忽略清理异常
        }
        //清空客户配置
        ClientConfigUtil.clear();
        //不请求后端
        bypassAuth = false;
        // isInitialized reports false from here until the next run calls setInitialized(true).
        initialized = false;

        // certifyId becomes an empty string rather than null, so reportExpiredCertification treats
        // any non-empty previous ID as changed. The two -1 sentinels set below make
        // isNearFarLiveness and getOssExpireTime recompute from the next protocol instead of
        // returning cached values.
        this.certifyId = "";
        //近距离/远距离模式
        livenessMode = -1;
        //清除oss的过期时间
        ossExpireTime = -1L;
        sceneCode = null;
    }

    public void setFragmentClass(Class<? extends IDTFragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public Class<? extends IDTFragment> getFragmentClass() {
        return fragmentClass;
    }

    /**
     * 设置上下文
     * @param context context
     */
    public void setContext(Context context) {
        // Clearing the old reference first drops the previous context as soon as it is replaced; a
        // null context is accepted and simply makes getContextFromRef return null.
        if (contextRef != null) {
            contextRef.clear();
        }
        contextRef = new WeakReference<>(context);
    }


    /**
     * Fluent setter; a non-null class is also logged to RecordService as a custom "guide" page
     * with its class name, while null just clears the custom loading page without logging.
     */
    public FaceVerifyConfig setLoadingFragment(Class<? extends IDTLoadingFragment> fragmentClass) {
        loadingFragmentClass = fragmentClass;
        if (fragmentClass != null) {
            // record
            RecordService.getInstance().recordEvent(2,
                    "customContent",
                    "type",
                    "guide",
                    "msg", fragmentClass.getName());
        }
        return this;
    }

    public Class<? extends IDTLoadingFragment> getLoadingFragmentClass() {
        return loadingFragmentClass;
    }

    /**
     * Same pattern as setLoadingFragment but logged as a custom "liveness" page; this setter
     * returns nothing, so it cannot be chained.
     */
    public void setLivenessFragment(Class<? extends IDTFragment> fragmentClass) {
        livenessFragmentClass = fragmentClass;
        if (fragmentClass != null) {
            // record
            RecordService.getInstance().recordEvent(2,
                    "customContent",
                    "type",
                    "liveness",
                    "msg", fragmentClass.getName());
        }
    }

    public Class<? extends IDTFragment> getLivenessFragmentClass() {
        return livenessFragmentClass;
    }

    public void setSuccessFragment(Class<? extends IDTFragment> fragmentClass) {
        successFragmentClass = fragmentClass;
    }

    public Class<? extends IDTFragment> getSuccessFragmentClass() {
        return successFragmentClass;
    }

    public void setResultPageClass(Class resultPageClass) {
        this.resultPageClass = resultPageClass;
    }

    public Class getResultPageClass() {
        return resultPageClass;
    }

    /**
     * The argument must be non-null, because its BucketName is copied into bucketName before the
     * config is stored.
     */
    public void setOssConfig(OSSConfig ossConfig) {
        bucketName = ossConfig.BucketName;
        this.ossConfig = ossConfig;
    }

    /**
     * 设置bizNo
     * @param bizNo
     */
    public void setBizNo (String bizNo) {
        this.bizNo = bizNo;
    }

    /**
     * 綁定BucketName
     */
    public String bucketName;

    /**
     * Returns the bucket recorded last, either by setOssConfig or by getOssConfigWithBucket
     * falling back to the protocol; null when neither has run.
     */
    public String getBucketName() {
        return bucketName;
    }

    /**
     * 獲取BizNo
     * @return
     */
    public String getBizNo() {
        return bizNo;
    }


    /**
     * 获取 OssConfig，未设置时使用协议中的配置并记录 BucketName
     */
    public OSSConfig getOssConfigWithBucket() {
        // An explicitly set OSS config wins; only without one is the protocol's dtOSSConfig used,
        // and its bucket is then recorded. Returns null when neither exists, leaving bucketName
        // unchanged.
        if (ossConfig != null) {
            return ossConfig;
        }
        OSSConfig config = getDtOssConfig();
        if (config != null) {
            bucketName = config.BucketName;
        }
        return config;
    }

    /**
     * 获取OSS配置
     */
    public OSSConfig getOssConfig() {
        return ossConfig;
    }

    /**
     * 是否尽可能使用OSS
     */
    public boolean isUseOssAsPossible() {
        // Reads only the explicitly set config, so a protocol-supplied OSS config never turns this
        // on.
        return ossConfig != null && ossConfig.useOSSAsPossible;
    }

    /**
     * 记录结果回调
     */
    public FaceVerifyConfig setResultCallback(IVerifyResultCallBack callback) {
        this.resultCallback = callback;
        return this;
    }

    /**
     *设置protocol协议
     */
    public void setProtocol(Protocol protocol) {
        // Clearing the cached expiry makes getOssExpireTime recompute it from the new protocol's
        // server time; livenessMode is not reset here.
        this.ossExpireTime = -1L;
        this.protocol = protocol;
        // The frame token cache is fed from the client config token when that is non-empty,
        // otherwise from the content-level token, which may itself be null or empty; with no
        // protocol or no content the cache keeps its previous value.
        if (protocol != null && protocol.protocolContent != null) {
            if (protocol.protocolContent.androidClientConfig != null &&
                    !TextUtils.isEmpty(protocol.protocolContent.androidClientConfig.token)) {
                FaceDataFrameInfo.info_cache = protocol.protocolContent.androidClientConfig.token;
            } else {
                FaceDataFrameInfo.info_cache = protocol.protocolContent.token;
            }
        }
        // Runs after the protocol is stored, because applySimpleFlags reads it through
        // getAndroidClientConfig; a null protocol therefore turns simple-flag detection on.
        applySimpleFlags();
    }

    public FaceVerifyConfig setFlowCheck(IFlowCheck check) {
        this.flowCheck = check;
        return this;
    }

    /**
     * 设置ocr的verify回调
     */
    public FaceVerifyConfig setOcrCallback(IOcrResultCallback callback) {
        this.ocrCallback = callback;
        return this;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public String getSceneCode(){
        return sceneCode;
    }


    public IDTUIListener getCustomUiListener() {
       return uiListener;
    }

    /**
     * 设置 UI Listener
     * @param uiListener listener
     */
     public void setCustomUiListener(IDTUIListener uiListener) {
        this.uiListener = uiListener;
    }

    public void setSessionToken(String token) {
        this.sessionToken = token;
    }

    public String getSessionToken() {
        return this.sessionToken;
    }

    /**
     * 获取证书ID
     * @return
     */
    public String getCertifyId() {
        return certifyId;
    }

    /**
     * 设置证书ID
     * @param certifyId
     */
    public void setCertifyId(String certifyId) {
        this.certifyId = certifyId;
    }

    /**
     * 接入方扩展字段
     * @param key key
     * @param value value
     */
    public void putCustomParam(String key, String value) {
        // Null keys are ignored; null values are stored. On the singleton these entries also
        // override error messages: putCustomParam("ABC", "Try again") makes
        // getErrorMessage("VerifyError|ABC") return "Try again".
        if (key != null) {
            this.customParams.put(key, value);
        }
    }

    public String getCustomParam(String key) {
        return this.customParams.get(key);
    }

    /**
     * 获取 application 上下文，未设置时从 SettingsHolder 获取并上报一次 Z1045
     */
    public Context getContext() {
        // Falls back to the context held by SettingsHolder and, on the first fallback only,
        // reports Z1045 through sendErrorAndExit even when that fallback did find a context. reset
        // leaves errorReported set, so later runs do not report it again; the result is still null
        // if SettingsHolder has no context.
        if (appContext == null) {
            setAppContext(SettingsHolder.getInstance().getContext());
            // getAndSet lets only one caller report, even when several threads reach the fallback
            // together.
            if (!errorReported.getAndSet(true)) {
                sendErrorAndExit("Z1045", null);
            }
        }
        return appContext;
    }

    /**
     * 根据上传配置刷新加密标识
     */
    public void refreshEncryptionFlag() {
        // Only changes the flag when the protocol carries upload settings: encryptionDegrade true
        // turns encryption off, false turns it on; otherwise the previous value, initially true,
        // is kept.
        AndroidClientConfig config = getAndroidClientConfig();
        if (config != null && config.getUpload() != null) {
            this.encryptionEnabled = !config.getUpload().encryptionDegrade;
        }
    }

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    public Context getContextFromRef(){
        return contextRef != null ? contextRef.get():null;
    }


    public AndroidClientConfig getAndroidClientConfig() {
        // Each protocol getter here returns null instead of throwing when the protocol or its
        // content is missing, so callers need only a null check on the result.
        return protocol != null && protocol.protocolContent != null ? protocol.protocolContent.androidClientConfig : null;
    }


    public ProtocolContent getProtocolContent() {
        return protocol != null ? protocol.protocolContent : null;
    }

    public AndroidDocConfig getDocConfig() {
        return protocol != null && protocol.protocolContent != null ? protocol.protocolContent.docConfig : null;
    }

    public AndroidDocConfig getDocConfigOrNull() {
        return protocol != null && protocol.protocolContent != null && protocol.protocolContent.docConfig != null ?
            protocol.protocolContent.docConfig : null;
    }

    /**
     * 获得协议中的OSS配置
     * @return
     */
    public OSSConfig getDtOssConfig() {
        return protocol != null && protocol.protocolContent != null ? protocol.protocolContent.dtOSSConfig : null;
    }

    public NetworkEnv getNetworkEnv(){
        return networkEnv;
    }

    public void setNetworkEnv(NetworkEnv env){
        this.networkEnv = env;
    }

    /**
     * 设置连续帧下限
     * @param min min
     */
    public void setCaptureFrameMin(int min) {
        // Zero and negative values are ignored, keeping the previous value (20 by default);
        // neither setter checks that the lower limit stays at or below the upper one.
        if (min > 0) {
            this.captureFrameMin = min;
        }
    }

    /**
     * 设置连续帧上限
     * @param max max
     */
    public void setCaptureFrameMax(int max) {
        if (max > 0) {
            this.captureFrameMax = max;
        }
    }

    public int getCaptureFrameMin() {
        return captureFrameMin;
    }

    public int getCaptureFrameMax() {
        return captureFrameMax;
    }

    /**
     * 设置离线方式
     * @param offline 是否是离线模式
     */
    public void setOfflineMode(boolean offline) {
        this.offlineMode = offline;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }


    /**
     * 设置是否启动风险探测
     * @param enable true : 启动 false : 关闭
     */
    public void setGuardEnabled(boolean enable) {
        this.guardEnabled = enable;
    }

    /**
     * 流程跳转交互
     */
    public boolean proceedToNextFlow(Context context, String from, String to, Map<String, Object> data) {
        // Without a flowCheck the answer is false; otherwise the decision for the source and
        // target names is delegated to it.
        if (flowCheck != null) {
            return flowCheck.gotoNextFlow(context, from, to, data);
        }
        return false;
    }

    /**
     * @param skip skip
     */
    public void setSkipFlow(boolean skip) {
        this.skipFlow = skip;
    }

    public boolean isSkipFlow() {
        return skipFlow;
    }

    public FaceVerifyConfig setAppContext(Context context) {
        // Only the first non-null context is kept, converted to its application context; since
        // reset does not clear appContext, later calls never replace it.
        if (appContext == null && context != null) {
            this.appContext = context.getApplicationContext();
        }
        return this;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * 是否开启远近活体
     * @return
     */
    public boolean isNearFarLiveness() {
        // Lazily resolves the tri-state: 1 when the algorithm settings list "NearFarLiveness"
        // under liveness_combination, 0 when an algorithm object exists without it. With no client
        // config or no algorithm object, livenessMode stays -1 and the check repeats on the next
        // call.
        if (livenessMode == -1) {
            AndroidClientConfig clientConfig = FaceVerifyConfig.getInstance().getAndroidClientConfig();
            if (clientConfig !=null) {
                JSONObject jsonObject = clientConfig.getAlgorithm();
                if (jsonObject != null) {
                    JSONArray array = jsonObject.getJSONArray("liveness_combination");
                    if (array != null && array.contains("NearFarLiveness")) {
                        livenessMode = 1;
                    } else {
                        livenessMode = 0;
                    }
                }
            }
        }
        return livenessMode == 1;
    }

    /**
     * 判断是否是Ekyc场景
     * @return bool
     */
    public boolean isEkycFlow(){
         // Case-sensitive and null-tolerant comparison; flowType has no setter here and reset
         // leaves it unchanged.
         return "EKYC".equals(flowType);
    }

    /**
     * 獲取是否為人像活體
     * @return 是否為人像活體
     */
    public boolean isFaceOnlyMode() {
        return faceOnlyMode;
    }

    /**
     * 調整證件活體或人像活體
     * @param faceOnlyMode 是否為人像活體
     */
    public void setFaceOnlyMode(boolean faceOnlyMode) {
        this.faceOnlyMode = faceOnlyMode;
    }

    /**
     * 获取 guard token 或者 ApdidToken，并写入扩展字段
     */
    public String fetchGuardOrApdidToken() {
        // In an EKYC flow the token comes from ApdidTokenHelper.getApdidToken and is stored under
        // "apdidToken"; otherwise getGuardToken supplies it under "guardToken". extInfo is
        // rewritten only when non-empty and parseable as a JSON object, so {"a":1} in a non-EKYC
        // flow gains a guardToken entry beside "a"; the token is returned either way.
        String guardOrApdidTokenStr = "";
        if (isEkycFlow()) {
            // 获取 ApdidToken
            guardOrApdidTokenStr = ApdidTokenHelper.getApdidToken(getCertifyId());
            // 写入 apdidToken
            if (!TextUtils.isEmpty(extInfo)) {
                try {
                    JSONObject jsonObject = JSON.parseObject(extInfo);
                    jsonObject.put("apdidToken", guardOrApdidTokenStr);
                    extInfo = jsonObject.toJSONString();
                } catch (Throwable throwable) {
                    // 扩展字段不是合法 JSON 时保持原样
                }
            }
        } else {
            //获取 guard token
            guardOrApdidTokenStr = getGuardToken();
            // 写入 guardToken
            if (!TextUtils.isEmpty(extInfo)) {
                try {
                    JSONObject jsonObject = JSON.parseObject(extInfo);
                    jsonObject.put("guardToken", guardOrApdidTokenStr);
                    extInfo = jsonObject.toJSONString();
                } catch (Throwable throwable) {
                    // 扩展字段不是合法 JSON 时保持原样
                }
            }
        }
        return guardOrApdidTokenStr;
    }



    /**
     * 设置扩展字段
     * @param ext ext
     */
    public FaceVerifyConfig setExtInfo(String ext) {
        // Stores extInfo as given; the token entry is added later, on each getExtInfo call.
        this.extInfo = ext;
        return this;
    }


    /**
     * 获取扩展信息
     * @return
     */
    public String getExtInfo() {
        // Every read re-fetches the token and rewrites extInfo in place, so reading has a side
        // effect and the string reflects the token current at that moment.
        fetchGuardOrApdidToken();
        return extInfo;
    }


    /**
     * 记录Guard Token
     */
    public String getGuardToken() {
        // Delegates to fetchApdidToken and caches its result in guardToken.
        this.guardToken = fetchApdidToken();
        return guardToken;
    }

    public String fetchApdidToken() {
        // Asks ApdidTokenHelper.getGuardToken for the current certifyId and keeps the last
        // non-empty answer: a null or empty reply returns the previously cached guardToken, which
        // stays null until a fetch succeeds.
        String res = ApdidTokenHelper.getGuardToken(getCertifyId());
        if (res != null && !res.isEmpty()) {
            guardToken = res;
        }
        return guardToken;
    }

    /**
     * 设置业务类型
     * @param businessType 业务类型
     */
    public void setBizType(String businessType) {
        this.bizType = businessType;
    }

    public String getBizType() {
        return bizType;
    }

    /**
     * 调试模式
     * @param debugMode debugMode
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 提供一种失败时信息的获取
     * @param errorCode errorCode
     * @return
     */
    public String getErrorMessage(String errorCode) {
        // errorCode must be non-null. The prefix is removed with replace, so "VerifyError|ABC"
        // becomes "ABC".
        if (errorCode.startsWith("VerifyError|")) {
            //获取里面的code
            errorCode=errorCode.replace("VerifyError|","");
        }
        FaceVerifyConfig config = FaceVerifyConfig.getInstance();
        // A custom parameter keyed by the code, read from the singleton, takes priority over the
        // bundled message file.
        String msgContent = config.getCustomParam(errorCode);
        if (!TextUtils.isEmpty(msgContent)) {
            return msgContent;
        }
        try {
            // Looks up dtf_code_config.json in the app assets, trying the code itself and then the
            // code plus "-Android"; a hit yields the text followed by the code in parentheses,
            // e.g. "Failed" for "ABC" gives "Failed（ABC)". A miss is recorded and, like any read
            // or parse failure, including appContext still being null, leaves the result null or
            // empty.
            InputStream in = appContext.getResources().getAssets().open("dtf_code_config.json");
            String inStr = StreamUtils.readString(in);
            JSONObject jsonObject = JSON.parseObject(inStr);
            if (jsonObject.containsKey(errorCode)) {
                msgContent = jsonObject.getString(errorCode) + "（" + errorCode + ")";
            } else if (jsonObject.containsKey(errorCode + "-Android")) {
                msgContent = jsonObject.getString(errorCode + "-Android") + "（" + errorCode + ")";
            } else {
                // record
                RecordService.getInstance().recordEvent(4,
                        "errConfigParseError", "msg",
                        errorCode + "'s reason is not exist.");
            }
        } catch (Throwable throwable) {
            // 配置文件读取失败时返回已有内容
        }
        return msgContent;
    }


    /**
     * 是否初始化
     * @return
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 验证错误，发送给外部
     *
     * @param code   code
     * @param reason reason
     */
    public void sendErrorAndExit(String code, String reason) {
        // For Z1040 the cleanup helper runs first with the singleton's context; getContext may
        // itself report Z1045 back through this method if no app context is set yet.
        if ("Z1040".equals(code)) {
            CleanupHelper.cleanup(FaceVerifyConfig.getInstance().getContext());
        }
        // The code is recorded and, when file logging is off, the log is flushed before the
        // callback is invoked.
        RecordService.getInstance().recordEvent(2,
                "sendErrorCode", "errCode", code);
        if (!RecordService.NEED_FILE_LOG) {
            RecordService.getInstance().flush(true);
        }
        // resultCallback is invoked on the main thread in both branches: from another thread the
        // call is posted to the main looper, on the main thread it runs directly. With no callback
        // set the error is only recorded.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The callback is looked up when the posted runnable runs, so one replaced or
                    // cleared by reset in between is the one consulted.
                    if (FaceVerifyConfig.getResultCallback(FaceVerifyConfig.this) != null) {
                        FaceVerifyConfig.getResultCallback(FaceVerifyConfig.this).sendResAndExit(code, reason);
                    }
                }
            });
        } else {
            if (this.resultCallback != null) {
                this.resultCallback.sendResAndExit(code, reason);
            }
        }
    }

    /**
     * 获取默认的UI配置
     */
    public IDTUIListener getUiListener() {return defaultUiListener;}


    /**
     * 获取定制错误信息
     * @param type
     * @param subCode
     * @return
     */
    public String getCustomUiErrorMessage(int type, String subCode) {
        // Records which UI text type was requested before resolving the message through
        // UiConfigHelper, which must return a non-null config here.
        RecordService.getInstance().recordEvent(2,
                "customContent",
                "type",
                "ui",
                "paramType",String.valueOf(type));
        CustomUIConfig config = UiConfigHelper.getCustomUIConfig(type, subCode);
        config.isValid(); //用于埋点
        return config.getErrMsg();
    }

    /**
     * 设置是否不请求后端
     * @param bypass
     */
    public FaceVerifyConfig setBypassAuth(boolean bypass){
        this.bypassAuth = bypass;
        return this;
    }

    /**
     * 判断是否不请求后端
     * @return
     */
    public boolean isBypassAuth(){
        return this.bypassAuth;
    }

    /**
     * 设置流水号
     * @param transactionId transactionId
     */
    public FaceVerifyConfig setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public String getTransactionId() {
        // A null ID, e.g. after setTransactionId(null), is replaced by a freshly generated one on
        // the next read.
        if (transactionId == null) {
            transactionId = Util.createTransactionId();
        }
        return transactionId;
    }

    /**
     * 添加接入方拓展参数
     * @param jsonObject jsonObject
     */
    public void addExtraParams(JSONObject jsonObject) {
        // Created lazily; keys already present are overwritten by the incoming object's values.
        if (extraParams == null) {
            extraParams = new JSONObject();
        }
        extraParams.putAll(jsonObject);
    }

    public JSONObject getExtraParams() {
        return extraParams;
    }


    /**
     *设置客户Token
     * @param extraToken
     */
    public void setExtraToken(String extraToken) {
        this.extraToken = extraToken;
    }

    /**
     * 获取客户token
     * @return
     */
    public String getExtraToken() {
        return extraToken;
    }


    /**
     * WishSdk 配置
     */
    public WishConfig wishConfig;

    /**
     * 存储 WishSdk 配置
     */
    public void setWishConfig(WishConfig wishConfig) {
        // A non-null WishSdk config resets UiConfigHelper before being stored; passing null clears
        // the field without touching UiConfigHelper.
        if (wishConfig != null) {
            UiConfigHelper.reset();
        }
        this.wishConfig = wishConfig;
    }

    /**
     * 获得 WishSdk 配置
     */
    public WishConfig getWishConfig() {
        return wishConfig;
    }


    /**
     * 判断证书ID是否已变更，变更时记录并返回 true
     *
     * @param previous previous
     * @param next     next
     */
    public boolean reportExpiredCertification(String previous, final String next,
                                       final long cost, final String errMsg) {
        // True when previous is non-empty and differs from the current certifyId ignoring case;
        // then the previous ID, action name, cost and error text ("NULL" when empty) are recorded.
        // Previous "abc" against current "ABC" gives false, against "" gives true; an empty
        // previous gives false.
        if (!TextUtils.isEmpty(previous) && !previous.equalsIgnoreCase(getCertifyId())) {

            RecordService.getInstance().recordEvent(
                    4,
                    "expiredCertification",
                    "certifyId", previous,
                    "actionName", next,
                    "cost", String.valueOf(cost),
                    "errMsg", TextUtils.isEmpty(errMsg) ? "NULL" : errMsg);

            return true;
        }
        return false;
    }

    /**
     * 获取oss过期时间（秒）
     * @return
     */
    public long getOssExpireTime() {
        // -1 means not yet computed; a successful value stays cached until setProtocol or reset
        // restores -1.
        if (ossExpireTime != -1L) {
            return ossExpireTime;
        }
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        if (androidClientConfig != null) {
            SceneEnv sceneEnv = androidClientConfig.getSceneEnv();
            if (sceneEnv != null) {
                try {
                    // sysTime is a millisecond timestamp string: "120000" gives 120 + 900 = 1020
                    // seconds. Zero is recorded as an exception, and a null or non-numeric string
                    // throws and is recorded; both leave the result at -1, as does a missing
                    // client config or scene env, so the next call tries again.
                    String expireTimeStr = sceneEnv.sysTime;
                    long expireTime = Long.parseLong(expireTimeStr);
                    if (expireTime != 0L) {
                        // 服务器时间（毫秒）转为秒，再加 900 秒有效期
                        this.ossExpireTime = (expireTime / 1000L) + 900L;
                    } else {
                        RecordService.getInstance().recordEvent(3,
                                "ossExpiresException", "errMsg",
                                "sysTime is null");
                    }
                } catch (Throwable throwable) {
                    RecordService.getInstance().recordEvent(3,
                            "ossExpiresException", "errMsg",
                            RecordService.getStackTraceString(throwable));
                }
            }
        }
        return ossExpireTime;
    }

    /**
     * 判断证书ID是否已变更，变更时记录并返回 true
     *
     * @param previous previous
     * @param next     next
     */
    public boolean reportExpired(String previous, final String next, final long cost) {
        // Same check without an error message, so the record shows "NULL" for errMsg when the IDs
        // differ.
        return reportExpiredCertification(previous, next, cost, null);
    }


    /*
     * 是否启动风险探测
     */
    public boolean isGuardEnabled() {
        return guardEnabled;
    }

    /**
     * 获得定制页面设置
     * 优先使用SolutionConfig的配置，为null则使用AndroidClientConfig内的配置
     * SolutionConfig -> AndroidClientConfig
     *
     * @return 返回协议NavigatePage
     */
    public NavigatePage getNavigatePage() {
        // The solution config's navi wins; the client config's navi is used only when the first is
        // missing, and null comes back when neither exists or there is no protocol.
        NavigatePage page = null;
        if (protocol != null && protocol.protocolContent != null) {
            if (protocol.protocolContent.solutionConfig != null) {
                page = protocol.protocolContent.solutionConfig.navi;
            }
            if (page == null && protocol.protocolContent.androidClientConfig != null) {
                page = protocol.protocolContent.androidClientConfig.getNavi();
            }
        }
        return page;
    }

    /**
     * 获取OCR回调对象
     * @return
     */
    public IOcrResultCallback getOcrCallback() {
        return this.ocrCallback;
    }

    /**
     * 判断是否是legacy的UI
     */
    public boolean isLegacyUi() {
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        // False when no client config is present; otherwise true only for that exact ui value.
        return androidClientConfig != null && androidClientConfig.getUi() == 993;
    }

    /**
     * 判断是否进行OCR动作
     * @return
     */
    public boolean hasOcrAction() {
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        if (androidClientConfig == null) {
            return false;
        }
        ArrayList<SDKAction> actions = androidClientConfig.getSdkActionList();
        if (actions == null || actions.size() <= 0) {
            return false;
        }

        for (SDKAction action : actions) {
            // Matching ignores case, so "OCR" or "Ocr" actions count; a null actionName does not
            // match.
            if ("ocr".equalsIgnoreCase(action.actionName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是离线模式或者不请求后端
     */
    public boolean isOfflineOrBypass() {
        return offlineMode || isBypassAuth();
    }

    /**
     * 获取拍摄最大帧数
     * @return
     */
    public int getCaptureFrameCount() {
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        if (androidClientConfig != null) {
            Coll coll = androidClientConfig.getColl();
            if (coll != null) {
                // A positive limit is raised to at least 10, so 6 becomes 10 and 25 stays 25;
                // zero, negative or missing settings give 30. captureFrameMin and captureFrameMax
                // play no part here.
                int count = coll.getCaptureFrameLimit();
                if (count > 0) {
                    return Math.max(count, 10);
                }
            }
        }
        return 30;
    }

    /**
     * 判断证件采集类型是否为NFC
     * @return
     */
    public boolean isNfcDocument() {
        // True only when the protocol's document collection opType is exactly "NFC"; any missing
        // level gives false.
        return getProtocolContent() != null && getProtocolContent().docConfig != null &&
                getProtocolContent().docConfig.getColl() != null &&
                "NFC".equals(getProtocolContent().docConfig.getColl().opType);
    }

    /**
     * 获取 suitableType，未配置时返回 "0"
     * @return
     */
    public String getSuitableType() {
        AndroidClientConfig config = getAndroidClientConfig();
        // Returns the string "0" when there is no client config, no suitable map or no
        // suitableType key; a key mapped to null returns null.
        if (config != null && config.suitable != null && config.suitable.containsKey("suitableType")) {
            return config.suitable.get("suitableType");
        }
        return "0";
    }

    /**
     * 设置 suitableType
     * @param suitableType
     */
    public void setSuitableType(String suitableType) {
        AndroidClientConfig config = getAndroidClientConfig();
        if (config != null) {
            // Writes into the current protocol's map, so the value lasts only until setProtocol
            // installs another protocol; without a client config nothing is stored.
            config.suitable.put("suitableType", suitableType);
        }
    }

    /**
     * 根据 client config 配置，尝试开启或者关闭一些 guard 能力
     */
    public void applySimpleFlags() {

        // Detection defaults to on and is switched off only when simpleFlags has enable explicitly
        // false; a missing config, missing simpleFlags or absent enable key all leave it on.
        AndroidClientConfig clientConfig = getAndroidClientConfig();
        if (clientConfig == null) {
            SgomInfoManager.setSimpleFlagsDetect(true);
            return;
        }
        JSONObject simpleFlags = clientConfig.getSimpleFlags();
        if (simpleFlags != null && simpleFlags.containsKey("enable")) {
            if (!simpleFlags.getBooleanValue("enable")) {
                SgomInfoManager.setSimpleFlagsDetect(false);
                return;
            }
        }

        SgomInfoManager.setSimpleFlagsDetect(true);
    }
}
