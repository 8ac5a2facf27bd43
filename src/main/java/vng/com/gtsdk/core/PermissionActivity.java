/*
 * Checks and requests runtime permissions for the SDK and reports the outcome through a static
 * listener. setup must store the permission list and listener before the activity starts. onCreate
 * then runs processCheckPermission, which adds the two storage permissions to the caller's list,
 * collects the ones not yet granted, and explains them in a dialog before asking. System results
 * come back to onRequestPermissionsResult, where a denial offers a retry through
 * requestGamePermissions. When a permission can no longer be asked for, that method sends the user
 * to the app settings page, and onResume restarts the check on return.
 */
package vng.com.gtsdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.view.ExplanationPermissionDialog;
import vng.com.gtsdk.core.view.GTDialog;

public class PermissionActivity extends FragmentActivity {

    /**
     * Used for both the first request and every retry, so all system results arrive in the same
     * switch case.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 9;

    /**
     * Static so they survive until the activity is created. A null list means setup did not run in
     * this process, which leads to the reopen-app alert.
     */
    private static ArrayList<String> permissions;
    private static GTSDK.GTSDKListener listener;
    ExplanationPermissionDialog dialogDeny;
    ExplanationPermissionDialog dialogExplain;

    public static void setup(ArrayList<String> permissions, GTSDK.GTSDKListener listener) {
        PermissionActivity.permissions = permissions;
        PermissionActivity.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActivity(this);
        processCheckPermission();
    }

    private void processCheckPermission() {
        if (permissions != null) {
            ArrayList<String> permissionNeed = new ArrayList<>();
            permissionNeed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionNeed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissions != null) {
                permissionNeed.addAll(permissions);
            }
            ArrayList<String> requestPemissions = new ArrayList<>();
            // The list is not de-duplicated, so a storage permission the caller also passed is
            // checked and requested twice.
            for (String pr : permissionNeed) {
                int permissionCheck = ContextCompat.checkSelfPermission(this, pr);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPemissions.add(pr);
                }
            }
            // When nothing is missing, the listener completes and the activity closes without
            // showing any UI.
            if (requestPemissions.size() == 0) {
                listener.onComplete();
                finish();
            } else {
                dialogExplain = new ExplanationPermissionDialog(this, new ExplanationPermissionDialog.ExplanationListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    public void onComplete() {
                        dialogExplain.dismiss();
                        // While the stored flag is true, the system dialog is requested directly.
                        // The flag is then set to false, so later attempts go through
                        // requestGamePermissions and its check for a rationale being shown.
                        Boolean isFirstRequestPermission = Utils.loadBoolean(FIRS_REQUEST_PERMISSION);
                        if (isFirstRequestPermission) {
                            Utils.saveBoolean(false, FIRS_REQUEST_PERMISSION);
                            ActivityCompat.requestPermissions(PermissionActivity.this, requestPemissions.toArray(new String[0]), PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        } else {
                            requestGamePermissions(PermissionActivity.this, requestPemissions.toArray(new String[0]));
                        }
                    }

                    @Override
                    public void onCancel() {
                        listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                        dialogExplain = null;
                        finish();
                    }
                });
                String gamename = Utils.getString(R.string.app_name);
                String title = Utils.getString(R.string.title_header_explaination_permission);
                String message = Utils.getString(R.string.mess_explain_permission_context, gamename);
                String cancel = Utils.getString(R.string.button_deny_permission);
                String agree = Utils.getString(R.string.button_accept_permission);
                dialogExplain.show();
                dialogExplain.setup(title, message, agree, cancel);
            }
        } else {
            // With no permission list, the only path offered is an alert whose button kills this
            // process.
            Utils.showAlert(Utils.getString(R.string.title_annouce),
                    getString(R.string.mess_killapp_openagain, Utils.getString(R.string.app_name)),
                    Utils.getString(R.string.button_ok), new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.printLog(TextUtils.join(", ", permissions));
        String[] grantResultTexts = new String[grantResults.length];
        for (int i = 0; i < grantResults.length; i++) {
            grantResultTexts[i] = String.valueOf(grantResults[i]);
        }
        Utils.printLog(TextUtils.join(", ", grantResultTexts));
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // A cancelled or interrupted request brings no results: the check starts over.
                if (grantResults.length == 0) {
                    processCheckPermission();
                    return;
                }
                // Stops at the first denied entry. The retry then passes the whole array from this
                // result, and requestGamePermissions only inspects the entries that are still
                // denied.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        dialogDeny = new ExplanationPermissionDialog(this, new ExplanationPermissionDialog.ExplanationListener() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            public void onComplete() {
                                dialogDeny.dismiss();
                                requestGamePermissions(PermissionActivity.this, permissions);
                            }

                            @Override
                            public void onCancel() {
                                listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                                finish();
                            }
                        });
                        String title = Utils.getString(R.string.title_header_permission_denied);
                        String message = Utils.getString(R.string.mess_permission_context);
                        String cancel = Utils.getString(R.string.button_deny_permission);
                        String agree = Utils.getString(R.string.button_retry).toUpperCase();
                        dialogDeny.show();
                        dialogDeny.setup(title, message, agree, cancel);
                        return;
                    }
                }
                // Reached only when every returned result is granted.
                listener.onComplete();
                finish();
                break;
        }
    }

    private static final int REQUEST_PERMISSION_SETTING = 153;
    private static final String FIRS_REQUEST_PERMISSION = "FIRS_REQUEST_PERMISSION";

    /**
     * Decides between asking the system again and sending the user to settings. For example, given
     * [CAMERA granted, LOCATION denied with no rationale shown], the loop skips CAMERA and stops
     * at LOCATION. It appends LOCATION's description to " > ", and the flag stays false, so the
     * settings alert appears.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestGamePermissions(Activity activity, String[] permissions) {
        String permissionNeed = " > ";
        // Starts true, so when no permission is denied the system request is made.
        boolean shouldShowRequestPermissionRationale = true;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int permissionCheck = checkSelfPermission(permission);
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                // A false result means the system will not show its dialog again for this
                // permission, so asking would be pointless.
                shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                if (!shouldShowRequestPermissionRationale) {
                    try {
                        Context appContext = getApplicationContext();
                        PackageManager packageManager = appContext.getPackageManager();
                        PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
                        packageManager.getPermissionGroupInfo(permissionInfo.group, 0);
                        String permissionInfoDescription = permissionInfo.loadDescription(packageManager).toString();
                        permissionNeed += permissionInfoDescription;
                        // Only the first permission without a rationale gets its description
                        // added.
                        break;
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the permission is unknown to the package manager, the flag stays
                        // false. The settings alert then shows the " > " prefix with no
                        // description.
                        break;
                    }
                }
            }
        }
        if (shouldShowRequestPermissionRationale) {
            ActivityCompat.requestPermissions(activity, permissions, PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            // The formatted text is followed by the collected description string a second time.
            String message = Utils.getString(R.string.gt_mess_open_setting_info, permissionNeed) + permissionNeed;
            Utils.showAlert(Utils.getString(R.string.title_annouce), message, Utils.getString(R.string.gt_mess_go_to_setting), new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    // Marks that the user left for settings, so onResume reruns the whole check on
                    // return.
                    isback = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // The settings screen opens in its own task, without history or a recents
                    // entry. Its return is picked up through onResume, not through a result.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                }
            }, Utils.getString(R.string.button_cancel), new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    // Unlike the other failure paths, this one finishes the activity before
                    // notifying the listener.
                    finish();
                    listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                }
            });
        }
    }

    /**
     * Set only by the settings button. onResume clears it after one rerun, so ordinary resumes do
     * not trigger a new check.
     */
    private boolean isback = false;

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first creation, but the flag is false then, so onCreate's check is not
        // repeated.
        if (isback) {
            processCheckPermission();
            isback = false;
        }
    }
}
