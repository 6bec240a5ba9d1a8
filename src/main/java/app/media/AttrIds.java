/*
 * Holds six groups of integer ids, one each for color, size, shape, width, icon and padding,
 * filled once when the class loads.
 */
package app.media;

public abstract class AttrIds {
    public static final int[] colorAttrIds;
    public static final int[] sizeAttrIds;
    public static final int[] shapeAttrIds;
    public static final int[] widthAttrIds;
    public static final int[] iconAttrIds;
    public static final int[] paddingAttrIds;

    static {
        // Each array is created once and shared by every caller; final fixes the reference, not
        // the elements, so a caller that writes into an array changes it for everyone.
        colorAttrIds = new int[]{2130968667, 2130968668, 2130969026, 2130969227, 2130969228, 2130969229, 2130969230, 2130969303, 2130969304, 2130969305, 2130969306, 2130969519, 2130969825, 2130969826, 2130970008};
        sizeAttrIds = new int[]{2130968872, 2130968891, 2130969075, 2130969076, 2130969077, 2130969078, 2130969094, 2130969173, 2130969174, 2130969175, 2130969518, 2130969713, 2130969714, 2130969715, 2130969781, 2130969786, 2130970026, 2130970072};
        shapeAttrIds = new int[]{2130969548};
        widthAttrIds = new int[]{2130969707};
        iconAttrIds = new int[]{2130969827, 2130969828, 2130969829};
        paddingAttrIds = new int[]{2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968583, 2130968584, 2130969767};
    }

}
