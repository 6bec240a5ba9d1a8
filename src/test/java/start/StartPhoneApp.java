package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.permission.PermissionUtils;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import testhost.Host;

/**
 * The phone app's start command (not a test; surefire runs it only when named):
 *   mvn -B -q test -Dtest=StartPhoneApp -Dsurefire.failIfNoSpecifiedTests=false -Dmusic.folder=/path
 * The host's part only: the media store stand-in indexes the folder (without one, three tagged demo
 * songs in a temp folder), the audio permission is granted, the service binds as the system would,
 * and the launcher activity that the manifest declares starts. Prints the screen's visible texts as
 * an outline and writes a PNG of it (-Dscreen.png=file, default phone-app.png in the temp folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPhoneApp {

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("music.folder");
        // An unset or empty music.folder gives the three-song demo library in a new temp folder.
        File dir = folder != null && !folder.isEmpty() ? new File(folder)
                : Host.library(Files.createTempDirectory("music").toFile());
        Host.media(dir);
        shadowOf(Host.app()).grantPermissions(PermissionUtils.audioPermissions());
        // Bound before the activity starts, so a bindService made during its setup already gets
        // the service's binder.
        Host.bindable(MediaPlaybackService.class);

        // Restricted to this package, so only the app's own launcher activity resolves. get(0)
        // throws if the manifest declares none.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Host.app().getPackageName());
        ResolveInfo info = Host.app().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // The intent is made explicit for the resolved class, as a launcher sends it.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // asSubclass throws if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        Host.advance(1000);

        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("Music folder: " + dir + "\nScreen of " + info.activityInfo.name
                + " (title: " + activity.getTitle() + ")\n");
        outline(root, 0, out);
        // This assumes the launcher activity is a FragmentActivity; the cast throws otherwise.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Only dialogs that are showing are outlined, one level deeper than the screen.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                out.append("Over it, ").append(f.getClass().getSimpleName()).append(":\n");
                outline(((DialogFragment) f).getDialog().getWindow().getDecorView(), 1, out);
            }
        }
        System.out.println(out);

        File png = new File(System.getProperty("screen.png", new File(System.getProperty("java.io.tmpdir"), "phone-app.png").getPath()));
        // Any failure to render, for example createBitmap on a root of zero width or height, only
        // skips the PNG. The outline has already been printed.
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("PNG of the screen: " + png);
        } catch (Throwable t) {
            System.out.println("No PNG: " + t);
        }
    }

    /** Visible texts, indented by the depth of the views (with their id) that hold them. */
    static boolean outline(View view, int depth, StringBuilder out) {
        // A view clipped wholly off screen has no global visible rect and is left out like a
        // hidden one.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // A TextView with no text prints nothing and does not count as visible content for its
            // parent.
            if (text == null || text.length() == 0) return false;
            out.append("  ".repeat(depth)).append(view instanceof android.widget.Button ? "[" + text + "]" : text).append('\n');
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        // The group's #id line is written first and cut back to mark when no child printed text. A
        // named group holding only images leaves no trace.
        int mark = out.length();
        // Only positive ids are looked up; View.NO_ID is -1.
        String name = view.getId() > 0 ? name(view) : null;
        if (name != null) out.append("  ".repeat(depth)).append('#').append(name).append('\n');
        boolean any = false;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only a named group indents its children; unnamed wrappers keep the depth, so the
            // outline stays flat.
            any |= outline(group.getChildAt(i), name != null ? depth + 1 : depth, out);
        }
        if (!any) out.setLength(mark);
        return any;
    }

    static String name(View view) {
        try {
            // Ids not defined as resources, such as generated ones, throw here; such groups get no
            // #id line.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
