/*
 * Exercises GameAct's picture-picking and permission calls under Robolectric. It reads the intents
 * the activity starts for a result and feeds results back through the shadow activity. Results
 * reach the test through two one-slot fields that the callbacks write: picked for a path and
 * answer for a permission grant. The album pick copies the chosen image to a local file, and the
 * camera pick returns the path it was given. The permission checks either answer at once, or
 * request and then answer when onRequestPermissionsResult carries their request code.
 */
package picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import convent.simulation.management.games.GameAct;

/**
 * Picture picking and the camera / album permission checks on the running game screen.
 * The activity is never destroyed here: MainGameAct.onDestroy exits the process.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {

    /**
     * The picked path; pickInto presets it to a marker, so a callback that passes null can be told
     * apart from one never called.
     */
    private final String[] picked = new String[1];
    /**
     * Null means no answer yet; the callback sets TRUE or FALSE.
     */
    private final Boolean[] answer = new Boolean[1];

    private GameAct startGame() {
        GameAct game = Robolectric.buildActivity(GameAct.class).setup().get();
        // Runs a second of posted start-up work before the test calls into the activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return game;
    }

    private ImagePickCallback pickInto() {
        picked[0] = "(not called)";
        return path -> picked[0] = path;
    }

    private PermissionCallback answerInto() {
        answer[0] = null;
        return granted -> answer[0] = granted;
    }

    @Test
    public void albumPickOpensTheAlbumAndBringsBackALocalCopy() throws Exception {
        GameAct game = startGame();
        Uri photo = Uri.parse("content://media/external/images/media/42");
        byte[] bytes = {1, 2, 3, 4, 5};
        // The content resolver returns these five bytes for the photo URI, so the local copy can
        // be compared byte for byte.
        shadowOf(game.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(bytes));

        game.getImgPathFromActionPick(pickInto());
        // The pick is started for a result, so the test reads the intent from the shadow instead
        // of running another app.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
        assertEquals("image/*", started.intent.getType());
        assertEquals(ImagePickHelper.REQUEST_PICK, started.requestCode);

        // Feeds the album's answer back as the result of that start; the callback then gets the
        // path of a local copy.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertNotNull(picked[0]);
        assertArrayEquals(bytes, Files.readAllBytes(new File(picked[0]).toPath()));
    }

    @Test
    public void cameraAlbumGivesTheCameraAFileProviderUriAndAnswersWithThePhotoPath() throws Exception {
        GameAct game = startGame();
        // A target inside the app's files dir, where the camera is told to write.
        File dst = new File(game.getFilesDir(), "photos/shot.jpg");

        game.requsetCameraAlbum(dst.getAbsolutePath(), true, 1, 1, pickInto());
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(ImagePickHelper.REQUEST_CAMERA, started.requestCode);
        // The camera intent is the first initial intent of the chooser.
        Parcelable[] initial = started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent camera = (Intent) initial[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        // The camera gets a content URI under the app's file provider authority, not a file path.
        assertEquals(game.getPackageName() + ".fileprovider", out.getAuthority());

        // The camera writes the photo where it was told and returns no data; no crop screen exists here.
        try (FileOutputStream os = new FileOutputStream(dst)) {
            os.write(7);
        }
        // The data is null, as from a camera; the path comes from the target given to the call.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(dst.getAbsolutePath(), picked[0]);

        // A later album pick that brings back no picture answers with nothing, not the old camera file.
        game.getImgPathFromActionPick(pickInto());
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // The result is null, not the earlier camera path, so the camera target is not carried
        // over to later picks.
        assertNull(picked[0]);
    }

    @Test
    public void cameraPermissionGrantedAnswersAtOnce() {
        GameAct game = startGame();
        // With the camera granted, the check answers TRUE inside the call and requests nothing.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        game.checkCameraPermission(answerInto());
        assertEquals(Boolean.TRUE, answer[0]);
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void cameraPermissionDeniedIsRequestedAndTheRefusalComesBack() {
        GameAct game = startGame();
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        game.checkCameraPermission(answerInto());
        assertNull("no answer before the player decides", answer[0]);
        ShadowActivity.PermissionsRequest req = shadowOf(game).getLastRequestedPermission();
        // The request code the test expects; the result below must carry the same code to be taken
        // as the camera answer.
        assertEquals(9911, req.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, req.requestedPermissions);

        // Delivers the refusal as the system would; the callback then gets FALSE.
        game.onRequestPermissionsResult(9911, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.FALSE, answer[0]);
    }

    @Test
    public void albumPermissionIsRequestedAndTheGrantComesBack() {
        GameAct game = startGame();
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        game.checkAlbumPermission(answerInto());
        ShadowActivity.PermissionsRequest req = shadowOf(game).getLastRequestedPermission();
        assertEquals(9912, req.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, req.requestedPermissions);

        // The grant is also set in the shadow, so the next check sees the permission as held.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        game.onRequestPermissionsResult(9912, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(answer[0]);

        // Once granted, the check answers without asking again.
        game.checkAlbumPermission(answerInto());
        assertTrue(answer[0]);
        // A result for another request code is not taken as the album answer.
        answer[0] = null;
        // 1234 is not the album request code, so the answer stays null.
        game.onRequestPermissionsResult(1234, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(answer[0] != null);
    }
}
