/*
 * Dispatches taps on the Jumpstart setup screen by action code. Codes 0, 3 and 4 jump to steps 4,
 * 0 and 2, and code 2 picks step 2 or 1 by hasStoredData. Code 1 opens the system date settings,
 * and any other code runs the permission check.
 */
package app.nav;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.lanrorix.inregata.Jumpstart;

public final class JumpstartClickHandler implements View.OnClickListener {
    public final int action;
    public final Jumpstart screen;

    public JumpstartClickHandler(Jumpstart screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: screen.showStep(4); break;
            case 1: {
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                screen.startActivity(intent);
                break;
            }
            case 2: screen.showStep(screen.hasStoredData ? 2 : 1); break;
            case 3: screen.showStep(0); break;
            case 4: screen.showStep(2); break;
            default: screen.checkAndRequestPermissions(); break;
        }
    }
}
