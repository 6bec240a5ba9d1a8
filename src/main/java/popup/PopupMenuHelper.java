package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrivel.colorpick.MenuClickListener;

import app.ads.OnIndexChangedListener;
import app.media.AppUtils;

/**
 * A row menu shown in a PopupWindow under the anchor: one text row per visible item of the menu
 * resource, with the item id as the row's view id. A tap goes through MenuClickListener's default
 * mode, which hands the id to itemListener and closes the window.
 */
public final class PopupMenuHelper {
    public final Context context;
    public final View anchor;
    public final int menuRes;
    public OnIndexChangedListener itemListener;

    public PopupMenuHelper(Context context, View anchor, int menuRes) {
        this.context = context;
        this.anchor = anchor;
        this.menuRes = menuRes;
    }

    /**
     * A new window and rows are built on each call from the current menu resource.
     */
    public void show() {
        // PopupMenu only parses the menu resource here; it is never shown.
        PopupMenu parser = new PopupMenu(context, anchor);
        parser.inflate(menuRes);
        Menu menu = parser.getMenu();
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // A focusable window takes key input, so Back closes it.
        PopupWindow window = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The rows get 12 dp of vertical padding and 24 dp of horizontal padding.
        int padding = AppUtils.dpToPx(12);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden menu items get no row.
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(context);
            // The row's view id is the menu item id, which is how the click is reported back.
            row.setId(item.getItemId());
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            // Each listener holds the window so a tap can close it.
            row.setOnClickListener(new MenuClickListener(5, this, window));
            rows.addView(row);
        }
        // A background is needed for outside touches to close the window on older platform
        // versions.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }
}
