/*
 * Loads the native library "352" when the class is first initialised. Each of the four public
 * static methods then passes its arguments unchanged to one private native method and returns that
 * method's string.
 */
package vng.com.gtsdk.core.helper;

// Class and native method names are bound to the native library.
public class nH
{
    static {
        System.loadLibrary("352");
    }

    static public String lookupString(String key)
    {
        return c( key );
    }

    static public String fetchString(String key)
    {
        return a( key );
    }

    static public String lookupStrings(String[] key)
    {
        return b( key );
    }

    static public String lookupPair(String key, String value)
    {
        return f( key, value );
    }

    private static native String a(String key);

    private static native String b(String[] key);

    private static native String c(String key);

    private static native String f(String key, String value);
}
