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
                int initialState = client_main.INITIAL_STATE;
                ViewGroup root = activity.getWindow().getDecorView().findViewById(R.id.reglay);
                boolean obligatoryAllCompiled = true;

                int i;
                EditText vEdit;
                for (i = 0; i < 5; i++) {
                    if (root.getChildAt(i) instanceof EditText) {
                        vEdit = (EditText) root.getChildAt(i);
                        if (i != 1) {
                            if (vEdit.getText().toString().isEmpty()) {
                                ContentPayloadV31 dialogs = activity.pulseTimer;
                                String message = vEdit.getHint().toString().replace("*", "") + "\nErrato o mancante!";
                                AlertDialog.Builder builder = new AlertDialog.Builder((ClientContext) dialogs.context, 2131755010);
                                builder.setTitle("Attenzione\n");
                                builder.setMessage(message);
                                builder.setIcon(2131230837);
                                builder.create().show();
                                obligatoryAllCompiled = false;
                                break;
                            }
                        }
                    }
                }

                for (i = 8; i < 23; i += 2) {
                    if (root.getChildAt(i) instanceof EditText) {
                        vEdit = (EditText) root.getChildAt(i);
                        EditText mEdit = (EditText) root.getChildAt(i + 1);
                        if (vEdit.getText().toString().isEmpty() && !mEdit.getText()
                                .toString().isEmpty()) {
                            vEdit.setText(2131689603);
                        } else if (!vEdit.getText().toString().isEmpty() && mEdit.getText()
                                .toString().isEmpty()) {
                            mEdit.setText(2131689472);
                        }
                    }
                }

                if (obligatoryAllCompiled) {
                    View regati = activity.getWindow().getDecorView();
                    VrtlDatabase database = VrtlDatabase.getInstance(activity);
                    RaceInfo quavovia = database.getStatus();
                    quavovia.boatName = ((EditText) regati.findViewWithTag("nomebarca")).getText().toString().trim();
                    String numBarca = ((EditText) regati.findViewWithTag("numbarca")).getText().toString().trim();
                    quavovia.boatNumber = Integer.parseInt(numBarca.isEmpty() ? "0" : numBarca);
                    quavovia.club = ((EditText) regati.findViewWithTag("club")).getText().toString().trim();
                    String cel1 = ((EditText) regati.findViewWithTag("tel1")).getText().toString().trim();

                    if (!cel1.startsWith("+") && !cel1.startsWith("00")) {
                        cel1 = "+39" + cel1;
                    }

                    quavovia.phones = cel1;
                    String cel2 = ((EditText) regati.findViewWithTag("tel2")).getText().toString().trim();
                    if (!cel2.isEmpty()) {
                        if (!cel2.startsWith("+") && !cel2.startsWith("00")) {
                            cel2 = "+39" + cel2;
                        }

                        quavovia.phones = quavovia.phones
                                + "="
                                + cel2;
                    }

                    quavovia.email = ((EditText) regati.findViewWithTag("email")).getText().toString().trim();
                    StringBuilder sb = new StringBuilder();

                    for(int f = 1; f < 9; ++f) {
                        String nome = ((EditText) regati.findViewWithTag("crew" + f + "nom")).getText().toString().trim();
                        if (!nome.isEmpty()) {
                            sb.append(nome);
                            sb.append("|");
                        }

                        String note = ((EditText) regati.findViewWithTag("crew" + f + "tes")).getText().toString().trim();
                        if (!note.isEmpty()) {
                            sb.append(note);
                            sb.append("|");
                        }
                    }

                    // drop the trailing separator
                    if (sb.length() > 0) {
                        sb.replace(sb.length() - 1, sb.length(), "");
                    }
                    quavovia.crew = sb.toString();
                    database.updateStatus(quavovia);
                    database.close();
                    activity.showPage();
                }

                break;
        
            default:
                int initialState2 = client_main.INITIAL_STATE;
                activity.cancelScanTask();
                activity.showPage();
        }
    }
}
