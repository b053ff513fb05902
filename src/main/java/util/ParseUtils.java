package util;

import com.common.common.utils.PriceFormatter;

public class ParseUtils {

    /** The number in s, or def for null, empty or malformed text. */
    public static int parseInt(String s, int def) {
        return PriceFormatter.parseInt(s, def);
    }
}
