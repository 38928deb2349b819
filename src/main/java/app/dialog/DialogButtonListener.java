/*
 * Click listener that forwards a button press to the callback of its PrefsHolder, if one is set.
 * It first passes the holder's dialog to onDialogReady, then reports which button was chosen.
 */
package app.dialog;

import app.prefs.PrefsHolder;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final int buttonIndex;
    public final PrefsHolder owner;

    public DialogButtonListener(PrefsHolder dialogHolder, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.owner = dialogHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (buttonIndex) {
            case 0:
                PrefsHolder okHolder = owner;
                DialogCallback okCallback = okHolder.callback;
                if (okCallback != null) {
                    okCallback.onDialogReady(okHolder.dialog);
                    // onDialogReady runs first, so the callback has the dialog before it learns
                    // the choice.
                    okHolder.callback.onButtonChosen(0);
                }
                break;
            // Any index other than 0 reports choice 1.
            default:
                PrefsHolder cancelHolder = owner;
                DialogCallback cancelCallback = cancelHolder.callback;
                if (cancelCallback != null) {
                    cancelCallback.onDialogReady(cancelHolder.dialog);
                    cancelHolder.callback.onButtonChosen(1);
                }
                break;
        }
    }
}
