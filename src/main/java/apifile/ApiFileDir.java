package apifile;

import android.content.Context;

import com.ixnovio.api.utils.RequestUtil;

import java.io.File;

/**
 * Directories of the in-house API ad files, under the app's files directory.
 */
public class ApiFileDir {

    /**
     * The path of the named directory, made if missing; with clean, the files already in it are deleted first.
     * Null before the app's context is known.
     */
    public static String getDir(String name, boolean clean) {
        Context ctx = RequestUtil.getAppContext();
        if (ctx == null) {
            return null;
        }
        File dir = new File(ctx.getFilesDir(), name);
        if (clean) {
            delete(dir);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }
}
