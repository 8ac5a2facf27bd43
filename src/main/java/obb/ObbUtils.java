package obb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

public class ObbUtils {
    /**
     * Reads the "obbVersion" meta-data entry from the manifest. The value 2 is kept only when the
     * package lookup fails; a missing key yields 0 from Bundle.getInt.
     */
    public static int getObbVersion(Activity context) {
        int versionId = 2;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            versionId = appInfo.metaData.getInt("obbVersion");
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionId;
    }

    // 扩展包大小
    public static Long getObbSize() {
        // Passed to Helpers.doesFileExist as the expected file size.
        return 519L;
    }

    /**
     * True only if the main expansion file for the current version exists with the expected size.
     */
    public static boolean expansionFilesDelivered(Activity context) {
        String fileName = Helpers.getExpansionAPKFileName(context, true, getObbVersion(context));
        return Helpers.doesFileExist(context, fileName, getObbSize(), false);
    }

    /**
     * Returns the full save path of the main expansion file, or null when it is absent or the
     * wrong size.
     */
    public static String getExtendFileName(Activity context) {
        String fileName = Helpers.getExpansionAPKFileName(context, true, getObbVersion(context));
        if (Helpers.doesFileExist(context, fileName, getObbSize(), false)) {
            fileName = Helpers.generateSaveFileName(context, fileName);
            return fileName;
        }
        return null;
    }

    /**
     * For example, the result is <external files dir>/obb/ followed by the main expansion file
     * name for the current version.
     */
    public static String getObbUnZipFileName(Activity context) {
        String dir = context.getExternalFilesDir("obb").toString();
        String fileName = Helpers.getExpansionAPKFileName(context, true, getObbVersion(context));
        return dir + "/" + fileName;
    }

    /**
     * True only when the unzipped file exists and the version saved by saveObbVersion is positive
     * and equals the manifest version, so a version bump forces another unzip.
     */
    public static Boolean isUnZipFile(Activity context) {
        String fileName = getObbUnZipFileName(context);
        File fileForNewFile = new File(fileName);
        if (!fileForNewFile.exists()) {
            return false;
        }
        int versionLog = getOldObbVersion(context);
        int curVersion = getObbVersion(context);
        if (versionLog > 0 && versionLog == curVersion) {
            return true;
        }
        return false;
    }

    public static void deleteFile(String fileName) {
        File file = new File(fileName);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + fileName + "成功！");
            } else {
                System.out.println("删除单个文件" + fileName + "失败！");
            }
        } else {
            System.out.println("删除单个文件失败：" + fileName + "不存在！");
        }
    }

    public static void renameFile(String path,String oldname,String newname) {

        if(!oldname.equals(newname)){//新的文件名和以前文件名不同时,才有必要进行重命名

            File oldfile=new File(path+"/"+oldname);
            File newfile=new File(path+"/"+newname);

            if(oldfile.exists()){//若在该目录下已经有一个文件和新文件名相同，则不允许重命名
                if(newfile.exists())
                    System.out.println(newname+"已经存在！");

                else{

                    // The result of renameTo is ignored, so a failed rename is silent.
                    oldfile.renameTo(newfile);

                }
            }
        }
        else
            System.out.println("新文件名和旧文件名相同...");

    }

    public static void saveObbVersion(Activity context, int version) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("game",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("obbVersion", version);
        // commit() writes synchronously, so isUnZipFile sees the new value immediately after this
        // returns.
        editor.commit();
    }

    public static int getOldObbVersion(Activity context) {
        SharedPreferences mySharePre = context.getSharedPreferences("game", Context.MODE_PRIVATE);
        // -1 means no version has been saved, which isUnZipFile treats as not unzipped.
        int oldObbVer = mySharePre.getInt("obbVersion", -1);
        return oldObbVer;
    }
}
