/*
 * Runnable whose kind picks one of two jobs on a RaceMessageProcessor. Kind 0 reads incoming
 * messages and checks them, and any other kind joins the processed texts into one alert. The alert
 * is a PrefsHolder built on the processor's activity with an AlertStyle callback.
 */
package app.quavovia;

import app.nav.FormatUtils;

import com.lanrorix.inregata.Forker;

import app.ui.AlertStyle;
import app.prefs.PrefsHolder;

public final class ReportTask implements Runnable {
    public final int kind;
    public final RaceMessageProcessor owner;

    public ReportTask(RaceMessageProcessor processor, int kind) {
        this.kind = kind;
        this.owner = processor;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RaceMessageProcessor processor = owner;

                // Any exception from reading or checking messages is swallowed, so the task ends
                // quietly.
                try {
                    processor.getSMS();
                    // checkSms runs only when getSMS has left messages in smsz.
                    if (!processor.smsz.isEmpty()) {
                        processor.checkSms();
                    }
                } catch (Exception e) {
                }
                break;
            default:
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < owner.processedTexts.size(); i++) {
                    stringBuilder.append((String) owner.processedTexts.get(i));
                }

                // The title is IMPORTANTE on its own line, followed by today's date and the time
                // of day.
                String title = "IMPORTANTE\n" + FormatUtils.todayDate() + " " + FormatUtils.formatElapsed(FormatUtils.currentMillisOfDay(), 1);
                String content = stringBuilder.toString();
                Forker forker = owner.forker;
                PrefsHolder dialog = new PrefsHolder(forker, title, content, "O");
                dialog.callback = new AlertStyle(5);
                break;
        }
    }
}
