/*
 * Tests int character codes: mode 0 accepts only the colon and every other mode accepts any
 * nonzero code, and parseTimeMillis uses mode 0 to count colons.
 */
package app.nav;

import java.util.function.IntPredicate;

public final class CharMatchFilter implements IntPredicate {
   public final int mode;

   public CharMatchFilter(int mode) {
      this.mode = mode;
   }

   @Override
   public final boolean test(int value) {
      switch(this.mode) {
      case 0:
         // 58 is ':'
         return value == 58;
      case 1:
         return value != 0;
      case 2:
         return value != 0;
      default:
         return value != 0;
      }
   }
}
