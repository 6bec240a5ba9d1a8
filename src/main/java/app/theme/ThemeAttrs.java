package app.theme;

public abstract class ThemeAttrs {
    /**
     * Only the reference is final; any code can overwrite the elements.
     */
    public static final int[] attrIds = new int[]{
            2130970040,
            2130970041,
            2130970042,
            2130970043,
            2130970044,
            2130970045,
            2130970046,
            2130970047,
            2130970048,
            2130970049,
            2130970050,
            2130970051,
            2130970052
    };
}
