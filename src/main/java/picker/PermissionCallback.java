package picker;

/** The answer to a camera or photo-album permission check: true when allowed. */
public interface PermissionCallback {

    void onResult(boolean granted);
}
