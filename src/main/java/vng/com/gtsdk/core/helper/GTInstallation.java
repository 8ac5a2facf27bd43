/*
 * Produces a per-install identifier that stays the same across launches. The first call writes a
 * time value into a private file: the app's first install time, or on old platforms the APK's
 * last-modified time. Every call reads that file. Once read, the result is cached in a static
 * field, and id is synchronized so two threads cannot both create the file.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class GTInstallation {

    private static String sID = null;
    private static final String INSTALLATION = "M6_FIRST_INSTALLTIME";

    /**
     * If checking or reading throws, returns unknown without caching it, so a later call tries
     * again. A read failure inside readInstallationFile instead yields an unknown that does get
     * cached.
     */
    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    writeInstallationFile(installation, context);
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                return "unknown";
            }
        }

        return sID;
    }

    private static String readInstallationFile(File installation) {
        String s = "unknown";
        try {
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            // Reads the whole file at once and decodes it with the platform default charset.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            s = new String(bytes);
        } catch (Exception e) {
        }
        return s;
    }

    private static void writeInstallationFile(File installation, Context context) {
        try {
            // The file is created before the ID is computed. If a later step throws, the file
            // stays in place, and later calls read it instead of writing it again.
            FileOutputStream out = new FileOutputStream(installation);
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            String id = null;
            // firstInstallTime exists only from API 9, so older devices fall back to the APK
            // file's modification time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                id = installTimeFromPackageManager(packageinfo);
            } else {
                id = apkUpdateTime(context.getPackageManager(), context.getPackageName());
            }

            out.write(id.getBytes());
            out.close();
        } catch (Exception e) {
        }
    }

    private static String apkUpdateTime(PackageManager packageManager,
                                        String packageName) {
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(
                    packageName, 0);
            File apkFile = new File(ai.sourceDir);
            String id = Long.toString(apkFile.lastModified());

            // lastModified gives 0 for a missing file, so existence is checked and null returned
            // instead.
            return apkFile.exists() ? id : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String installTimeFromPackageManager(PackageInfo packageinfo) {
        try {
            // Milliseconds since the epoch, written out as decimal text.
            long longFirstInstall = packageinfo.firstInstallTime;
            String sFirstInstallTime = Long.toString(longFirstInstall);
            return sFirstInstallTime;
        } catch (Exception e) {
        }
        return null;
    }
}
