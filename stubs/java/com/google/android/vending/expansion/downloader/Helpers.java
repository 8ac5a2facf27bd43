// Stand-in for the Play APK-expansion downloader library's Helpers (the library is not available here):
// expansion file names, their save path in the app's OBB dir, and the existence and size check.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

public class Helpers {

    /** Returns "main.<version>.<package>.obb" (or "patch." for the patch file). */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** Returns the full path of the file in the app's OBB dir. */
    public static String generateSaveFileName(Context c, String fileName) {
        return c.getObbDir() + File.separator + fileName;
    }

    /**
     * True when the file exists in the OBB dir with the given size. A file of another size is
     * deleted when deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize,
                                        boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }
}
