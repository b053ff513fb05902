/*
 * Starts the album, camera or crop screen with one of three request codes and finishes in
 * onActivityResult. That method turns the result into a file path, may chain a crop whose result
 * returns as REQUEST_CROP, and then calls the callback once with the path or null. The static
 * cameraPath and cropPath carry the target file from the start call to the later result, so a new
 * start overwrites the path of any earlier one. The permission methods check or request CAMERA or
 * the album permission for the running SDK level, and onRequestPermissionsResult folds the grant
 * array into one boolean.
 */
package picker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.FileUriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture picking for the game: from the photo album (pick intent) or the camera, optionally cropped,
 * always answered with a local file path; and the camera / album permission checks (request codes
 * chosen by the caller, 9911 and 9912 on the game screen).
 */
public class ImagePickHelper {

    private static final String TAG = "COM-ImagePickHelper";

    /**
     * Codes for startActivityForResult; onActivityResult ignores any other code, so they must
     * differ from the activity's other requests.
     */
    public static final int REQUEST_PICK = 9913;
    public static final int REQUEST_CAMERA = 9914;
    public static final int REQUEST_CROP = 9915;
    public static final int REQUEST_CAMERA_PERMISSION = 9911;
    public static final int REQUEST_ALBUM_PERMISSION = 9912;

    /** Where the camera writes (set by showCameraAlbum) and where a crop writes. */
    private static String cameraPath;
    private static String cropPath;

    /** Opens the photo album; the result comes to onActivityResult. */
    public static void pickImage(Activity act, ImagePickCallback callback) {
        if (act == null) {
            return;
        }
        // setDataAndType is used because setType alone would clear the data URI set by the
        // constructor.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            // The callback is used here only on failure; a picked picture arrives later through
            // onActivityResult and the callback passed there.
            act.startActivityForResult(intent, REQUEST_PICK);
        } catch (Exception e) {
            UserAppHelper.LogD(TAG, "no album app: " + e);
            if (callback != null) {
                callback.onImagePicked(null);
            }
        }
    }

    /**
     * Lets the player take a photo (saved at dstPath) or choose one from the album, in one chooser.
     */
    public static void showCameraAlbum(Activity act, String dstPath) {
        if (act == null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent chooser = Intent.createChooser(pick, null);
        // Cleared first so a chooser opened without dstPath is never matched with an older camera
        // file.
        cameraPath = null;
        if (!TextUtils.isEmpty(dstPath)) {
            File out = new File(dstPath);
            File dir = out.getParentFile();
            if (dir != null && !dir.exists()) {
                // Creates missing folders so the camera app has somewhere to write dstPath.
                dir.mkdirs();
            }
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full picture to this file, and the flags let
            // the camera app open the URI.
            camera.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getFileUri(act, out));
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            cameraPath = dstPath;
        }
        try {
            // Album choices from this chooser also come back as REQUEST_CAMERA; onActivityResult
            // tells them apart by whether data carries a URI.
            act.startActivityForResult(chooser, REQUEST_CAMERA);
        } catch (Exception e) {
            UserAppHelper.LogD(TAG, "cannot open camera/album: " + e);
        }
    }

    /**
     * Handles the pick, camera and crop results (other request codes are ignored). With ask, the
     * picture is first cropped to cropWidth:cropHeight when a crop screen exists.
     */
    public static void onActivityResult(boolean ask, int cropWidth, int cropHeight, ImagePickCallback callback,
                                        Activity act, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAMERA && requestCode != REQUEST_CROP) {
            return;
        }
        // A cancelled result or a missing activity still answers the callback, with null.
        if (resultCode != Activity.RESULT_OK || act == null) {
            answer(callback, null);
            return;
        }
        if (requestCode == REQUEST_CROP) {
            // The crop wrote to the file named in startCrop, so that stored path is the answer.
            answer(callback, cropPath);
            return;
        }
        Uri uri = data == null ? null : data.getData();
        String path;
        if (uri != null) {
            // Copied into the cache so the caller gets a plain file path even for content URIs.
            path = copyToCache(act, uri);
        } else {
            // The camera wrote to the path it was given and returns no data.
            path = requestCode == REQUEST_CAMERA && cameraPath != null && new File(cameraPath).exists() ? cameraPath : null;
        }
        // When the crop screen starts, the answer waits for the REQUEST_CROP result; otherwise the
        // uncropped path is answered now.
        if (ask && path != null && startCrop(act, path, cropWidth, cropHeight)) {
            return;
        }
        answer(callback, path);
    }

    public static void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionCallback callback) {
        if (requestCode != REQUEST_CAMERA_PERMISSION && requestCode != REQUEST_ALBUM_PERMISSION) {
            return;
        }
        // An empty array counts as denied; otherwise every entry must be granted, e.g. {GRANTED,
        // DENIED} gives false.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (callback != null) {
            callback.onResult(granted);
        }
    }

    public static boolean hasCameraPermission(Activity act, int requestCode) {
        return isGranted(act, Manifest.permission.CAMERA);
    }

    /**
     * The grant arrives in the activity's onRequestPermissionsResult under requestCode, which
     * onRequestPermissionsResult here accepts only as 9911 or 9912.
     */
    public static void requestCameraPermission(Activity act, int requestCode) {
        request(act, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    public static boolean hasAlbumPermission(Activity act, int requestCode) {
        return isGranted(act, albumPermission());
    }

    public static void requestAlbumPermission(Activity act, int requestCode) {
        request(act, new String[]{albumPermission()}, requestCode);
    }

    private static String albumPermission() {
        // SDK 33 and later grant pictures through READ_MEDIA_IMAGES; earlier levels use
        // READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private static boolean isGranted(Context ctx, String permission) {
        if (ctx == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6.0 permissions are given at install, so there is nothing to check at
            // run time.
            return true;
        }
        return ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void request(Activity act, String[] permissions, int requestCode) {
        // Below API 23 no request is made and so no result is delivered; the has...Permission
        // checks return true there.
        if (act != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            act.requestPermissions(permissions, requestCode);
        }
    }

    private static void answer(ImagePickCallback callback, String path) {
        UserAppHelper.LogD(TAG, "picked:" + path);
        if (callback != null) {
            callback.onImagePicked(path);
        }
    }

    /** Copies the picture behind uri into the app's cache; its path, or null when it can't be read. */
    private static String copyToCache(Context ctx, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // file URIs already name a path and are returned without a copy.
            return uri.getPath();
        }
        // The millisecond timestamp gives each pick its own file; the .jpg name is fixed whatever
        // the source format.
        File out = new File(ctx.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = ctx.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // Both streams are open by now, so a null input leaves an empty file in the cache.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            UserAppHelper.LogD(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
    }

    /** Starts the system crop screen; false when the device has none. */
    private static boolean startCrop(Activity act, String path, int cropWidth, int cropHeight) {
        File out = new File(act.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(FileUriUtil.getFileUri(act, new File(path)), "image/*");
        crop.putExtra("crop", "true");
        // Each aspect value is at least 1, e.g. 3 by 0 becomes 3:1 rather than an invalid ratio.
        crop.putExtra("aspectX", Math.max(1, cropWidth));
        crop.putExtra("aspectY", Math.max(1, cropHeight));
        crop.putExtra("return-data", false);
        crop.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getFileUri(act, out));
        crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (crop.resolveActivity(act.getPackageManager()) == null) {
            // No app handles the crop action, so the caller answers with the uncropped path.
            return false;
        }
        try {
            // Stored before starting so the REQUEST_CROP result can read it; if starting throws,
            // false lets the caller answer with the uncropped path.
            cropPath = out.getAbsolutePath();
            act.startActivityForResult(crop, REQUEST_CROP);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
