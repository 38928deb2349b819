/*
 * Static helpers that parse and format numbers, dates, durations and coordinates, plus small
 * animator and window helpers. Decimal formatting truncates with Math.floor at a power of ten, so
 * 2.719 at two decimals becomes 2.71 and negative values move down. Pipe-separated text is read by
 * parseFloatArray and splitPadded and written by joinPipe. Times travel as milliseconds:
 * parseTimeMillis reads h:m:s text, and formatTimeParts, formatDurationParts and formatElapsed
 * turn milliseconds back into two-digit fields.
 */
package app.nav;

import core.LegacyWindowCompat;
import core.ModernWindowCompat;
import core.WindowControllerApi26;
import core.WindowControllerApi30;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class FormatUtils {
   /**
    * Set in the static block and passed to every String.format and to the date parser here, so
    * that output does not follow the device's default locale.
    */
   public static final Locale ITALIAN_LOCALE;


   /**
    * Splits on '|' and returns at least minLength floats, zero past the parsed parts; "1.2345|2"
    * with minLength 4 and decimals 2 gives {1.23, 2.0, 0, 0}. A negative decimals value parses
    * each part as is, where an empty part throws NumberFormatException.
    */
   public static float[] parseFloatArray(String text, int minLength, int decimals) {
      String[] parts = text.split("\\|");
      float[] values = new float[Math.max(minLength, parts.length)];
      Arrays.fill(values, 0.0F);

      for(int i = 0; i < parts.length; i++) {
         values[i] = decimals > -1 ? parseRounded(parts[i], decimals) : Float.parseFloat(parts[i]);
      }

      return values;
   }

   public static void log(String message) {
      Log.d("VRTL", "Log: ".concat(message));
   }

   /**
    * Returns an unstarted animator that turns the view a full circle about Y every 3 seconds,
    * repeated 9999 times.
    */
   public static ObjectAnimator createSpinAnimator(ImageView view) {
      ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", new float[]{0.0F, 360.0F});
      animator.setDuration(3000L);
      animator.setRepeatCount(9999);
      return animator;
   }

   /**
    * With 0 decimals every ".0" is removed, so 7.9 gives "7" and -1.5 gives "-2". Float text has a
    * dot for any finite value, so the early return only covers NaN or infinities.
    */
   public static String formatFloat(int decimals, float value) {
      if(!String.valueOf(value).contains(".")) {
         return String.valueOf(value);
      }

      double scale = (double)decimals;
      double rounded = Math.floor(Math.pow(10.0D, scale) * value) / Math.pow(10.0D, scale);
      if(decimals == 0) {
         return String.valueOf(rounded).replace(".0", "");
      }

      return String.valueOf(rounded);
   }

   public static float roundFloat(int decimals, float value) {
      if(!String.valueOf(value).contains(".")) {
         return (int)value;
      }

      double scale = (double)decimals;
      return (float)(Math.floor(Math.pow(10.0D, scale) * value) / Math.pow(10.0D, scale));
   }

   /**
    * Returns how many milliseconds today's midnight lies after the given dd-MM-yyyy date; one day
    * back gives 86400000 unless a daylight-saving change lies between, a future date is negative,
    * and a parse failure returns 0.
    */
   public static long millisSinceDate(String dateText) {
      try {
         DateFormat format = new SimpleDateFormat("dd-MM-yyyy", ITALIAN_LOCALE);
         Date date = format.parse(dateText);
         Date today = format.parse(todayDate());
         if(date != null && today != null) {
            return today.getTime() - date.getTime();
         }
      } catch (Exception e) {
      }

      return 0L;
   }

   /**
    * Empty text gives 0, "12" is parsed as is, and "2.71828" with 3 decimals is truncated to
    * 2.718; other non-numeric text throws NumberFormatException.
    */
   public static float parseRounded(String text, int decimals) {
      if(text.isEmpty()) {
         return 0.0F;
      }

      if(!text.contains(".")) {
         return Float.parseFloat(text);
      }

      double parsed = Double.parseDouble(text);
      double scale = (double)decimals;
      return (float)(Math.floor(Math.pow(10.0D, scale) * parsed) / Math.pow(10.0D, scale));
   }

   /**
    * The compat helper is picked by SDK level first, then a controller: API 30 and up uses
    * WindowControllerApi30 with 1, API 26 to 29 WindowControllerApi26 with 0, and older levels
    * WindowControllerApi30 with 0.
    */
   public static void setLightStatusBar(Window window) {
      window.getDecorView();
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         ModernWindowCompat.apply(window, false);
      } else {
         LegacyWindowCompat.apply(window, false);
      }

      int sdk = Build.VERSION.SDK_INT;
      if(sdk >= Build.VERSION_CODES.R) {
         WindowControllerApi30 controller = new WindowControllerApi30(window, 1);
         controller.setup();
         controller.apply();
      } else if(sdk >= Build.VERSION_CODES.O) {
         WindowControllerApi26 controller = new WindowControllerApi26(window, 0);
         controller.setup();
         controller.apply();
      } else {
         WindowControllerApi30 controller = new WindowControllerApi30(window, 0);
         controller.setup();
         controller.apply();
      }
   }

   /**
    * A pipe is appended after each part and the last one cut, so ("a","b") gives "a|b"; at least
    * one part is needed, as none makes setLength(-1) throw.
    */
   public static String joinPipe(String... parts) {
      StringBuilder builder = new StringBuilder();

      for(String part : parts) {
         builder.append(part);
         builder.append('|');
      }

      builder.setLength(builder.length() - 1);
      return builder.toString();
   }

   /**
    * keepFraction matters only at 0 decimals, where true keeps "3.0" instead of "3".
    */
   public static String formatDouble(double value, int decimals, boolean keepFraction) {
      double scale = (double)decimals;
      double rounded = Math.floor(Math.pow(10.0D, scale) * value) / Math.pow(10.0D, scale);
      if(decimals == 0 && !keepFraction) {
         return String.valueOf(rounded).replace(".0", "");
      }

      return String.valueOf(rounded);
   }

   /**
    * Zero counts as N or E, and the number keeps its minus sign, so latitude -12.5 gives "-12.5
    * S".
    */
   public static String[] formatCoordinates(double latitude, double longitude) {
      String latitudeText = new StringBuilder().append(formatDouble(latitude, 7, false)).append(latitude < 0.0D ? " S" : " N").toString();
      String longitudeText = new StringBuilder().append(formatDouble(longitude, 7, false)).append(longitude < 0.0D ? " O" : " E").toString();
      return new String[]{latitudeText, longitudeText};
   }

   public static String todayDate() {
      Calendar calendar = Calendar.getInstance();
      Locale locale = ITALIAN_LOCALE;
      String day = String.format(locale, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
      String month = String.format(locale, "%02d", calendar.get(Calendar.MONTH) + 1);
      String year = String.format(locale, "%04d", calendar.get(Calendar.YEAR));
      return new StringBuilder().append(day).append("-").append(month).append("-").append(year).toString();
   }

   /**
    * Needs three entries: hours, minutes, seconds. {0, 5, 7} with a negative sign gives "-05:07"
    * and "min", {1, 2, 5} gives "01:02" and "ore", and {0, 0, 9} gives "00:09" and "sec".
    */
   public static String[] formatDurationParts(long[] parts, long sign) {
      // show hours:minutes when there are hours, minutes:seconds otherwise
      int start = Math.abs(parts[0]) > 0L ? 0 : 1;
      Object[] values = new Object[]{sign < 0L ? "-" : "", Math.abs(parts[start]), Math.abs(parts[start + 1])};
      String unit = Math.abs(parts[0]) > 0L ? "ore" : Math.abs(parts[1]) > 0L ? "min" : "sec";
      return new String[]{String.format(ITALIAN_LOCALE, "%s%02d:%02d", values), unit};
   }

   /**
    * separator is a regular expression, and trailing empty parts are dropped by split before
    * padding with filler.
    */
   public static String[] splitPadded(int minLength, String text, String separator, String filler) {
      String[] parts = text.split(separator);
      String[] padded = new String[Math.max(minLength, parts.length)];
      Arrays.fill(padded, filler);
      System.arraycopy(parts, 0, padded, 0, parts.length);
      return padded;
   }

   /**
    * 3725000 splits into 1 h, 2 min, 5 s and gives "01:02" with "ore"; zero returns "00:00" with
    * an empty unit.
    */
   public static String[] formatTimeParts(int sign, long millis) {
      Integer zero = 0;
      if(millis == 0L) {
         return new String[]{String.format(ITALIAN_LOCALE, "%02d:%02d", zero, zero), ""};
      } else {
         long[] parts = new long[3];
         TimeUnit unit = TimeUnit.MILLISECONDS;
         long hours = parts[0] = unit.toHours(millis);
         long rest = millis - TimeUnit.HOURS.toMillis(hours);
         long minutes = parts[1] = unit.toMinutes(rest);
         parts[2] = unit.toSeconds(rest - TimeUnit.MINUTES.toMillis(minutes));
         return formatDurationParts(parts, sign);
      }
   }

   /**
    * Missing leading fields are added by colon count, so "5:30" becomes "00:5:30" and gives 330000
    * and "1:02:03" gives 3723000; empty text returns 0 without offset.
    */
   public static long parseTimeMillis(String text, long offset) {
      if(text.isEmpty()) {
         return 0L;
      }

      // A doubled minus is collapsed so that Long.parseLong accepts the field.
      String time = text.replace("--", "-");
      long colons = time.chars().filter(new CharMatchFilter(0)).count();
      if(colons == 0L) {
         time = "00:00:".concat(time);
      } else if(colons == 1L) {
         time = "00:".concat(time);
      }

      String[] parts = splitPadded(3, time, ":", "00");
      long hours = Long.parseLong(parts[0]) * 3600000L;
      long minutes = Long.parseLong(parts[1]) * 60000L + hours;
      return Long.parseLong(parts[2]) * 1000L + minutes + offset;
   }

   public static long currentMillisOfDay() {
      Calendar calendar = Calendar.getInstance();
      long hours = TimeUnit.HOURS.toMillis((long)calendar.get(Calendar.HOUR_OF_DAY));
      long minutes = TimeUnit.MINUTES.toMillis((long)calendar.get(Calendar.MINUTE)) + hours;
      return TimeUnit.SECONDS.toMillis((long)calendar.get(Calendar.SECOND)) + minutes + (long)calendar.get(Calendar.MILLISECOND);
   }

   /**
    * 3725000 gives "01:02:05"; any withSuffix argument, even false, appends "s", and zero returns
    * "00:00:00" with no suffix or sign.
    */
   public static String formatElapsed(long millis, int sign, boolean... withSuffix) {
      Integer zero = 0;
      Locale locale = ITALIAN_LOCALE;
      if(millis == 0L) {
         return String.format(locale, "%02d:%02d:%02d", zero, zero, zero);
      }

      TimeUnit unit = TimeUnit.MILLISECONDS;
      long hours = unit.toHours(millis);
      long rest = millis - TimeUnit.HOURS.toMillis(hours);
      long minutes = unit.toMinutes(rest);
      long seconds = unit.toSeconds(rest - TimeUnit.MINUTES.toMillis(minutes));
      long[] parts = new long[]{hours, minutes, seconds};
      String text = String.format(locale, "%02d:%02d:%02d", Math.abs(parts[0]), Math.abs(parts[1]), Math.abs(parts[2]));
      if(withSuffix.length > 0) {
         text = text.concat("s");
      }

      return sign < 0 ? "-" + text : text;
   }

   static {
      ITALIAN_LOCALE = Locale.ITALIAN;
   }
}
