/*
 * Replaces each text smiley in a string with its emoji, going through a fixed table in insertion
 * order and rewriting a SpannableStringBuilder in place.
 */
package re.touchwa.wuwhs.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the text smileys a message contains as emoji.
 */
public class Emojis {

    /**
     * LinkedHashMap keeps the order of the put calls, so the smileys are always replaced in the
     * same order.
     */
    private static final Map<String, String> SMILEYS = new LinkedHashMap<>();

    static {
        SMILEYS.put(":-)", "\uD83D\uDE0A");
        SMILEYS.put(":)", "\uD83D\uDE0A");
        SMILEYS.put(";-)", "\uD83D\uDE09");
        SMILEYS.put(";)", "\uD83D\uDE09");
        SMILEYS.put(":-(", "\uD83D\uDE1E");
        SMILEYS.put(":(", "\uD83D\uDE1E");
        SMILEYS.put(":-D", "\uD83D\uDE03");
        SMILEYS.put(":D", "\uD83D\uDE03");
        SMILEYS.put(":-P", "\uD83D\uDE1B");
        SMILEYS.put(":P", "\uD83D\uDE1B");
        SMILEYS.put(":-O", "\uD83D\uDE2E");
        SMILEYS.put(":O", "\uD83D\uDE2E");
        SMILEYS.put("<3", "\u2764");
    }

    /**
     * For each smiley, finds each match from left to right and replaces it, so "hi :) :)" gets two
     * swaps.
     */
    public static Spannable getSmiledText(Context context, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (Map.Entry<String, String> smiley : SMILEYS.entrySet()) {
            int start = TextUtils.indexOf(builder, smiley.getKey());
            while (start >= 0) {
                builder.replace(start, start + smiley.getKey().length(), smiley.getValue());
                // The search starts again just past the inserted emoji. The emoji is usually
                // shorter than the smiley: ":-)" is three chars and its surrogate pair is two, and
                // "<3" becomes one char. Text already replaced is not searched again.
                start = TextUtils.indexOf(builder, smiley.getKey(), start + smiley.getValue().length());
            }
        }
        // Returns the same builder. Text with no smileys comes back unchanged.
        return builder;
    }
}
