/*
 * Saves SharedPreferences edits with apply when the Editor has that method and falls back to
 * commit otherwise. The apply method is looked up by reflection once, when the class loads, and
 * reused for every call.
 */
package mp3.music.download.player.music.search.extras;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
    private static final Method applyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            Class cls = SharedPreferences.Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException e) { }
        return null;
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) { }
              catch (IllegalAccessException e) { }
        }
        // Reached when apply is missing or calling it throws; commit writes synchronously.
        editor.commit();
    }
}
