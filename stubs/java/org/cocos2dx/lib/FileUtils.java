// Stand-in for FileUtils of the game's cocos2d-x engine fork (not available here): decodes an image
// file into a Bitmap.
package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FileUtils {

    /** Returns the decoded image at path, or null when the file is missing or not an image. */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
