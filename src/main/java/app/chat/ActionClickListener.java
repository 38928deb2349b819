/*
 * Handles clicks for the registration screen and one other button, chosen by kind. With kind 0 it
 * checks the required fields of the layout with id reglay and fills in missing halves of crew
 * field pairs with defaults. It then copies every tagged field into the RaceInfo row kept by
 * VrtlDatabase, saves it and shows the next page. Any other kind stops the scan task and shows the
 * page without saving.
 */
package app.chat;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanrorix.inregata.Client.client_main;
import com.lanrorix.inregata.R;

import app.client.ClientContext;

import app.common.ContentPayloadV31;

import app.model.RaceInfo;
import app.model.VrtlDatabase;

public final class ActionClickListener implements View.OnClickListener
{
    /**
     * Selects the action: 0 validates and saves the form, and every other value cancels the scan.
     */
    public final int kind;
    public final client_main activity;

    public ActionClickListener(client_main activity, int kind)
    {
        this.kind = kind;
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        client_main activity = this.activity;
        switch (kind)
        {
            case 0:
                ViewGroup root = activity.getWindow().getDecorView().findViewById(R.id.reglay);
                // Cleared by the first empty required field, which blocks the save below.
                boolean obligatoryAllCompiled = true;

                int i;
                EditText vEdit;
                // Only the first five children of the layout are checked. Child 1 is skipped, so
                // it may stay empty, and children that are not EditText are ignored.
                for (i = 0; i < 5; i++) {
                    if (root.getChildAt(i) instanceof EditText) {
                        vEdit = (EditText) root.getChildAt(i);
                        if (i != 1) {
                            if (vEdit.getText().toString().isEmpty()) {
                                ContentPayloadV31 alerts = activity.alertContext;
                                // The hint names the field; its asterisk marker is removed before
                                // it goes into the warning message.
                                String message = vEdit.getHint().toString().replace("*", "") + "\nErrato o mancante!";
                                AlertDialog.Builder builder = new AlertDialog.Builder((ClientContext) alerts.context, R.style.appTheme);
                                builder.setTitle("Attenzione\n");
                                builder.setMessage(message);
                                builder.setIcon(R.drawable.alert);
                                builder.create().show();
                                obligatoryAllCompiled = false;
                                // Leaves the loop so that only one warning dialog is shown, for
                                // the first empty field.
                                break;
                            }
                        }
                    }
                }

                // Walks the child pairs (8,9), (10,11) up to (22,23). When one field of a pair is
                // filled and the other is empty, the empty one gets a default string, so each pair
                // ends up either fully empty or fully filled. This runs even when validation
                // failed.
                for (i = 8; i < 23; i += 2) {
                    if (root.getChildAt(i) instanceof EditText) {
                        vEdit = (EditText) root.getChildAt(i);
                        EditText mEdit = (EditText) root.getChildAt(i + 1);
                        if (vEdit.getText().toString().isEmpty() && !mEdit.getText()
                                .toString().isEmpty()) {
                            vEdit.setText(R.string.default_crew_name);
                        } else if (!vEdit.getText().toString().isEmpty() && mEdit.getText()
                                .toString().isEmpty()) {
                            mEdit.setText(R.string.default_card);
                        }
                    }
                }

                if (obligatoryAllCompiled) {
                    View decorView = activity.getWindow().getDecorView();
                    VrtlDatabase database = VrtlDatabase.getInstance(activity);
                    RaceInfo info = database.getStatus();
                    info.boatName = ((EditText) decorView.findViewWithTag("nomebarca")).getText().toString().trim();
                    String numBarca = ((EditText) decorView.findViewWithTag("numbarca")).getText().toString().trim();
                    // An empty boat number is stored as 0.
                    info.boatNumber = Integer.parseInt(numBarca.isEmpty() ? "0" : numBarca);
                    info.club = ((EditText) decorView.findViewWithTag("club")).getText().toString().trim();
                    String cel1 = ((EditText) decorView.findViewWithTag("tel1")).getText().toString().trim();

                    // Numbers without an international prefix get +39 added, so "3331234567"
                    // becomes "+393331234567".
                    if (!cel1.startsWith("+") && !cel1.startsWith("00")) {
                        cel1 = "+39" + cel1;
                    }

                    info.phones = cel1;
                    String cel2 = ((EditText) decorView.findViewWithTag("tel2")).getText().toString().trim();
                    if (!cel2.isEmpty()) {
                        if (!cel2.startsWith("+") && !cel2.startsWith("00")) {
                            cel2 = "+39" + cel2;
                        }

                        // A second number is appended after an "=" separator, giving
                        // "first=second".
                        info.phones = info.phones
                                + "="
                                + cel2;
                    }

                    info.email = ((EditText) decorView.findViewWithTag("email")).getText().toString().trim();
                    StringBuilder sb = new StringBuilder();

                    // Reads crew slots 1 to 8. Each non-empty name and note is added followed by
                    // "|", and empty values add nothing, so slot positions are not kept: name A
                    // with no note, then name B with note x, gives "A|B|x".
                    for(int f = 1; f < 9; ++f) {
                        String nome = ((EditText) decorView.findViewWithTag("crew" + f + "nom")).getText().toString().trim();
                        if (!nome.isEmpty()) {
                            sb.append(nome);
                            sb.append("|");
                        }

                        String note = ((EditText) decorView.findViewWithTag("crew" + f + "tes")).getText().toString().trim();
                        if (!note.isEmpty()) {
                            sb.append(note);
                            sb.append("|");
                        }
                    }

                    // drop the trailing separator
                    if (sb.length() > 0) {
                        sb.replace(sb.length() - 1, sb.length(), "");
                    }
                    info.crew = sb.toString();
                    // Saves the row and closes the database before moving to the next page.
                    database.updateStatus(info);
                    database.close();
                    activity.showPage();
                }

                break;
        
            // Kind 1 and any other value stop scanning and change page without reading the form.
            default:
                activity.cancelScanTask();
                activity.showPage();
        }
    }
}
