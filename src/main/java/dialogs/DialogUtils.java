package dialogs;

import android.app.Dialog;

/**
 * Holds the dialog that is open now, so its buttons can close it.
 */
public class DialogUtils {
    public static Dialog currentDialog;
}
