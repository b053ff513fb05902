package com.common.common.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * Lenient conversions between text and numbers: every parse takes a default for null, empty or
 * malformed text, and numbers are written as plain decimals (no exponent, no trailing ".0").
 */
public class PriceFormatter {

    // ---- numbers to text ----

    /** A plain decimal: 2500.0 gives "2500", 0.0025 gives "0.0025". */
    public static String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    public static String format(long value) {
        return String.valueOf(value);
    }

    public static String format(int value) {
        return String.valueOf(value);
    }

    public static String formatPrice(double value) {
        return format(value);
    }

    public static String formatPrice(long value) {
        return format(value);
    }

    /** Text that holds a number comes back in plain form; other text comes back unchanged. */
    public static String formatPrice(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return format(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static String formatMicros(double micros) {
        return format(micros);
    }

    public static String formatMicros(long micros) {
        return format(micros);
    }

    public static String valueToString(long value) {
        return String.valueOf(value);
    }

    public static String convertPlatId(int platId) {
        return String.valueOf(platId);
    }

    public static String encode(int value) {
        return String.valueOf(value);
    }

    // ---- text to numbers ----

    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        String t = s.trim();
        if (t.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(t);
                if (Double.isNaN(d) || d > Integer.MAX_VALUE || d < Integer.MIN_VALUE) {
                    return def;
                }
                return (int) d;
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static int parseIntOrDefault(String s, int def) {
        return parseInt(s, def);
    }

    public static int toInt(String s, int def) {
        return parseInt(s, def);
    }

    public static int getInt(String s, int def) {
        return parseInt(s, def);
    }

    public static long parseLong(String s, long def) {
        if (s == null) {
            return def;
        }
        String t = s.trim();
        if (t.isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(t);
                if (Double.isNaN(d) || d > Long.MAX_VALUE || d < Long.MIN_VALUE) {
                    return def;
                }
                return (long) d;
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static long toLong(String s, long def) {
        return parseLong(s, def);
    }

    /** A stored millisecond time; 0 when the text is not a number. */
    public static long parseTime(String s) {
        return parseLong(s, 0L);
    }

    public static float parseFloat(String s, float def) {
        if (TextUtils.isEmpty(s)) {
            return def;
        }
        try {
            float f = Float.parseFloat(s.trim());
            return Float.isNaN(f) ? def : f;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double parseDouble(String s, double def) {
        if (s == null) {
            return def;
        }
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) ? def : d;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double stringToDouble(String s) {
        return parseDouble(s, 0.0);
    }

    /** A number, or the text of a number; 0 otherwise. */
    public static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null ? 0.0 : parseDouble(String.valueOf(value), 0.0);
    }

    public static double parsePrice(Object value) {
        return toDouble(value);
    }

    public static double parsePrice(String value) {
        return parseDouble(value, 0.0);
    }

    public static double toDouble(long value) {
        return (double) value;
    }

    public static double toDouble(long value, double def) {
        return (double) value;
    }

    public static double toEcpm(long value, double def) {
        return toDouble(value, def);
    }

    public static double toValue(long value, double def) {
        return toDouble(value, def);
    }

    public static double add(double a, double b) {
        return a + b;
    }

    /** "true" or "1" (any case, trimmed) is true; everything else is false. */
    public static boolean parseBoolean(String s) {
        return getConfigBoolean(s, false);
    }

    /** "true"/"1" is true, "false"/"0" is false, anything else gives the default. */
    public static boolean getConfigBoolean(String s, boolean def) {
        if (s == null) {
            return def;
        }
        String t = s.trim();
        if ("true".equalsIgnoreCase(t) || "1".equals(t)) {
            return true;
        }
        if ("false".equalsIgnoreCase(t) || "0".equals(t)) {
            return false;
        }
        return def;
    }

    public static boolean toBoolean(String s, boolean def) {
        return getConfigBoolean(s, def);
    }

    /** The decimal digit a character stands for, or -1. */
    public static int charToInt(char c) {
        return Character.digit(c, 10);
    }

    // ---- number to number ----

    public static int toInt(double value) {
        if (Double.isNaN(value)) {
            return 0;
        }
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }

    /** The value as an int, or the default when it does not fit. */
    public static int toInt(long value, int def) {
        if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
            return def;
        }
        return (int) value;
    }

    public static long toLong(double value) {
        if (Double.isNaN(value)) {
            return 0L;
        }
        return (long) value;
    }

    /** Seconds as an int, at least min. */
    public static int clampSeconds(long seconds, int min) {
        long v = Math.max(min, seconds);
        return (int) Math.min(Integer.MAX_VALUE, v);
    }

    // ---- text defaults ----

    /** The value as text, or the default when it is null or empty. */
    public static String getString(Object value, String def) {
        if (value == null) {
            return def;
        }
        String s = String.valueOf(value);
        return s.isEmpty() ? def : s;
    }

    public static String getStringOrDefault(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    public static String stringOrDefault(String value, String def) {
        return getStringOrDefault(value, def);
    }

    public static String valueOrDefault(String value, String def) {
        return getStringOrDefault(value, def);
    }
}
