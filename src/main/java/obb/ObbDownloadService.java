package obb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The download service for the game's expansion file. The downloader library does the work; this
 * class supplies the app's licence key and salt.
 */
public class ObbDownloadService extends DownloaderService {

    // The app's licence key (base64 RSA public key) from the store's console goes here.
    private static final String BASE64_PUBLIC_KEY = "";

    // Any 20 bytes of the app's own choosing.
    private static final byte[] SALT = new byte[]{
            7, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84
    };

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }
}
