/*
 * Lists the five states a sliding panel can report or be set to.
 */
package aby.slidinguu.panel;

public enum PanelState {
    EXPANDED,
    COLLAPSED,
    ANCHORED,
    HIDDEN,
    DRAGGING;

    private PanelState() {

    }

}
