/*
 * Decides once, when the class loads, whether texture rendering is allowed: it is false only when
 * the device model is one of the four listed handsets. The static block calls
 * MyApplication.instance, so that instance must exist before this class is first used.
 */
package media.util;

import android.os.Build;

import java.util.HashSet;

import mp3.music.download.player.music.search.MyApplication;

public abstract class DeviceCompat {
    public static final boolean textureAllowed;

    static {
        HashSet hashSet = new HashSet();
        hashSet.add("HTC One V");
        hashSet.add("HTC One S");
        hashSet.add("HTC One X");
        hashSet.add("HTC One XL");
        textureAllowed = !hashSet.contains(Build.MODEL);
        MyApplication.instance.getPackageManager().hasSystemFeature("android.software.leanback");
    }
}
