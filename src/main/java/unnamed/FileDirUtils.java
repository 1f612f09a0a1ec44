/*
 * Finds the app's files directories through the application object from the service locator. The
 * internal lookup tries getFilesDir, then getDir("files"), then a fixed path under the package's
 * data directory, and creates the directory if it is missing. The external lookup falls back to
 * the internal directory when external storage gives no path.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * 文件目录工具类
 */
public class FileDirUtils {

    /**
     * 获取内部files目录，为空时依次使用getDir与app_files路径，不存在时创建
     *
     * @return 内部存储的files根目录
     */
    public static File getInternalFilesDir() {
        AppEnvironment iAppEnvironment = ServiceLocator.getService(AppEnvironment.class);
        Application context = iAppEnvironment.getAppInfo().getApplication();
        File file = context.getFilesDir();
        if (file == null) {
            file = context.getDir("files", Context.MODE_PRIVATE);
        }
        if (file == null) {
            //noinspection SdCardPath
            file = new File("/data/data/" + context.getPackageName() + "/app_files");
        }
        if (!file.exists()) {
            DirectoryUtils.makeDirs(file);
        }
        return file;
    }



    /**
     * 获取外部file目录
     *
     * @return 外部存储目录。不存在返回的则是内部存储目录
     */
    @NonNull
    public static File getExternalFilesDir2() {
        AppEnvironment iAppEnvironment = ServiceLocator.getService(AppEnvironment.class);
        Application application = iAppEnvironment.getAppInfo().getApplication();
        // getExternalFilesDir returns null when shared storage is not available, and that case is
        // what triggers the internal fallback.
        File file = application.getExternalFilesDir(null);
        if (file == null) {
            return getInternalFilesDir();
        }
        return file;
    }

}
