/*
 * Stand-in for androidx.mediarouter's MediaRouteButton (androidx.mediarouter:mediarouter, not served by the
 * registry here). A tap shows the chooser, which lists the route the button was set up with (the real button
 * finds its routes through its route selector and MediaRouter; here CastButtonFactory gives it the Cast
 * stand-in's one local device); picking the route selects it. While the route is selected, a tap shows the
 * controller, whose Stop casting unselects it.
 */
package androidx.mediarouter.app;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

public class MediaRouteButton extends ImageButton {
    /** A device that a route provider offers. */
    public interface Route {
        String getName();

        boolean isSelected();

        void select();

        void unselect();
    }

    private Route route;

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    public boolean showDialog() {
        if (route == null) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (route.isSelected()) {
            builder.setTitle(route.getName()).setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    route.unselect();
                }
            });
        } else {
            builder.setTitle("Cast to").setItems(new String[]{route.getName()}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    route.select();
                }
            });
        }
        builder.show();
        return true;
    }
}
