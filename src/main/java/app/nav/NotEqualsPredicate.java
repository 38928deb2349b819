package app.nav;

import java.util.function.IntPredicate;

// Accetta ogni intero diverso dal valore dato.
public final class NotEqualsPredicate implements IntPredicate {
    /**
     * The value that test rejects.
     */
    public final int value;

    public NotEqualsPredicate(int value) {
        this.value = value;
    }

    @Override
    public final boolean test(int i) {
        return i != this.value;
    }
}
