/*
 * Callbacks for a panel reaching each resting state, each given the panel view.
 */
package aby.slidinguu.panel;

import android.view.View;

public interface PanelListener {

    void onPanelAnchored(View panel);

    void onPanelCollapsed(View panel);

    void onPanelExpanded(View panel);

    void onPanelHidden(View panel);

}
