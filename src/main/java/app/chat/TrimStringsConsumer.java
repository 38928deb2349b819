/*
 * IntConsumer for IntStream index loops. For kinds 0 to 5 it trims element i of the given String
 * array in place. For any other kind it treats the object as a QuavoviaController and resets tab
 * button i to unselected with the limegreen colour. The caller has to pass an object that matches
 * the kind, or the cast throws ClassCastException.
 */
package app.chat;

import com.lanrorix.inregata.R;

import app.nav.QuavoviaController;

import androidx.core.content.ContextCompat;

import java.util.function.IntConsumer;

public final class TrimStringsConsumer implements IntConsumer {
    public final int kind;
    /**
     * Holds a String[] for kinds 0 to 5 and a QuavoviaController otherwise.
     */
    public final Object array;

    public TrimStringsConsumer(int kind, Object array) {
        this.kind = kind;
        this.array = array;
    }

    @Override
    public final void accept(int i) {
        switch (this.kind) {
            case 0:
                String[] parts = (String[]) this.array;
                // Kinds 0 to 5 all do the same thing.
                parts[i] = parts[i].trim();
                break;
            case 1:
                String[] parts1 = (String[]) this.array;
                parts1[i] = parts1[i].trim();
                break;
            case 2:
                String[] parts2 = (String[]) this.array;
                parts2[i] = parts2[i].trim();
                break;
            case 3:
                String[] parts3 = (String[]) this.array;
                parts3[i] = parts3[i].trim();
                break;
            case 4:
                String[] parts4 = (String[]) this.array;
                parts4[i] = parts4[i].trim();
                break;
            case 5:
                String[] parts5 = (String[]) this.array;
                parts5[i] = parts5[i].trim();
                break;
            default:
                QuavoviaController controller = (QuavoviaController) this.array;
                // i has to be a valid index into tabButtons.
                controller.tabButtons[i].setSelected(false);
                controller.tabButtons[i].setTextColor(ContextCompat.getColor(controller.forker, R.color.limegreen));
        }
    }
}
