package app.model;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The count of the database helper's users, and the views' measuring and paint helpers.
 */
public final class ConnectionCounter
{
	// users of the shared database helper, guarded by this class
	public static int openCount;

	/**
	 * Rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25, so 26 px.
	 */
	public static int dpToPx(float dp, Context context)
	{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	// a text size in sp that stays at the given dp whatever the user's font scale
	public static float toScaledSize(float dp, Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// At density 2 and font scale 1.3 (scaledDensity 2.6), 13 dp gives 10 sp, which is drawn
		// as 26 px.
		return dp * metrics.density / metrics.scaledDensity;
	}

	public static Rect dpRect(float left, float top, float right, float bottom, Context context)
	{
		return new Rect(dpToPx(left, context), dpToPx(top, context), dpToPx(right, context), dpToPx(bottom, context));
	}

	public static int resolveSize(int desired, int measureSpec)
	{
		return View.resolveSize(desired, measureSpec);
	}

	public static void setupPaint(Paint paint, int color, Paint.Style style, float strokeWidth)
	{
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(style);
		paint.setStrokeWidth(strokeWidth);
	}

	// sets a text paint of the given size in dp and gives the offset that centres its text on a line
	public static float applyTextPaint(TextPaint paint, int color, float sizeDp, Context context)
	{
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setTextSize(dpToPx(sizeDp, context));
		// ascent is negative, so the result is usually negative. Subtracting it from a line's y
		// gives the baseline that centres the text on that line.
		return (paint.ascent() + paint.descent()) / 2;
	}

	// sets a text paint as applyTextPaint does and gives the height of its text
	public static float setupTextPaintHeight(TextPaint paint, int color, float sizeDp, Context context)
	{
		applyTextPaint(paint, color, sizeDp, context);
		return paint.descent() - paint.ascent();
	}
}
