/*
 * Prepares a video ad for display from a VideoAdData set by setVideoData. It gets the video file
 * ready, extracts its last frame as an end image, works out the duration and the progress tracking
 * points, and names the cover and icon image files. Online ads download the video and images into
 * the cache directory. Offline ads, marked by getDbtApiResponse, read files already in the
 * ApiConfigZip directory, named by getApiFileName. load reports the outcome through
 * VideoStateListener.LoadSuccess, and the getters give the player file names, tracking maps and
 * link data.
 */
package com.ixnovio.api.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.utils.PriceFormatter;
import com.ixnovio.api.utils.AdLogger;
import com.ixnovio.api.utils.CacheDirUtil;
import com.ixnovio.api.utils.ImageUtils;
import com.ixnovio.api.utils.VideoAdData;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apifile.ApiConfigZip;
import apifile.ApiFileDir;

public class VideoAdLoader {

    protected VolleySingleton volleySingleton;

    private String ADAPTERTYPE = "video";

    private VideoAdData mData;

    /**
     * These hold bare file names, not paths. The cache directory or the API directory is added
     * when they are used, depending on isOffline.
     */
    private String mVurlFileName, mVideoEndFileName, mCadStartFileName, mCadEndFileName, mIconFileName;

    private static final String KEY_VIDEO_FILE_LOAD_TIME = "key_video_file_load_time";

    private int mVideoDura;

    /**
     * Maps remaining playback seconds to tracking values. It is filled by setPgtMap only after the
     * duration is known.
     */
    private Map<String, Object> mPgtMap = new HashMap<>();
    private Map<String, Object> mEvtMap = new HashMap<>();

    private VideoStateListener mVideoStateListener;

    public interface VideoStateListener {
        void LoadSuccess(Boolean isSuccess);
    }

    public void setVideoStateListener(VideoStateListener mVideoStateListener) {
        this.mVideoStateListener = mVideoStateListener;
    }

    /**
     * Must be called before load or any getter, because they all read mData. isOffline is only
     * ever set to true here, never reset to false.
     */
    public void setVideoData(VideoAdData data) {
        mData = data;
        if (mData.getDbtApiResponse()) {
            isOffline = true;
        }
        ADAPTERTYPE = mData.getPositionType();
        setVideoFileName();
        setEvtMap();
    }

    public VideoAdLoader(Context context) {
        volleySingleton = VolleySingleton.getInstance(context.getApplicationContext());
    }

    private static final int VIDEO_FILE_REMOVE_DAY = 7;

    /**
     * Goes into sub-directories recursively and deletes only regular files. An empty or unreadable
     * directory returns at once.
     */
    public static void deleteFile(File file) {
        // 文件是否为目录，如果为目录先删除该目录下的所有文件
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length < 1) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void setVideoFileName() {
        if (isOffline) {
            mVurlFileName = getApiFileName(mData.getVideoVurl());
        } else {
            mVurlFileName = ImageUtils.getUrlFileName(mData.getVideoVurl(), ".mp4");
        }
    }

    private void setEvtMap() {
        mEvtMap = mData.getVideoEvt();
    }

    public String getId() {
        return mData.getId();
    }

    public String getTitle() {
        return mData.getTitle();
    }

    public String getSubhead() {
        return mData.getSubhead();
    }

    public String getIconFile() {
        return mIconFileName;
    }

    public String getText() {
        return mData.getText();
    }

    public String getUrlAtu() {
        Object urlAtu = mData.getUrlAction().get("atu");
        String atu = PriceFormatter.getString(urlAtu, null);
        return atu != null ? atu.replaceAll(" ", "") : atu;
    }

    public int getUrlAtt() {
        // Throws NumberFormatException when the action type is null or not a number.
        return Integer.parseInt(mData.getActionType());
    }

    public int getVideoDura() {
        return mVideoDura;
    }

    public String getFilePath() {
        if (isOffline) {
            return ApiFileDir.getDir(ApiConfigZip.API_DIR, false) + File.separator + mVurlFileName;
        } else {
            return CacheDirUtil.getLocatDirPath() + File.separator + mVurlFileName;
        }
    }

    public String getCadStartFile() {
        return mCadStartFileName;
    }

    /**
     * Returns a file name, not a path. It prefers the cover image named by cAdRes when that file
     * already exists, and otherwise falls back to the video's last-frame image.
     */
    public String getCadEndFile() {
        if (TextUtils.isEmpty(mCadEndFileName)) {
            return mVideoEndFileName;
        }
        File filEnd = null;
        boolean exist = false;
        if (isOffline) {
            String filePath = ApiFileDir.getDir(ApiConfigZip.API_DIR, false) + File.separator + mCadEndFileName;
            filEnd = new File(filePath);
        } else {
            filEnd = new File(CacheDirUtil.getLocatDirPath() + File.separator + mCadEndFileName);
        }
        if (filEnd.exists()) {
            exist = true;
        }
        if (exist) {
            return mCadEndFileName;
        }
        return mVideoEndFileName;
    }

    public Serializable getEvtMap() {
        return getSerializableMap(mEvtMap);
    }

    public Serializable getPgtMap() {
        return getSerializableMap(mPgtMap);
    }

    public Serializable getTrackMap() {
        return getSerializableMap(mData.getTracking());
    }

    public int getKeepTime() {
        return mData.getVideoKeep();
    }

    public String getDeepLink() {
        String deeplink = mData.getAdDeepLink();
        if (deeplink != null) {
            deeplink = deeplink.replaceAll(" ", "");
        }
        return deeplink;
    }

    /**
     * Removes spaces from each link but keeps null entries. It returns an empty list when the data
     * has no links.
     */
    public Serializable getDeepLinkList() {
        List<String> list = new ArrayList<>();
        List<String> deepLinkList = mData.getAdDeepLinkList();
        if (deepLinkList != null && deepLinkList.size() > 0) {
            for (String link : deepLinkList) {
                if (link != null) {
                    link = link.replaceAll(" ", "");
                }
                list.add(link);
            }
        }
        return (Serializable) list;
    }

    public String getDlPkg() {
        return mData.getDownloadPackageName();
    }

    public int getClickPosType() {
        return mData.getClickPositionType();
    }

    /**
     * Online ads download the video in an AsyncTask, and the end frame is taken once the download
     * finishes. Offline ads take the end frame at once. loadImage starts right away in both cases,
     * without waiting for the video.
     */
    public void load() {
        if (!isOffline) {
            new DownloadVideoTask().execute();
        } else {
            loadVideoEndImage();
        }
        loadImage();
    }

    private void saveCadImg(Bitmap bitmap, String filePathName) {
        if (bitmap == null) {
            AdLogger.LogD(ADAPTERTYPE, "获取视频覆盖页为空");
            return;
        }
        AdLogger.LogD(ADAPTERTYPE, "获取视频覆盖页成功");
        String CAHCE_URL = CacheDirUtil.getLocatDirPath();
        if (CAHCE_URL != null) {
            File file = new File(CAHCE_URL + File.separator + filePathName);
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isOffline = false;


    private void saveApiCadImg(Bitmap bitmap, String filePathName) {
        if (bitmap == null) {
            AdLogger.LogD(ADAPTERTYPE, "获取视频覆盖页为空");
            return;
        }
        AdLogger.LogD(ADAPTERTYPE, "获取视频覆盖页成功");
        String CAHCE_URL = CacheDirUtil.getLocatDirPath();
        if (CAHCE_URL != null) {
            String filePath = ApiFileDir.getDir(ApiConfigZip.API_DIR, false) + File.separator + filePathName;
            File file = new File(filePath);
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class CoverImageListener implements Response.Listener<Bitmap> {
        private String filename;

        @Override
        public void onResponse(Bitmap response) {
            AdLogger.LogD(ADAPTERTYPE, "网络请求视频覆盖页成功 filename : " + filename);
            saveCadImg(response, filename);
        }

        private void setPathName(String filename) {
            this.filename = filename;
        }
    }

    private Response.ErrorListener doCadFail = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            AdLogger.LogD(ADAPTERTYPE, "网络请求视频覆盖页失败");
        }
    };

    private void downImg(String icon, String filename) {
        File cadFile = new File(CacheDirUtil.getLocatDirPath() + File.separator + filename);
        boolean exists;
        // Skips the request when the file is already cached, so each image is fetched only once.
        if (cadFile.exists()) {
            exists = true;
        } else {
            exists = false;
        }
        if (!exists) {
            CoverImageListener cadLis = new CoverImageListener();
            cadLis.setPathName(filename);
            // A width and height of 0 ask Volley for the image at full size. RGB_565 halves the
            // memory used per pixel compared with ARGB_8888.
            ImageRequest cadRequest = new ImageRequest(icon, cadLis, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, doCadFail);
            volleySingleton.addToRequestQueue(cadRequest);
        }
    }

    /**
     * Wraps the map in a SerializableMap so it can be passed where a Serializable is needed, such
     * as Intent extras.
     */
    public static Serializable getSerializableMap(Map<String, Object> map) {
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setMap(map);
        return serializableMap;
    }

    private void loadVideoEndImage() {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (isOffline) {
                String filePath = ApiFileDir.getDir(ApiConfigZip.API_DIR, false) + File.separator + mVurlFileName;
                File file = new File(filePath);
                AdLogger.LogD(ADAPTERTYPE, "loadVideoEndImage filePath :" + filePath);
                AdLogger.LogD(ADAPTERTYPE, "loadVideoEndImage exists :" + file.exists());
                retriever.setDataSource(filePath);
            } else {
                retriever.setDataSource(CacheDirUtil.getLocatDirPath() + File.separator + mVurlFileName);
            }
            // Milliseconds to microseconds, e.g. 15,000 ms gives 15,000,000 µs. The duration is read
            // from the file here, because mVideoDura is only set further down.
            Bitmap bitmap = retriever.getFrameAtTime(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // Swaps the video's extension for .jpg, e.g. clip.mp4 gives clip.jpg. A name with no
            // dot makes substring throw, which ends in the failure path below.
            int endIndex = mVurlFileName.lastIndexOf(".");
            mVideoEndFileName = mVurlFileName.substring(0, endIndex) + ".jpg";
            AdLogger.LogD(ADAPTERTYPE, "loadVideoEndImage mVideoEndFileName :" + mVideoEndFileName);
            File videoFileName = null;
            if (isOffline) {
                String filePathName = ApiFileDir.getDir(ApiConfigZip.API_DIR, false) + File.separator + mVideoEndFileName;
                videoFileName = new File(filePathName);
            } else {
                videoFileName = new File(CacheDirUtil.getLocatDirPath() + File.separator + mVideoEndFileName);
            }
            AdLogger.LogD(ADAPTERTYPE, "loadVideoEndImage mVideoEndFileNamePath :" + videoFileName.getAbsolutePath());
            // An existing end image is kept, so the frame is saved only the first time.
            if (!videoFileName.exists()) {
                if (isOffline) {
                    saveApiCadImg(bitmap, mVideoEndFileName);
                } else {
                    saveCadImg(bitmap, mVideoEndFileName);
                }
            }
            // Whole seconds from milliseconds, e.g. 15,500 ms gives 15.
            int videoDura = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            AdLogger.LogD(ADAPTERTYPE, "loadVideoEndImage time :" + videoDura);
            setVideoDura(videoDura);
            // Runs after setVideoDura because the tracking points are computed from mVideoDura.
            setPgtMap();
            if (mVideoStateListener != null) {
                mVideoStateListener.LoadSuccess(true);
            }
        } catch (Exception e) {
            AdLogger.LogD(ADAPTERTYPE, "loadVideoEndImage e :" + e.toString());
            String filePath = CacheDirUtil.getLocatDirPath() + File.separator + mVurlFileName;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            if (mVideoStateListener != null) {
                mVideoStateListener.LoadSuccess(false);
            }
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void setVideoDura(int duration) {
        // A positive duration from the ad data takes precedence. The measured duration is used
        // only when the data gives less than 1.
        mVideoDura = mData.getVideoVdura();
        AdLogger.LogD(ADAPTERTYPE, "setVideoDura mVideoDura :" + mVideoDura);
        if (mVideoDura < 1) {
            mVideoDura = duration;
        }
    }

    private void setPgtMap() {
        String percent = "percent";
        String pgty = mData.getVideoPgty();
        if (TextUtils.equals(percent, pgty)) {
            Map<String, Object> map = mData.getVideoPgtd();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Each key is a percentage of progress, stored under the seconds still left. For
                // example, with mVideoDura 30 and key 25, d = 750 / 100 = 7 by integer division,
                // so the entry goes under "23". A key that is not a number throws
                // NumberFormatException.
                int p = Integer.parseInt(entry.getKey());
                int d = mVideoDura * p / 100;
                mPgtMap.put(String.valueOf(mVideoDura - d), entry.getValue());
            }
        }
    }


    private class DownloadVideoTask extends AsyncTask {

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, so loadVideoEndImage and the listener are
            // called there.
            if ((Boolean) o) {
                loadVideoEndImage();
            } else {
                if (mVideoStateListener != null) {
                    mVideoStateListener.LoadSuccess(false);
                }
            }

        }

        @Override
        protected Object doInBackground(Object... objects) {
            AdLogger.LogD(ADAPTERTYPE, "开始处理视频广告 file : " + mVurlFileName);
            String videoName = CacheDirUtil.getLocatDirPath() + File.separator + mVurlFileName;
            File file = new File(videoName);
            InputStream inStream = null;
            FileOutputStream fs = null;
            try {
                // A video already in the cache counts as a success, with no new download.
                if (file.exists()) {
                    AdLogger.LogD(ADAPTERTYPE, "file.exists() true ");
                    return Boolean.TRUE;
                }
                file.createNewFile();
                URL url = new URL(mData.getVideoVurl());
                URLConnection conn = url.openConnection();
                inStream = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                fs = new FileOutputStream(file);

                // Copies the stream in 1 KB chunks until read returns -1.
                while ((len = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, len);
                }

                fs.close();
                inStream.close();
                AdLogger.LogD(ADAPTERTYPE, "开始处理视频广告end : ");
            } catch (Exception e) {
                e.printStackTrace();
                closeQuietly(fs);
                closeQuietly(inStream);
                // Removes the partial file so that the exists check above does not treat it as
                // complete on the next load.
                if (file.exists()) {
                    file.delete();
                }
                AdLogger.LogD(ADAPTERTYPE, "开始处理视频广告 e : " + e.getMessage());
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

    }

    private void loadImage() {
        // Only the first cAdRes entry is used. The icon is also handled only when the list has at
        // least one entry.
        List<Map<String, Object>> cadTypes = mData.getVideoCadType();
        if (cadTypes != null && cadTypes.size() >= 1) {
            Map<String, Object> map = cadTypes.get(0);
            String cad = (String) map.get("cAdRes");
            AdLogger.LogD(ADAPTERTYPE, "loadImage cadRes : " + cad);
            if (!TextUtils.isEmpty(cad)) {
                if (isOffline) {
                    mCadEndFileName = getApiFileName(cad);
                } else {
                    mCadEndFileName = ImageUtils.getUrlFileName(cad, ".jpg");
                    downImg(cad, mCadEndFileName);
                }

            }

            if (isOffline) {
                if (!TextUtils.isEmpty(mData.getIcon())) {
                    mIconFileName = getApiFileName(mData.getIcon());
                }
            } else {
                String iconRes = mData.getIconUrl();
                AdLogger.LogD(ADAPTERTYPE, "loadImage iconRes : " + iconRes);
                if (!TextUtils.isEmpty(iconRes)) {
                    mIconFileName = ImageUtils.getUrlFileName(iconRes, ".jpg");
                    downImg(iconRes, mIconFileName);
                }
            }
        }

    }


    public String getApiFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = null;
        try {
            URL fileUrl = new URL(url);
            path = fileUrl.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        // Strips '/', '?' and ':' from the URL path to build a flat file name. A malformed URL
        // gives null.
        Pattern p = Pattern.compile("[/?:]");
        Matcher m = p.matcher(path);
        String fileName = m.replaceAll("").trim();
        AdLogger.LogD(ADAPTERTYPE, "getApiFileName " + fileName);
        return fileName;
    }


}
