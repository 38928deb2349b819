/*
 * Turns "chatclient" status broadcasts into updates of the client_main activity. Each recognised
 * status writes one entry of the activity's statusMessages to the status label and calls
 * updateButtons. Every status passed true for updateButtons also closes the activity's hostScanner
 * if it is still running. "insok" also shows the boat count and sets okReceived, after which
 * onReceive does nothing.
 */
package app.chat;

import app.model.ConnectionCounter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanrorix.inregata.Client.client_main;
import com.lanrorix.inregata.R;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ChatStatusReceiver extends BroadcastReceiver {

    /**
     * The activity whose views, database, hostScanner and statusMessages each case reads.
     */
    public final client_main mainClient;
    // Once "insok" has been handled, further status updates are ignored.
    public boolean okReceived = false;

    public ChatStatusReceiver(client_main client) {
        this.mainClient = client;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.getStringExtra("chatclient");
        String status = intent.getStringExtra("chatclient");
        // A broadcast without the extra gives null and is dropped, as is every broadcast after
        // okReceived becomes true.
        if (status != null && !okReceived) {
            client_main activity = mainClient;
            TextView statusLabel = activity.findViewById(R.id.STATOTV);
            String stato = status;

            switch (stato) {
                case "insok":
                    View buttons = activity.findViewById(R.id.clientbtncont);

                    TextView label = buttons.findViewById(R.id.STATOTV);
                    ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) label.getLayoutParams();
                    // Moves the label up from ConstraintLayout's default bias of 0.5 to 0.3,
                    // leaving room in its space for the count view shown next.
                    constraintParams.verticalBias = 0.3F;
                    label.setLayoutParams(constraintParams);

                    TextView boatNumberView = buttons.findViewById(R.id.INSULTOCount);

                    int boatNumber = activity.database.getStatus().boatNumber;
                    // Smaller text so three-digit counts still fit.
                    if (boatNumber > 99) boatNumberView.setTextSize(ConnectionCounter.toScaledSize(18F, activity));

                    boatNumberView.setText(String.valueOf(boatNumber));

                    boatNumberView.setVisibility(View.VISIBLE);

                    statusLabel.setText(activity.statusMessages[4]);

                    ServerClient hostScanner = activity.hostScanner;
                    // The scanner is closed only while not stopped, so a scanner that is already
                    // closed is not closed twice; the same check guards the three later closes.
                    if (!hostScanner.stopped) {
                        hostScanner.close();
                    }
                    // The flag passed is true for every status that closes the scanner and false
                    // for "dgattesa" and "connectionok".
                    activity.updateButtons(true, stato);
                    // Set only after the UI work above, so every later status, errors included, is
                    // ignored by the check at the top.
                    okReceived = true;

                    break;

                case "dgattesa":
                    statusLabel.setText(activity.statusMessages[3]);

                    activity.updateButtons(false, stato);
                    break;

                case "connectionok":
                    statusLabel.setText(activity.statusMessages[2]);

                    activity.updateButtons(false, stato);
                    break;

                case "noconnection":
                    statusLabel.setText(activity.statusMessages[1]);

                    {
                        // Reuses the hostScanner variable declared in the "insok" case, since all
                        // cases share the switch's scope, and assigns it again before use.
                        hostScanner = activity.hostScanner;
                        if (!hostScanner.stopped) {
                            hostScanner.close();
                        }
                    }

                    activity.updateButtons(true, stato);

                    break;

                case "versionerror":
                    statusLabel.setText(activity.statusMessages[6]);

                    {
                        hostScanner = activity.hostScanner;
                        if (!hostScanner.stopped) {
                            hostScanner.close();
                        }
                    }

                    activity.updateButtons(true, stato);

                    break;

                // A session that broke off, or a crew the committee refused, ends as a failed
                // registration.
                case "connectionerror":
                case "crewerror":
                case "endko":
                    statusLabel.setText(activity.statusMessages[5]);

                    {
                        hostScanner = activity.hostScanner;
                        if (!hostScanner.stopped) {
                            hostScanner.close();
                        }
                    }

                    activity.updateButtons(true, stato);

                    break;
                // Unlisted statuses leave the UI and okReceived unchanged.
                default:
                    break;
            }
        }
    }
}
