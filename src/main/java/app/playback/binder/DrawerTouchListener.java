/*
 * Turns a tap on a drawer row into a menu action. The GestureDetector sees each event that lands
 * on a row and reports a completed tap; the row's position selects a popup menu item, whose id is
 * run through an ActionRunnable 300 ms later, and the drawer closes at once. Events are never
 * consumed, so the RecyclerView still scrolls and handles them itself.
 */
package app.playback.binder;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.ActionRunnable;
import mp3.music.download.player.music.search.activity.FragmentDrawer;
import mp3.music.download.player.music.search.activity.MainActivity;
import app.versions.CastSessionListener;

public final class DrawerTouchListener implements RecyclerView.OnItemTouchListener {

    public final CastSessionListener listener;
    public final GestureDetector detector;

    public DrawerTouchListener(FragmentActivity context, RecyclerView view, CastSessionListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new LongPressListener(view, listener));
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // detector.onTouchEvent is true on the up event of a single tap because LongPressListener
        // returns true from onSingleTapUp; events over empty space never reach the detector.
        if (child != null && detector.onTouchEvent(e)) {
            int pos = view.getChildAdapterPosition(child);
            // listener.target must be a FragmentDrawer, and the row position doubles as the menu
            // item index.
            FragmentDrawer f = (FragmentDrawer) listener.target;
            f.adapter.getItemId(pos);
            MainActivity main = f.mainActivity;
            Menu menu = f.adapter.popupMenu.getMenu();
            int itemId = menu.getItem(pos).getItemId();
            main.getClass();
            // new Handler() binds to the current thread's looper, here the one delivering touch
            // events, so closeDrawer on the next line runs before the delayed action.
            new Handler().postDelayed(new ActionRunnable(main, itemId, 1), 300L);
            f.drawerLayout.closeDrawer(f.containerView);
        }
        return false;
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public final void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }
}
