package convert;

import com.common.common.utils.PriceFormatter;

/**
 * Number parsing for online parameters under the name AdsNetController uses; PriceFormatter does the parsing.
 */
public class TypeUtil {
    public static int toInt(String value, int def) {
        return PriceFormatter.parseInt(value, def);
    }

    /** A duration in seconds, never negative. */
    public static int toSeconds(int seconds) {
        return Math.max(seconds, 0);
    }
}
