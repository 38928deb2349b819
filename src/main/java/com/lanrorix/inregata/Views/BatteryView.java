/*
 * Custom view that draws a battery gauge: five vertical ticks rising from the bottom left, thick
 * lines over them for the charge level, and a "Batteria" label with the percentage centred in the
 * space to their right. A bolt icon is added while charging. Paints, colours and sizes are set up
 * on the first onDraw. The level comes from the public batteryLevel field, setChargeStatus toggles
 * the icon, and nothing is drawn until a visibility change reports VISIBLE.
 */
package com.lanrorix.inregata.Views;

import app.model.ConnectionCounter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lanrorix.inregata.R;

import androidx.core.content.ContextCompat;

public class BatteryView extends View {
    public final Context context;
    public final int[] fillColors = new int[2];
    public boolean initialized, visible;
    public TextPaint labelPaint, percentPaint;
    public Paint chargePaint,  tickPaint;
    public int viewWidth, viewHeight;
    /**
     * Charge level in percent, with -1 meaning unset; assigning it does not by itself redraw the
     * view.
     */
    public int batteryLevel = -1;
    public float labelOffset, percentOffset;
    public int barLeft = 0;
    public boolean charging = false;
    public int bottomMargin = 0;
    public Drawable icon;

    public BatteryView(Context ctx, AttributeSet attrs) { super(ctx,attrs); context = ctx; }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            int tf_size;
            // A level not yet set (-1) is shown as 0; one set before the first draw is kept.
            if (batteryLevel == -1) batteryLevel = 0;
            // Red is used for the label and blue for the percentage; ticks are yellow and charge
            // lines orange, both 15 dp wide.
            fillColors[0] = ContextCompat.getColor(context,R.color.colorInkRed);
            fillColors[1] = ContextCompat.getColor(context,R.color.colorInkBlue);
            tf_size = ConnectionCounter.dpToPx(15,context);
            barLeft = ConnectionCounter.dpToPx(27, context);
            bottomMargin = ConnectionCounter.dpToPx(10, context);
            chargePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            percentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            labelOffset = ConnectionCounter.applyTextPaint(labelPaint,fillColors[0],
                    25, context);
            percentOffset = ConnectionCounter.applyTextPaint(percentPaint,fillColors[1],
                    40, context);
            ConnectionCounter.setupPaint(tickPaint, ContextCompat.getColor(context,R.color.colorInkYellow),
                    Paint.Style.STROKE, tf_size);
            ConnectionCounter.setupPaint(chargePaint, ContextCompat.getColor(context,R.color.colorInkOrange),
                    Paint.Style.STROKE, tf_size);
            icon = ContextCompat.getDrawable(context, R.drawable.ic_bolt);
            Rect rcIcon = ConnectionCounter.dpRect(20,20,
                    50,50, context);
            icon.setBounds(rcIcon);
            initialized = true;
            invalidate();
        }
        // Heights and the 30 px step are raw pixels, while tick width is in dp: ticks are 60, 90,
        // 120, 150 and 180 px tall, spaced tickWidth + 30 px apart starting at barLeft.
        int segments = 5, tickHeight = 60, posX = barLeft, posY = viewHeight- bottomMargin,tickStep = 30, tickWidth =
                ConnectionCounter.dpToPx(15,context);
        if (visible) {
            for (int idx = 0;idx<segments;idx++) {
                canvas.drawLine(posX,posY,posX,posY-tickHeight,tickPaint);
                        posX += tickWidth+ tickStep;
                        tickHeight += tickStep;
            }
            // rulerEndX is barLeft + 5 * (tickWidth + 30) - 30, where the label column starts.
            int rulerEndX = posX- tickStep, chargeHeight = 60, chargeEnd = 0, chargeStep = 20, posay=viewHeight-bottomMargin,chPosX = barLeft ;
            if (batteryLevel>0) {
                // Full 20% bands cover whole ticks through integer division: level 70 gives 350 /
                // 100 = 3, and level 100 gives 5.
                int filledBars = batteryLevel * segments / 100;
                for (int i = 0; i < filledBars; i++) {
                    canvas.drawLine(chPosX,posay,chPosX,posay-chargeHeight,chargePaint);
                    chPosX += tickStep+tickWidth;
                    chargeHeight += tickStep;
                }
            }
            // segmento parzialmente carico
            for (int index=0,originalHeight=60,thisBatteryLevel = batteryLevel,step=0,segmentHeight=0;
                 index<segments;index++) {
                // Only the band strictly between chargeEnd and chargeStep gets a partial line.
                // filledBars equals that band's index, so chPosX already sits on its tick. A level
                // on a band edge, such as 60 or 100, draws no partial line.
                if (thisBatteryLevel > chargeEnd && thisBatteryLevel < chargeStep) {
                    // The full height of that band's tick: step is 0 on the first pass and 30
                    // afterwards, giving 60, 90, 120, 150 and 180.
                    segmentHeight = originalHeight + (step*index);
                    // The part of the band that is charged: level 70 in band 60-80 gives half the
                    // 150 px bar.
                    segmentHeight = (thisBatteryLevel - chargeEnd) * segmentHeight / 20;
                    canvas.drawLine(
                            chPosX,
                            posay,
                            chPosX,
                            posay - segmentHeight,
                            chargePaint
                    );
                }
                chargeEnd += 20;
                chargeStep += 20;
                step = 30;
            }
            // scrive la label
            float tftxtwidth = labelPaint.measureText("Batteria");
            // The text column is centred between rulerEndX and viewWidth; xposition is the
            // column's centre minus half the label width, cut to a whole pixel.
            int batwidth = (viewWidth - rulerEndX) / 2;
            float hallfrmbar = tftxtwidth / 2.0f;
            float xposition = (int)(batwidth-hallfrmbar+rulerEndX);
            canvas.drawText("Batteria", xposition, (viewHeight/2f) - labelOffset / 2, labelPaint);
            // scrive la percentuale
            String mystring = batteryLevel+"%";
            // The percentage is centred on the label's centre and placed below the vertical
            // middle, while the label's baseline sits above the middle by half its offset.
            canvas.drawText(mystring,((int)(xposition + hallfrmbar))- percentPaint.measureText(mystring) / 2.0f,
                    (viewHeight/2f) + percentOffset, percentPaint);
            if (charging) icon.draw(canvas);
        }
    }
    @Override public final void  onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = ConnectionCounter.resolveSize(getSuggestedMinimumWidth()+ getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        viewHeight = ConnectionCounter.resolveSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(viewWidth,viewHeight);
    }
    @Override public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView,visibility);
        visible = visibility == View.VISIBLE;
        if (visible) invalidate();
    }
    /**
     * Redraws only when the charging state actually changes; the bolt icon is drawn only while
     * charging is true.
     */
    public void setChargeStatus(boolean charging) { if (this.charging != charging) { this.charging = charging; invalidate(); } }
}
