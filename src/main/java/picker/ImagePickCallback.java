package picker;

/** Gets the local file path of the picture the player chose or took; null when nothing came back. */
public interface ImagePickCallback {

    void onImagePicked(String path);
}
