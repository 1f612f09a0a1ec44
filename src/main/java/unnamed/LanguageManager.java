/*
 * Resolves display texts for the verification screens from three layers: a caller-supplied config
 * map, language JSON files cached under the app cache directory's /dtf/lang/ folder, and Android
 * string resources as the last resort. The requested language is the value stored in
 * FaceVerifyConfig through setTransactionId, which applyLanguageFromExtParams fills from the extra
 * params. Download methods fetch one JSON file per language type in the background, name it
 * DTF_<type>_<LANG>_<version>.json and delete other versions. On first lookup, loadLangConfig
 * flattens those files into langMap. All lookup state lives in static fields that resetCache
 * clears between non-batch runs.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dtf.face.baseverify.R;
import com.dtf.face.config.AndroidClientConfig;
import com.dtf.face.config.AndroidDocConfig;
import com.dtf.face.config.Coll;
import com.dtf.face.log.RecordService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LanguageManager {
    /**
     * Flattened file texts keyed as type_key; null means not loaded yet, and getText loads the
     * files on first use.
     */
    public static Map<String, Object> langMap;
    /**
     * Caller-supplied overrides keyed by GUIDE_, FACE_ or DOC_ plus the config key;
     * getConfigString consults it before langMap.
     */
    public static Map<String, Object> configMap;
    /**
     * Resources for the requested language, built once in getText when that language differs from
     * the system language key.
     */
    public static Resources resources;
    public static List<String> langTypes;
    public static String guidePrefix = "GUIDE_";
    public static String facePrefix = "FACE_";
    public static String docPrefix = "DOC_";
    /**
     * Set once getText decides the requested language is null or the system one, so the app's own
     * resources are used instead of localized ones.
     */
    public static boolean useDefaultResources = false;
    /**
     * Language whose files loadLangConfig actually loaded; it becomes en when any type lacks files
     * for the requested language.
     */
    public static String currentLang = "en";

    /**
     * Accepts the app language only when it is a non-empty String; an unlisted code is still
     * logged with acceptConfig 0 and is still applied in the eKYC flow.
     */
    public static void applyLanguageFromExtParams(Map<String, Object> extraParams, String sourceInfo) {
        boolean isLangLegal = false;
        if (extraParams != null && extraParams.containsKey("ext_params_key_languageFromApp")) {
            Object langObj = extraParams.get("ext_params_key_languageFromApp");
            if (langObj instanceof String) {
                String langCode = (String) langObj;
                if (!TextUtils.isEmpty(langCode)) {
                    // 校验语言入参是否在支持列表内
                    if ("en".equals(langCode)
                            || "in".equals(langCode)
                            || "ja".equals(langCode)
                            || "ko".equals(langCode)
                            || "zh-CN".equals(langCode)
                            || "zh-HK".equals(langCode)
                            || "zh-TW".equals(langCode)) {
                        isLangLegal = true;
                    }

                    String isAcceptConfig = "0";
                    if (isLangLegal) {
                        isAcceptConfig = "1";
                    }

                    // 打印底层语言埋点
                    RecordService.getInstance().recordEvent(4, "zimLan",
                        "status", "init",
                        "caller", sourceInfo != null ? sourceInfo : "NONE",
                        "acceptConfig", isAcceptConfig,
                        "value", langCode);
                    // 合法请求或 eKYC 流程才生效语言配置
                    if (isLangLegal || FaceVerifyConfig.getInstance().isEkycFlow()) {
                        // The language code is stored through setTransactionId, and every later
                        // file lookup and resource choice reads it back through getTransactionId.
                        FaceVerifyConfig.getInstance().setTransactionId(langCode);
                    }
                }
            }
        }
    }

    public static void resetCache() {
        // In batch mode the loaded texts and the resource choice survive between calls.
        if (!SettingsHolder.getInstance().isBatchMode()) {
            langMap = null;
            resources = null;
            configMap = null;
            useDefaultResources = false;
        }
    }

    /**
     * For each language type, fetches the file at the version the server config names, using the
     * placeholder version when none is set.
     */
    public static void downloadDefaultLangFiles(Context context) {
        String language = FaceVerifyConfig.getInstance().getTransactionId();
        for (String langType : getLangTypes(context)) {
            ensureLangFile(context, language, langType);
        }
    }

    /**
     * Downloads the requested language and, unless it is en, also the en file that loadLangConfig
     * falls back to.
     */
    public static void ensureLangFile(Context context, String language, String langType) {
        String version = getMultiLangVersion(langType);
        downloadLangFile(context, version, language, langType);
        // 非英文，顺便下载一份英文
        if (!"en".equals(language)) {
            downloadLangFile(context, version, "en", langType);
        }
    }

    public static void ensureMultiLanguageFiles(Context context) {
        String language = FaceVerifyConfig.getInstance().getTransactionId();
        for (String langType : getLangTypes(context)) {
            ensureLangFiles(context, language, langType);
        }
    }

    public static void ensureLangFiles(Context context, String language, String langType) {
        // 上次下载失败或者文件不存在，都去下载指定语言
        if (PrefUtils.getBoolean(String.format("%s_%s", langType, language), false) || !isLangFileExists(context, null, language, langType)) {
            // The placeholder version v000000 makes downloadLangFile rename the file from its own
            // version field after the download.
            downloadLangFile(context, "v000000", language, langType);
        }
        // 英文文件是一定需要存在的
        if (!isLangFileExists(context, null, "en", langType)) {
            downloadLangFile(context, "v000000", "en", langType);
        }
    }

    /**
     * configType 0 parses config as JSON text, 1 reads it as a file path and 2 opens it from the
     * app assets; any other type returns an error text without touching configMap. Returns an
     * empty string on success, otherwise the error text.
     */
    public static String loadConfig(int configType, String config) {
        RecordService.getInstance().recordEvent(2, "customContent", "type", "text");
        JSONObject baseObj = new JSONObject();
        StringBuilder result = new StringBuilder();
        switch (configType) {
            case 0:
                try {
                    // 直接映射为键值对
                    baseObj = JSON.parseObject(config);
                } catch (Throwable t) {
                    // Null skips loadConfigMap, so a malformed string keeps the previous
                    // configMap; failures in cases 1 and 2 instead leave the initial empty object,
                    // which resets configMap to empty.
                    baseObj = null;
                    result.append("格式非法");
                }
                break;
            case 2:
                try {
                    InputStream inputStream = FaceVerifyConfig.getInstance().getContext().getAssets().open(config);
                    baseObj = JSON.parseObject(StreamUtils.readString(inputStream));
                } catch (Throwable t) {
                    result.append(RecordService.getStackTraceString(t));
                    RecordService.getInstance().recordException(t);
                }
                break;
            case 1:
                try {
                    File file = new File(config);
                    baseObj = readJsonFile(file);
                } catch (Throwable t) {
                    result.append(RecordService.getStackTraceString(t));
                    RecordService.getInstance().recordException(t);
                }
                break;
            default:
                return result.append("参数类型非法").toString();
        }

        if (null != baseObj) {
            // config不为空
            loadConfigMap(baseObj);
        }
        return result.toString();
    }

    /**
     * 获取人脸引导文案
     * 传了外部文案则走语言化文案，否则优先走外部配置
     */
    public static String getGuideString(Context context, int resId, String textKey) {
        String key = guidePrefix + textKey;
        // A non-null wish config makes the lookup skip configMap entirely and use only the
        // language files and resources.
        boolean isUsingExternalTxt = FaceVerifyConfig.getInstance().getWishConfig() != null;
        if (isUsingExternalTxt) {
            // 传了外部文案
            return getText(context, key, resId);
        } else {
            // 非传外部文案
            return getConfigString(context, key, resId);
        }
    }

    /**
     * 获取人脸相关文案
     * 传了外部文案则走语言化文案，否则优先走外部配置
     */
    public static String getFaceString(Context context, String textKey, int resId) {
        String key = facePrefix + textKey;
        boolean isUsingExternalTxt = FaceVerifyConfig.getInstance().getWishConfig() != null;
        if (isUsingExternalTxt) {
            // 传了外部文案
            return getText(context, key, resId);
        } else {
            // 非传外部文案
            return getConfigString(context, key, resId);
        }
    }

    /**
     * Looks up key in langMap, loading the files on the first call; if the key is missing, falls
     * back to the string resource resId. Returns an empty string when resId is -1 or no resources
     * could be chosen.
     */
    public static String getText(Context context, String key, int resId) {
        // 内部语言化文案
        String finalText = "";
        if (!TextUtils.isEmpty(key)) {
            if (null == langMap) {
                // 首次加载
                loadLangConfig(context);
            }
            if (null != langMap && langMap.containsKey(key)) {
                try {
                    finalText = langMap.get(key).toString();
                    return finalText;
                } catch (JSONException e) {
                }
            }
        }

        // 语言文件中没有就使用资源文案
        if (resId != -1) {
            // The resource choice is made once and cached: a null language, or one equal to the
            // system key, selects the default resources; any other language builds localized
            // resources for it.
            if (!useDefaultResources && resources == null) {
                String language = FaceVerifyConfig.getInstance().getTransactionId();
                if (language != null && !language.equals(LocaleUtils.getSystemLanguageKey())) {
                    resources = LocaleUtils.getLocalizedResources(context, FaceVerifyConfig.getInstance().getTransactionId());
                } else {
                    useDefaultResources = true;
                }
            }
            if (useDefaultResources) {
                finalText = ResourceUtils.getString(context, resId);
            } else if (null == resources) {
                // Localized resources could not be built, so the empty text is returned.
                return finalText;
            } else {
                finalText = resources.getString(resId);
            }
            return finalText;
        } else {
            return finalText;
        }
    }

    public static String getConfigString(Context context, String key, int resId) {
        // Caller overrides win over file and resource texts; any value type is turned into text
        // with String.valueOf.
        if (configMap != null && configMap.containsKey(key)) {
            return String.valueOf(configMap.get(key));
        } else {
            return getText(context, key, resId);
        }
    }

    public static String getLocalizedString(Context context, int resId, String textKey) {
        // textKey is used as the key as given, without a prefix.
        return getText(context, textKey, resId);
    }

    /**
     * Returns the parsed object, or an empty JSONObject when the file is missing or reading or
     * parsing throws; the error is logged, not rethrown.
     */
    public static JSONObject readJsonFile(File file) {
        try {
            if (file.exists()) {
                try (InputStream ins = new FileInputStream(file)) {
                    return JSON.parseObject(StreamUtils.readString(ins));
                }
            }
        } catch (Exception e) {
            RecordService.getInstance().recordEvent(4, "MultiLanException", "errMsg", RecordService.getStackTraceString(e));
        }
        return new JSONObject();
    }

    /**
     * Deletes every cached file of the same language and type whose version differs from version,
     * so only the newly downloaded file stays.
     */
    public static void removeOtherVersions(Context context, String language, String version, String langType) {
        if (context == null) {
            return;
        }
        File[] files = new File(context.getCacheDir(), "/dtf/lang/").listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                String fileVersion = getVersionFromFileName(name);
                // The language is upper-cased because the file names store it that way.
                if (language.toUpperCase().equals(getLangFromFileName(name, langType))) {
                    if (!fileVersion.equals(version)) {
                        FileUtils.delete(file);
                    }
                }
            }
        }
    }

    /**
     * For DTF_FACE_EN_v123.json, the text before the last dot is DTF_FACE_EN_v123, and the part
     * after the last underscore is v123. A name without a dot throws and yields an empty string.
     */
    public static String getVersionFromFileName(String name) {
        try {
            String base = name.substring(0, name.lastIndexOf("."));
            return base.substring(name.lastIndexOf("_") + 1);
        } catch (StringIndexOutOfBoundsException e) {
            RecordService.getInstance().recordEvent(4, "MultiLanException", "errMsg", RecordService.getStackTraceString(e));
            return "";
        }
    }

    /**
     * Strips the DTF_<type>_ prefix and returns what precedes the last underscore. For example,
     * DTF_FACE_ZH-CN_v2.json with type FACE gives ZH-CN. A name that lacks langType, or has no
     * later underscore, gives an empty string.
     */
    public static String getLangFromFileName(String name, String langType) {
        if (name.contains(langType)) {
            name = name.replace("DTF_" + langType + "_", "");
            int i = name.lastIndexOf("_");
            if (i > 0) {
                return name.substring(0, i);
            }
        }
        return "";
    }

    public static boolean isLangFileExists(Context context, String version, String language, String langType) {
        if (context == null) {
            return false;
        }
        // With no version or the placeholder, any cached file of this language and type counts;
        // otherwise only the exact DTF_<type>_<LANG>_<version>.json name does.
        if (StringUtils.isEmpty(version) || "v000000".equals(version)) {
            File dir = new File(context.getCacheDir() + "/dtf/lang/");
            if (!dir.exists()) {
                return false;
            }
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    if (getLangFromFileName(name, langType).equals(language.toUpperCase())) {
                        // 存在该语言文件
                        return true;
                    }
                }
            }
            return false;
        } else {
            return new File(context.getCacheDir() + "/dtf/lang/", String.format("DTF_%s_%s_%s.json", langType, language.toUpperCase(), version)).exists();
        }
    }

    /**
     * Prefers a non-empty multiLangVer from the client config, then the doc config's value as it
     * is, else an empty string; downloadLangFile treats empty as the placeholder version.
     */
    public static String getMultiLangVersion(String langType) {
        AndroidClientConfig androidClientConfig = FaceVerifyConfig.getInstance().getAndroidClientConfig();
        if (androidClientConfig != null) {
            Coll coll = androidClientConfig.getColl();
            if (coll != null) {
                if (!TextUtils.isEmpty(coll.multiLangVer)) {
                    return coll.multiLangVer;
                }
            }
        }
        AndroidDocConfig androidDocConfig = FaceVerifyConfig.getInstance().getDocConfigOrNull();
        if (androidDocConfig != null) {
            Coll coll = androidDocConfig.getColl();
            if (coll != null) {
                return coll.multiLangVer;
            }
        }

        return "";
    }

    /**
     * Skips the download when a matching file is cached or the download URL resource is empty. The
     * URL template gets the lower-cased type and the language as given, while the file name uses
     * the upper-cased language.
     */
    public static void downloadLangFile(final Context context, final String version, final String language, final String langType) {
        // 远程下载文件，本地有就不下了
        final String finalVersion = StringUtils.isEmpty(version) ? "v000000" : version;

        boolean isLangFileExists = isLangFileExists(context, finalVersion, language, langType);

        if (isLangFileExists) {
            return;
        }
        if (context != null) {
            String multiLanDownloadUrl = ResourceUtils.getString(context, R.string.dtf_multi_lan_download_url);
            if (TextUtils.isEmpty(multiLanDownloadUrl)) {
                return;
            }
            final String filename = String.format("DTF_%s_%s_%s.json", langType, language.toUpperCase(), finalVersion);
            final String url = String.format(multiLanDownloadUrl, langType.toLowerCase(), language);
            final File dir = new File(context.getCacheDir() + "/dtf/lang/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final File file = new File(dir.getAbsolutePath(), filename);
            try {
                // The download runs off the calling thread, so the file and the preference flag
                // may not be ready when downloadLangFile returns.
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        boolean result =
                                FileDownloader.download(url, context.getCacheDir() + "/dtf/lang/", filename, null, 0);
                        if (result) {
                            // 下载成功
                            if ("v000000".equals(finalVersion)) {
                                // 重命名
                                String version = renameLangFile(file);
                                // 删除之前的文件
                                if (!StringUtils.isEmpty(version)) {
                                    cleanOldLangFiles(context, language, version, langType);
                                }
                            } else {
                                cleanOldLangFiles(context, language, finalVersion, langType);
                            }
                            // 标明状态
                            PrefUtils.putBoolean(String.format("%s_%s", langType, language), false);
                        } else {
                            // 下载失败
                            PrefUtils.putBoolean(String.format("%s_%s", langType, language), true);
                            RecordService.getInstance().recordEvent(4, "MultiLanException", "downloadErrMsg", url);
                        }
                    }
                });
            } catch (Exception e) {
                // Reached only when scheduling the background task throws; the file is removed and
                // the failure flag set so the next ensure call retries.
                FileUtils.delete(file);
                RecordService.getInstance().recordEvent(4, "MultiLanException", "DownloadErrMsg", e.getMessage());
                PrefUtils.putBoolean(String.format("%s_%s", langType, language), true);
            }
        }
    }

    public static String renameLangFile(File file) {
        return renameWithVersion(file);
    }

    /**
     * Reads the version field and replaces v000000 in the path, so DTF_FACE_EN_v000000.json with
     * version v5 becomes DTF_FACE_EN_v5.json. Returns an empty string if the field is missing or
     * the rename fails.
     */
    public static String renameWithVersion(File file) {
        try {
            JSONObject jsonObject = readJsonFile(file);
            if (jsonObject.containsKey("version")) {
                String version = jsonObject.getString("version");
                if (file.renameTo(new File(file.getAbsolutePath().replace("v000000", version)))) {
                    return version;
                }
            }
        } catch (JSONException e) {
        }
        return "";
    }

    public static void cleanOldLangFiles(Context context, final String language, final String version, String langType) {
        removeOtherVersions(context, language, version, langType);
    }

    /**
     * Top-level scalars become type_key entries. Nested objects are flattened one level, so their
     * inner keys also become type_key without the parent key. For example,
     * {"title":"A","tips":{"hint":"B"}} under type FACE yields FACE_title and FACE_hint. langMap
     * must already exist.
     */
    public static void flattenLangJson(JSONObject jsonObject, String langType) {
        for (String key : jsonObject.keySet()) {
            Object obj = jsonObject.get(key);
            if (obj instanceof JSONObject) {
                flattenJsonMap((JSONObject) obj, langType);
            } else {
                langMap.put(langType + "_" + key, obj);
            }
        }
    }

    public static void flattenJsonMap(JSONObject jsonObject, String langType) {
        if (langMap != null) {
            Set<Map.Entry<String, Object>> sets = jsonObject.getInnerMap().entrySet();
            for (Map.Entry<String, Object> entry : sets) {
                String key = entry.getKey();
                Object value = entry.getValue();
                langMap.put(langType + "_" + key, value);
            }
        }
    }

    public static JSONObject loadLangConfig(Context context) {
        // Double-checked creation guarantees langMap exists before any file is flattened into it.
        if (langMap == null) {
            synchronized (LanguageManager.class) {
                if (langMap == null) {
                    langMap = new HashMap<>();
                }
            }
        }

        String currentLang = FaceVerifyConfig.getInstance().getTransactionId();
        boolean needUse = true;
        // The first pass checks that every type has a cached file. Once a type lacks the requested
        // language, currentLang switches to en for that type and all remaining ones; if en is
        // missing too, nothing is loaded.
        for (String langType : getLangTypes(context)) {
            // 获取指定的版本号
            String version = findLangVersion(context, currentLang, langType);
            if (StringUtils.isEmpty(version)) {
                // 不存在该语言type就走默认文件
                currentLang = "en";
                version = findLangVersion(context, currentLang, langType);
            }
            if (StringUtils.isEmpty(version)) {
                // 英文文件也不存在
                needUse = false;
                break;
            }
        }
        JSONObject jsonObject = new JSONObject();
        if (needUse && context != null) {
            for (String langType : getLangTypes(context)) {
                try {
                    String version = findLangVersion(context, currentLang, langType);
                    // The returned object is the last file parsed; langMap stays empty when
                    // needUse is false.
                    jsonObject = readJsonFile(new File(context.getCacheDir() + "/dtf/lang/", String.format("DTF_%s_%s_%s.json", langType, currentLang.toUpperCase(), version)));
                    // 拍平
                    flattenLangJson(jsonObject, langType);
                } catch (JSONException e) {
                }
            }
            LanguageManager.currentLang = currentLang;
        } else {
            LanguageManager.currentLang = "en";
        }
        return jsonObject;
    }

    /**
     * Rebuilds configMap from only the guideConfig, faceConfig and docConfig sections, prefixing
     * each key; for example, {"faceConfig":{"tip":"Hold"}} gives FACE_tip = Hold. The guideConfig
     * section is also handed to addExtraParams.
     */
    public static void loadConfigMap(JSONObject baseObj) {
        configMap = new HashMap<>();
        if (baseObj != null) {
            for (String key : baseObj.keySet()) {
                if (!Arrays.asList("guideConfig", "faceConfig", "docConfig").contains(key)) {
                    continue;
                }
                JSONObject obj = baseObj.getJSONObject(key);
                if ("guideConfig".equals(key)) {
                    FaceVerifyConfig.getInstance().addExtraParams(obj);
                    for (String configKey : obj.getInnerMap().keySet()) {
                        configMap.put(guidePrefix + configKey, obj.get(configKey));
                    }
                } else if ("faceConfig".equals(key)) {
                    for (String configKey : obj.getInnerMap().keySet()) {
                        configMap.put(facePrefix + configKey, obj.get(configKey));
                    }
                } else if ("docConfig".equals(key)) {
                    for (String configKey : obj.getInnerMap().keySet()) {
                        configMap.put(docPrefix + configKey, obj.get(configKey));
                    }
                }
            }
        }
    }

    // 语言文件类型列表，首次使用时从资源加载
    public static List<String> getLangTypes(Context context) {
        // The array is read once and kept for the process lifetime; resetCache does not clear it.
        if (LanguageManager.langTypes == null) {
            synchronized (LanguageManager.class) {
                if (LanguageManager.langTypes == null) {
                    LanguageManager.langTypes = Arrays.asList(ResourceUtils.getStringArray(context, R.array.type_list));
                }
            }
        }
        return LanguageManager.langTypes;
    }

    // 查找缓存目录中指定语言文件的版本号，找不到返回空串
    public static String findLangVersion(Context context, String language, String langType) {
        if (context == null) {
            return "";
        }
        File[] files = new File(context.getCacheDir(), "/dtf/lang/").listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // Returns the version of the first matching file in listing order, which
                // File.listFiles does not guarantee when several versions coexist.
                if (language.toUpperCase().equals(getLangFromFileName(name, langType))) {
                    return getVersionFromFileName(name);
                }
            }
        }
        return "";
    }

    /**
     * Loads the files first only when exactly three language types are configured. It then maps
     * the loaded language to a short code: the system key becomes the system language, zh-TW and
     * zh-HK become TW and HK, zh-CN becomes zh, and a code without a hyphen, such as en, is
     * returned unchanged.
     */
    public static String getCurrentLangCode(Context context) {
        List<String> langTypes = getLangTypes(context);
        if (langTypes != null && langTypes.size() == 3) {
            if (langMap == null) {
                LanguageManager.loadLangConfig(context);
            }
        }
        String language = LanguageManager.currentLang;
        if (LocaleUtils.getSystemLanguageKey().equals(language)) {
            language = LocaleUtils.getSystemLanguage(FaceVerifyConfig.getInstance().getContext());
        } else {
            String[] array = language.split("-");
            if (array.length == 2) {
                if ("TW".equals(array[1]) || "HK".equals(array[1])) {
                    language = array[1].toUpperCase();
                } else {
                    language = array[0];
                }
            }
        }
        return language;
    }
}
