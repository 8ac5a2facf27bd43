package vng.com.gtsdk.core.helper;

import android.content.Context;

import java.lang.reflect.Method;

import vng.com.gtsdk.GTSDK;

public class VersionControl
{
    /// Implement code update app version here.

    private final static String[] s_version =
            {
                    "1.0.0"
            };
    private final static String[] s_function =
            {
                    "update_1_0_0"
            };
    private final static String LAST_VERSION = "mto_latest_version";

    private static Context mContext;

    public final static void START(Context context)
    {
        mContext = context;
        String last_version = Utils.loadString(LAST_VERSION);

        if (last_version == null || last_version.length() == 0) {
            last_version = "0.0.0";
        }

        // s_version and s_function are parallel arrays. Entry i of s_function names the private
        // static no-arg method that runs for version i.
        int size = s_version.length;
        if (size != s_function.length)
        {
            throw new RuntimeException("s_version and s_function are not same");
        }

        for (int i = 0; i < size; i++)
        {
            String version = s_version[i];

            // Compared as plain strings. An update runs when the stored version sorts before its
            // entry, so "0.0.0" (first start) runs update_1_0_0, and a stored "1.0.0" does not.
            if (last_version.compareTo(version) < 0)
            {
                // Update methods are looked up by name from s_function.
                String function = s_function[i];
                try
                {
                    Method method = VersionControl.class.getDeclaredMethod(function);
                    method.invoke(null);
                } catch (Exception e) {
                    // The saved version is not written when an update fails, so every update is
                    // retried on the next START.
                    throw new RuntimeException(e.getMessage());
                }
            }
        }

        // Saves the SDK version only after all updates succeed.
        Utils.saveString(GTSDK.getVersion(), LAST_VERSION);
    }

    private final static void update_1_0_0()
    {
        // The adapter is created by class name, and its update receives the context passed to
        // START.
        String adapter = "vng.com.gtsdk.VersionControl.VersionControlAdapter";
        BaseVersionControl version_control = BaseVersionControl.create(adapter);
        assert version_control != null;
        version_control.update_1_0_0( mContext );
    }
}
