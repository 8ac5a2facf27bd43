package vng.com.gtsdk.core.helper;

/**
 * Thin Java front for the native library loaded in the static block.
 */
public class AI {
    private native static String yml(String[] params);
    public native static String prt(String version);

    // Computes the request signature in native code
    public static String jdwp(String[] params) {
        return yml(params);
    }

    static {
        // Runs when the class first loads; if the library is absent, that first use fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("352");
    }
}
