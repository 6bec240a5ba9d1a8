/*
 * Holds eleven consecutive int values in one public static array, indexed 0 to 10 by code that
 * reads it.
 */
package aby.slidinguu.panel;

public abstract class ThemeIds {

    public static final int[] COLOR_IDS = {
            2130970053,
            2130970054,
            2130970055,
            2130970056,
            2130970057,
            2130970058,
            2130970059,
            2130970060,
            2130970061,
            2130970062,
            2130970063
    };

}
