/*
 * Receives the dialog first, then the index of the chosen button.
 */
package app.dialog;

import android.app.AlertDialog;

public interface DialogCallback {
    void onDialogReady(AlertDialog dialog);

    void onButtonChosen(int choice);
}
