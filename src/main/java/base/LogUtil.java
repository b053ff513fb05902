package base;

/**
 * Marker of classes that describe an ad platform (com.ads.utils.PlatformInfo); it adds no members.
 */
public interface LogUtil {
}
