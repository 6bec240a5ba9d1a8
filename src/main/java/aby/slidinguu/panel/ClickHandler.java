/*
 * Routes clicks from many unrelated views through one listener class. The action code given at
 * construction picks a branch, and the target is cast to the type that branch expects, so a
 * mismatched pair throws ClassCastException on click. Branches toggle a sliding panel, switch
 * pager tabs, close the navigation drawer, dismiss dialogs, forward clicks as long clicks, open a
 * store page, or post work to a Handler. Any code outside 0 to 8 falls to the equalizer branch.
 */
package aby.slidinguu.panel;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.playback.binder.TimerPickerDialog;

import app.ui.adapter.GenreViewHolder;
import app.ui.adapter.PlaylistViewHolder;

import app.task.DelayedAction;

import app.util2.PermissionUtils;

import songs.SongsFragment;

import mp3.music.download.player.music.search.activity.FragmentDrawer;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.equalizer.EqualizerActivity;
import mp3.music.download.player.music.search.widgets.SlidingTabLayout;

import androidx.fragment.app.DialogFragment;

import app.promo.ConvertDialogFragment;


import app.equalizer.LayoutInflateTask;

public final class ClickHandler implements View.OnClickListener {

    /**
     * Selects the branch in onClick and is fixed for the life of the listener.
     */
    public final int action;
    /**
     * Object the chosen branch acts on; its runtime type must match the action code.
     */
    public final Object target;

    public ClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(this.action) {
            case 0:
                SlidingUpPanelLayout panel = (SlidingUpPanelLayout) this.target;

                if(panel.isEnabled() && panel.canSlide()) {
                    // An expanded or anchored panel collapses. Any other state opens the panel:
                    // anchored while the anchor point is below 1, expanded otherwise.
                    if(panel.state != PanelState.EXPANDED && panel.state != PanelState.ANCHORED) {
                        // With an anchor point of 0.5 a collapsed or hidden panel stops at
                        // ANCHORED; at 1.0 there is no intermediate stop, so it goes straight to
                        // EXPANDED.
                        if(panel.anchorPoint < 1.0F) {
                            panel.setPanelState(PanelState.ANCHORED);
                        } else {
                            panel.setPanelState(PanelState.EXPANDED);
                        }
                    } else {
                        panel.setPanelState(PanelState.COLLAPSED);
                    }
                }

                return;
            case 1:
                // Nothing happens until the fragment holds a cursor; the work is posted to this
                // thread's looper, so it runs after the click returns.
                Cursor cursor = ((SongsFragment) this.target).state.cursor;
                if (cursor != null) {
                    new Handler().post(new DelayedAction(2, this, cursor));
                }
                return;
            case 2:
                SlidingTabLayout slidingTabLayout = (SlidingTabLayout) this.target;

                // Matches the clicked view by identity against the strip's children; a view not in
                // the strip changes no page.
                for (int index = 0; index < slidingTabLayout.tabStrip.getChildCount(); index++) {
                    if (view == slidingTabLayout.tabStrip.getChildAt(index)) {
                        slidingTabLayout.viewPager.setCurrentItem(index);
                        return;
                    }
                }
                return;
            case 3:
                FragmentDrawer fragmentDrawer = (FragmentDrawer) this.target;

                MainActivity mainActivity = fragmentDrawer.mainActivity;
                SlidingUpPanelLayout slidingUpPanelLayout = mainActivity.slidingPanel;
                // Only a fully expanded player panel is collapsed here; an anchored one stays
                // where it is before the layout update.
                if (slidingUpPanelLayout != null && slidingUpPanelLayout.state == PanelState.EXPANDED) {
                    slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
                }
                mainActivity.updateLayout();
                FragmentDrawer activityDrawer = mainActivity.drawerFragment;
                DrawerLayout drawerLayout = activityDrawer.drawerLayout;
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(activityDrawer.drawerGravity);
                }
                // The flag is cleared even when there is no drawer layout to close.
                activityDrawer.drawerOpen = false;
                return;
            case 4:
                ((TimerPickerDialog) this.target).dismiss();
                return;
            // Turns a short click on the item into its long-click behaviour, as case 6 does for
            // playlist rows.
            case 5:
                ((GenreViewHolder) this.target).itemView.performLongClick();
                return;
            case 6:
                ((PlaylistViewHolder) this.target).itemView.performLongClick();
                return;
            case 7:
                ConvertDialogFragment dialogFragment = (ConvertDialogFragment) this.target;
                try {
                    // Opens the converter app's store listing; when the store app is present the
                    // intent is pinned to it, otherwise any handler of the https link may open it.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + "mp3videoconverter.videotomp3converter.audioconverter"));
                    if (PermissionUtils.isPlayStoreInstalled(dialogFragment.getContext())) {
                        intent.setPackage("com.android.vending");
                    }
                    dialogFragment.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog closes whether or not the launch worked; the state-loss variant does
                // not throw if the host's state was already saved.
                dialogFragment.dismissAllowingStateLoss();
                return;
            case 8:
                // Any exception from dismiss is printed and swallowed, so the click does not crash
                // the app.
                try {
                    ((DialogFragment) this.target).dismiss();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                // Inflation is posted to run after the click returns instead of inside it.
                new Handler().post(new LayoutInflateTask(this, ((EqualizerActivity) this.target).getLayoutInflater()));
        }

    }

}
