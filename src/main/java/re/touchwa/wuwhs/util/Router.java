/*
 * Turns a key into a string resource of the same name and can fill it with format arguments; keys
 * with no matching resource come back unchanged. The singleton keeps the first caller's context.
 */
package re.touchwa.wuwhs.util;

import android.content.Context;
import android.content.res.Resources;

public class Router {

    private static Router mInstance= null;

    private static Context mContext;

    private Router(Context context) {
        // Init context
        mContext = context;
    }

    // Static method to check the instance or create it
    public static Router getInstance(Context context)
    {
        if(mInstance == null)
        {
            // Create the instance
            mInstance = new Router(context);
        }
        // Return the instance
        return mInstance;
    }

    public String getPathForKey(String key, String[] params) {

        Resources resources = mContext.getResources();

        // getIdentifier returns 0 when no string resource has this name, and the key is then
        // returned as given.
        int identifier = resources.getIdentifier(key, "string", mContext.getPackageName());

        if (identifier != 0) {
            if (params == null) {
                key = mContext.getString(identifier);
            } else {
                // params fill the resource's format specifiers; for example, a resource
                // "course/%s" with {"42"} yields "course/42", and too few arguments make
                // String.format throw.
                key = formattedString(mContext.getString(identifier), params);
            }
        }
        return key;
    }

    private String formattedString( String string, String[] params) {
        return String.format(string, params);
    }
}
