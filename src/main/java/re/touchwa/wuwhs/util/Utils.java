package re.touchwa.wuwhs.util;

import android.content.Context;
import android.util.Base64;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.chat.model.TWRChatChannel;
import re.touchwa.wuwhs.chat.model.TWRChatUser;

/**
 * Shared helpers: snackbars and progress dialogs, shared preferences, dates, the chat's encoded
 * app id, and the chat user and channel of this process (kept in memory only).
 */
public class Utils {

    private static Utils mInstance;
    private static TWRChatUser current_user;
    private static TWRChatChannel current_channel;

    private Utils() {}

    public static Utils getInstance(Context context) {
        if (mInstance == null)
            mInstance = new Utils();
        return mInstance;
    }

    /**
     * Shows message, or fallback when message is empty; a short snackbar when shortDuration is set,
     * a long one otherwise. The caller shows it.
     */
    public Snackbar createSnackbar(Context context, String message, String fallback, boolean shortDuration) {
        return Snackbar.with(context)
                .text(message.isEmpty() ? fallback : message)
                .duration(shortDuration ? Snackbar.SnackbarDuration.LENGTH_SHORT : Snackbar.SnackbarDuration.LENGTH_LONG);
    }

    public Snackbar setSnackbarMessage(Snackbar snackbar, String message) {
        return snackbar.text(message);
    }

    /**
     * The error text: shown in red.
     */
    public Snackbar setSnackbarFallback(Snackbar snackbar, String fallback) {
        return snackbar.text(fallback).color(snackbar.getContext().getResources().getColor(R.color.material_red_400));
    }

    /**
     * An indeterminate, non-cancelable progress dialog with the given text; the caller shows it.
     */
    public static MaterialDialog.Builder createMaterialProgress(Context context, String content) {
        return new MaterialDialog.Builder(context).content(content).progress(true, 0).cancelable(false);
    }

    /**
     * The app id the chat server knows this app by: the package name in URL-safe Base64, so it can
     * prefix channel names in URL paths without escaping.
     */
    public static String encodePackageName(Context context) {
        return Base64.encodeToString(context.getPackageName().getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * A channel name without the app id prefix; names without it come back unchanged.
     */
    public static String getRealChatChannelName(String name, String encodedPackage) {
        return name.startsWith(encodedPackage) ? name.substring(encodedPackage.length()) : name;
    }

    public static TWRChatUser getCurrent_user() {
        return current_user;
    }

    public static void setCurrent_user(TWRChatUser user) {
        current_user = user;
    }

    public static TWRChatChannel getCurrent_channel() {
        return current_channel;
    }

    public static void setCurrent_channel(TWRChatChannel channel) {
        current_channel = channel;
    }

    /**
     * An empty string when the key is not stored.
     */
    public static String getStringFromShared(Context context, String shared, String key) {
        return context.getSharedPreferences(shared, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setSharedValue(Context context, String shared, String key, String value) {
        context.getSharedPreferences(shared, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * millis since the epoch.
     */
    public static Date fromTimestampToDate(Long millis) {
        return new Date(millis);
    }

    public static String fromDateToString(Date date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }
}
