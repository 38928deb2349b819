/*
 * Int predicate over a stored array: an entry passes when the value at that index is greater than
 * zero, whatever the kind.
 */
package app.quavovia;

import java.util.function.IntPredicate;

public final class PositiveValuePredicate implements IntPredicate {
    public final int kind;
    public final int[] values;

    public PositiveValuePredicate(int[] values, int kind) {
        this.kind = kind;
        this.values = values;
    }

    @Override
    public final boolean test(int entry) {
        boolean isPositive;
        switch (this.kind) {
            case 0:
                // An index outside the array throws ArrayIndexOutOfBoundsException.
                isPositive = this.values[entry] > 0;
                break;
            default:
                isPositive = this.values[entry] > 0;
                break;
        }

        return isPositive;
    }
}
