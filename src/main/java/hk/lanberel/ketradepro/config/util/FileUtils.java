package hk.lanberel.ketradepro.config.util;

import android.os.Environment;

import java.io.File;

/**
 * Storage paths for downloaded news attachments.
 */
public class FileUtils {

    private FileUtils() {
    }

    /** The external storage root, e.g. "/storage/emulated/0". */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }
}
