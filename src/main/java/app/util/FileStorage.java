package app.util;

import android.content.Context;

/**
 * The survey's file storage; the survey screens only create it.
 */
public class FileStorage {
    public FileStorage(Context context) {
    }
}
