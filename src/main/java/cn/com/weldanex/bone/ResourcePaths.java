/*
 * Fixed folders under external storage, each ending in a slash so a file name can be appended
 * directly.
 */
package cn.com.weldanex.bone;

import android.os.Environment;

public class ResourcePaths {
    public static final String imageDir = Environment.getExternalStorageDirectory() + "/bone/image/";
    public static final String audioDir = Environment.getExternalStorageDirectory() + "/bone/audio/";
}
