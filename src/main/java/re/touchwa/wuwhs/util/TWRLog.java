/*
 * Offers d and w logging calls for String and primitive values, none of which produces output.
 * Each untagged overload forwards to the tagged overload of the same type with the tag TWRLog, and
 * the tagged overloads have empty bodies, so a call costs only argument evaluation and the method
 * calls.
 */
package re.touchwa.wuwhs.util;

// Logging is disabled: the tagged overloads do nothing.
public class TWRLog {

    private static final String TAG = "TWRLog";

    public static void d(String message) {
        d(TAG, message);

    }

    public static void w(String message) {
        w(TAG, message);

    }

    /**
     * Primitive overloads take the value as it is, so callers need no boxing or string conversion
     * before the call.
     */
    public static void d(int message) {
        d(TAG, message);

    }

    public static void d(float message) {
        d(TAG, message);

    }

    public static void d(double message) {
        d(TAG, message);

    }

    public static void d(boolean message) {
        d(TAG, message);

    }

    public static void d(String tag, String message) {
    }

    public static void d(String tag, int val) {
    }

    public static void d(String tag, float val) {
    }

    public static void d(String tag, double val) {
    }

    public static void d(String tag, boolean val) {
    }

    public static void w(int message) {
        w(TAG, message);

    }

    public static void w(float message) {
        w(TAG, message);

    }

    public static void w(double message) {
        w(TAG, message);

    }

    public static void w(boolean message) {
        w(TAG, message);

    }

    public static void w(String tag, String message) {
    }

    public static void w(String tag, int val) {
    }

    public static void w(String tag, float val) {
    }

    public static void w(String tag, double val) {
    }

    public static void w(String tag, boolean val) {
    }
}
