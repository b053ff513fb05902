package apifile;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The in-house API ads shipped with the app. A bundle (asset CONFIG_ZIP: the config AdsCfg.json and the ads' media
 * files) is unpacked into the API directory, where the offline ads find their files. Config files are read from
 * that directory, or straight from the assets when the app ships them plain.
 */
public class ApiConfigZip {
    public static final String API_DIR = "ixnovio_api";
    static final String CONFIG_ZIP = "AdsCfg.zip";

    /** Unpacks the shipped bundle, if there is one, into a cleaned API directory. */
    public static void initConfigZip(Context context) {
        AssetManager assets = context.getAssets();
        InputStream in;
        try {
            in = assets.open(CONFIG_ZIP);
        } catch (IOException e) {
            return;
        }
        String dirPath = ApiFileDir.getDir(API_DIR, true);
        if (dirPath == null) {
            close(in);
            return;
        }
        File dir = new File(dirPath);
        try (ZipInputStream zip = new ZipInputStream(in)) {
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Entries that would land outside the directory are skipped.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zip, os);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The text (UTF-8) of a config file: the API directory's copy, else the asset of that name. */
    public static String readConfigFile(Context context, String fileName) throws IOException {
        String dirPath = ApiFileDir.getDir(API_DIR, false);
        File file = dirPath == null ? null : new File(dirPath, fileName);
        InputStream in = file != null && file.isFile() ? new FileInputStream(file) : context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(in, bos);
            return bos.toString("UTF-8");
        } finally {
            close(in);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
