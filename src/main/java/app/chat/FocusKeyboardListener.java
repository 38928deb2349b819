/*
 * Focus listener that hides the soft keyboard from the field's window whenever a field loses
 * focus.
 */
package app.chat;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanrorix.inregata.Client.client_main;

public final class FocusKeyboardListener implements View.OnFocusChangeListener {
    public final client_main activity;

    public FocusKeyboardListener(client_main activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        client_main activity = this.activity;
        // hide the soft keyboard when the field loses focus
        if (!focused) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            // Has no effect beyond a null check on activity; gaining focus leaves the keyboard as
            // it is.
            activity.getClass();
        }
    }
}
