/*
 * Loads the ad configuration JSON, choosing between a bundled asset and a stored copy in the app's
 * files directory. readAssest picks an asset by device memory, then OS country, then two fixed
 * fallbacks. It copies that asset to files/AdzConfig.json when the file is missing or on a first
 * launch, and caches the decrypted text in mAssetsData. getConfigContant returns the asset text on
 * the first launch; otherwise it returns the stored copy unless that copy's appId differs from the
 * asset's or it lacks "country". modifyNetConfig swaps in downloaded content through a temp file
 * and keeps the previous copy as a backup.
 */
package com.jh.configmanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PermissionCompat;
import com.google.gson.Gson;
import com.jh.sdk.AdsController;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsTestUtils;
import com.ads.utils.AppUtil;

import gson.config.bean.local.AdzConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdzConfigManager {
    private static final String ADZ_CONFIG_FILE_MD5KEY = "ADZ_CONFIG_FILE_MD5";

    /**
     * Created lazily by getInstance; the private constructor keeps this the only instance.
     */
    private static AdzConfigManager instance;

    public static final String ADZ_CONFIG_FILE_OTHER = "AdzConfig_OTHER.json";
    public static final String ADZ_CONFIG_FILE_CN = "AdzConfig_CN.json";
    /**
     * Name of the stored copy inside context.getFilesDir(); readAssest seeds it from an asset and
     * modifyNetConfig replaces it.
     */
    public static final String ADZ_CONFIG_FILE = "AdzConfig.json";
    /**
     * modifyNetConfig renames the previous stored copy to this name before moving the new one in.
     */
    public static final String ADZ_CONFIG_FILE_BK = "AdzConfigbk.json";
    /**
     * modifyNetConfig writes downloaded content here first and renames it to ADZ_CONFIG_FILE only
     * after the write reported success.
     */
    public static final String ADZ_CONFIG_FILE_TEMP = "AdzConfigtemp.json";
    /**
     * Tried first, before any country asset, when AppUtil.getDevMemory() returns 2 * 1024 or less.
     */
    public static final String ADZ_CONFIG_FILE_LOW_MEMORY = "AdzConfig_OTHER_MEMORY.json";

    /**
     * Joined with the upper-cased OS country code and JSON_NAME to form names such as
     * AdzConfig_US.json.
     */
    public static final String ADZ_CONFIG = "AdzConfig_";
    public static final String JSON_NAME = ".json";
    /**
     * Once non-empty, readAssest returns this without reading assets again, so the asset choice is
     * fixed for the life of the process.
     */
    private String mAssetsData; //缓存本地配置文件内容

    /**
     * Key passed to PermissionCompat.decrypt for content that lacks an "appId" key.
     */
    private static String API_KEY = "YOUR_API_KEY";
    /**
     * Set by the first getConfigContant call made while the launcher count is zero; until then, a
     * readAssest call that misses the cache recopies the asset over the stored file.
     */
    private boolean firstLuncherAssest = false;

    /**
     * Double-checked locking so concurrent first callers share one instance.
     */
    public static AdzConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdzConfigManager.class) {
                if (instance == null) {
                    instance = new AdzConfigManager();
                }
            }
        }
        return instance;
    }

    private AdzConfigManager() {
    }

    /**
     * Streams the asset at path into assetNamefile in 1024-byte chunks, overwriting the file, and
     * returns true only if every read and write succeeded. On IOException it prints the trace and
     * returns false; readAssest ignores this result.
     */
    private boolean copyAssets(Context context, String path, File assetNamefile) {
        InputStream is;
        FileOutputStream fos;
        AssetManager assetManager = context.getAssets();
        try {
            is = assetManager.open(path);
            fos = new FileOutputStream(assetNamefile);

            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            is.close();
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prefers the appId already held by AdsController. Only when that is empty does it parse the
     * asset config, so it returns "" when no asset text was found and null when the asset has no
     * usable appId.
     */
    public static String getAdzConfigAppId(Context context) {
        AdsLog.LogDForConfig("getAdzConfigAppId DAUAdzManager.getInstance().appId :" + AdsController.getInstance().appId);
        if (TextUtils.isEmpty(AdsController.getInstance().appId)) {
            String value = AdzConfigManager.getInstance().readAssest(context);
            if (!TextUtils.isEmpty(value)) {
                String mAppId = getInstance().getAppid(value);

                return mAppId;
            }
            return "";
        }
        return AdsController.getInstance().appId;
    }

    /**
     * Parses value with Gson into AdzConfig; malformed JSON is only logged, and both a parse
     * failure and a blank appId yield null rather than "".
     */
    private String getAppid(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        AdzConfig adzConfig = null;
        try {
            adzConfig = new Gson().fromJson(value, AdzConfig.class);
        } catch (Exception e) {
            AdsLog.LogDForConfig("Exception e : " + value);
        }
        if (adzConfig == null || TextUtils.isEmpty(adzConfig.getAppId())) {
            return null;
        }

        return adzConfig.getAppId();
    }

    /**
     * Reads the asset line by line and joins the lines without separators. A missing asset or a
     * read error is swallowed and yields "", which readAssest treats as the signal to try the next
     * candidate name.
     */
    private String getCountryAsset(Context context, String str) {
        String line = "";
        StringBuilder sb = new StringBuilder();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(context.getAssets().open(str));
            bufReader = new BufferedReader(inputReader);
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
            bufReader.close();
            inputReader.close();
        } catch (IOException e) {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }

            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Candidate order: the low-memory asset, then AdzConfig_<COUNTRY>.json, then
     * AdzConfig_OTHER.json, then AdzConfig_CN.json; the first non-empty one wins.
     */
    private String readAssest(Context context) {
        if (!TextUtils.isEmpty(mAssetsData)) {
            return mAssetsData;
        }
        String assetName = "";
        String content = "";
        long gb = AppUtil.getDevMemory();
        if (gb <= 2 * 1024) {
            assetName = ADZ_CONFIG_FILE_LOW_MEMORY;
            content = getCountryAsset(context, ADZ_CONFIG_FILE_LOW_MEMORY);
        }
        String country = UserAppHelper.getOsCountryCode(context);
        // When AdsTestUtils asks for no CN ads, a CN country is replaced by US so the US asset is
        // read instead.
        if( AdsTestUtils.getInstance().getAdNoCN(context)
                && !TextUtils.isEmpty(country) && country.equalsIgnoreCase("CN")){
            country = "US";
        }
        // Example: memory above the threshold and country "cn" with getAdNoCN true gives "US", so
        // AdzConfig_US.json is tried; if it is empty, the OTHER file and then the CN file are
        // tried.
        if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(country)) {
            assetName = ADZ_CONFIG + country.toUpperCase() + JSON_NAME;
            content = getCountryAsset(context, assetName);
        }
        // If both fallbacks are empty, content stays "" and assetName names the CN file.
        if (TextUtils.isEmpty(content)) {
            assetName = ADZ_CONFIG_FILE_OTHER;
            content = getCountryAsset(context, assetName);
            if (TextUtils.isEmpty(content)) {
                assetName = ADZ_CONFIG_FILE_CN;
                content = getCountryAsset(context, assetName);
            }
        }

        AdsLog.LogDForConfig(String.format("assetName: %s", assetName));
        File assetsFile = new File(context.getFilesDir(), ADZ_CONFIG_FILE);
        int firshLuncher = BaseActivityHelper.getUserLauncherCount();
        // The stored copy is overwritten when it does not exist yet, or while the launcher count
        // is zero and getConfigContant has not yet set firstLuncherAssest, so a first launch
        // starts from the bundled asset.
        if (!assetsFile.exists() || (!(firshLuncher > 0) && firstLuncherAssest == false)) {
            AdsLog.LogDForConfig("readAsset copyAssets for first or update config");
            copyAssets(context, assetName, assetsFile);
        }
        // Decryption happens after the raw copy, so the stored file keeps the asset's original
        // form and is decrypted again when read back.
        mAssetsData = getDecryptConfig(content);

        return mAssetsData;
    }

    /**
     * Reads the file as UTF-8, trims each line and strips CR and LF, joining lines with no
     * separator; any exception, including a missing file, returns null.
     */
    private String readConfigContant(File filesDir) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filesDir), "UTF-8"));
            String line;
            StringBuffer buffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                buffer.append(line.trim().replaceAll("\r" + "|" + "\n", ""));
            }

            reader.close();
            return buffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * readAssest runs first, so the asset text is always available as the fallback. On the first
     * call with a zero launcher count the flag is set and the asset text is returned without
     * reading the stored file. Later calls decrypt the stored file and keep it only if its appId
     * equals the asset's and it contains "country". Example: asset appId A and stored appId B
     * returns the asset text; stored appId A without "country" also returns the asset text.
     */
    public String getConfigContant(Context context) {
        String strCode = readAssest(context);
        int firshLuncher = BaseActivityHelper.getUserLauncherCount();
        if (!(firshLuncher > 0) && firstLuncherAssest == false) {
            firstLuncherAssest = true;
            return strCode;
        }
        File configFile = new File(context.getFilesDir(), ADZ_CONFIG_FILE);
        String configContant = readConfigContant(configFile);
        String configContantk = getDecryptConfig(configContant);
        AdsLog.noRemoveLogE(" 广告配置id : " + getAppid(strCode) + " meta appId ：" + CommonUtil.getAdzConfigAppId());
        if (!TextUtils.equals(getAppid(strCode), getAppid(configContantk)) || !hasCountry(configContantk)) {
            return strCode;
        }

        return configContantk;
    }

    /**
     * Text containing the literal "appId" key is returned unchanged as plain JSON; other non-empty
     * text is decrypted, and if decrypt throws, the original string is returned. null and "" pass
     * through unchanged.
     */
    public String getDecryptConfig(String configContant) {
        if (!TextUtils.isEmpty(configContant)) {
            if (!configContant.contains("\"appId\"")) {
                try {
                    configContant = PermissionCompat.decrypt(configContant, API_KEY, null);

                } catch (Exception e) {
                    AdsLog.LogDForConfig("getDecryptConfig e : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return configContant;
    }

    /**
     * Returns true once the temp write succeeds; the two renameTo results are not checked. A null
     * netContant skips the write but still returns true and performs the renames.
     */
    public boolean modifyNetConfig(Context context, String netContant) {
        boolean result = false;
        File confFile = new File(context.getFilesDir(), ADZ_CONFIG_FILE);
        File temFile = new File(context.getFilesDir(), ADZ_CONFIG_FILE_TEMP);
        temFile.delete();
        if (writeConfigContant(context, temFile, netContant)) {
            confFile.renameTo(new File(context.getFilesDir(), ADZ_CONFIG_FILE_BK));
            temFile.renameTo(confFile);
            result = true;
        }
        return result;
    }

    /**
     * Appends contant plus a line separator to the file, since FileWriter is opened in append
     * mode. A null contant counts as success with nothing written, and an IOException yields
     * false.
     */
    public boolean writeConfigContant(Context context, File configDir, String contant) {
        if (contant == null) {
            return true;
        }
        boolean result = true;

        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(configDir, true));
            writer.write(contant);
            writer.newLine();
            writer.flush();
            writer.close();

        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A plain substring test for "country" anywhere in the text, not a JSON key lookup; null
     * counts as absent.
     */
    private boolean hasCountry(String value) {
        if (value == null) {
            return false;
        }
        return value.contains("country");
    }
}
