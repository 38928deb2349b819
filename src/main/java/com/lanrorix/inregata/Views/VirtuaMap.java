/*
 * Draws a chart you can pan and zoom, built from the enabled positions in a VrtlDatabase: their
 * names, a recorded track, a marked point and a header row of five toggle icons. setDB must be
 * called before the first onDraw, which builds paints and icons, loads data through getData and
 * centres the view. onMeasure supplies viewWidth and viewHeight, which project and centerView
 * depend on. onDraw converts each lat/lon with project, applies the pan offsets state[3] and
 * state[4] and scaleFactor, and requests another frame every time it runs. onTouchEvent flips
 * toggles when an icon is pressed, pans on drag and resets zoom on a double tap.
 */
package com.lanrorix.inregata.Views;

import app.nav.FormatUtils;

import app.model.ConnectionCounter;
import app.model.VrtlDatabase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.lanrorix.inregata.R;

import listeners.CustomEventListener;
import listeners.MapScaleListener;

import java.util.Arrays;

public class VirtuaMap extends View {
    public String odometer;
    public int viewHeight = 0;
    public int viewWidth;
    public boolean initialized = false;
    public final Context context;
    /**
     * Flags by index: 0 waypoint names, 1 track line, 2 track points, 3 distance sliders, 4 region
     * polyline; 6 is true only once getData has finished loading.
     */
    public final boolean[] toggles = new boolean[7];
    public VrtlDatabase db;
    public float[] lats, lons, trackXs, trackYs;
    public String[] labels;
    /**
     * Holds [0] min longitude, [1] min latitude, [2] max longitude and [3] max latitude, filled by
     * getData from the sorted positions.
     */
    public final double[] mapBounds = new double[4];
    public RectF chartRect;
    public float labelOffset, downY;
    /**
     * When true, onDraw draws the boaLat/boaLon point as two concentric circles.
     */
    public boolean boaMarked = false;
    public double boaLat;
    public double boaLon;
    /**
     * Holds [0] regatta distance shown on the slider, [1] and [2] inner and outer ring radius in
     * dp for the marked point, [3] and [4] pan offset in pixels, [5] and [6] last pointer position
     * used for dragging.
     */
    public final float[] state = new float[7];
    public static final int MODE_NONE = 0;
    public int activePointerId = -1;
    // The ‘active pointer’ is the one currently moving our object.
    public float scaleFactor = 1.f;
    public final ScaleGestureDetector scaleDetector;
    public TextPaint textPaint;
    public final Drawable[] icons = new Drawable[7];
    public boolean visible;
    public float downX;
    /**
     * Indices 0 to 4 are the header toggle icons; 5 and 6 both use the slider drawable, for the
     * regatta and odometer bars.
     */
    public final int[] iconIds = {
            R.drawable.nav_bullets,
            R.drawable.nav_track,
            R.drawable.nav_buoy,
            R.drawable.nav_play,
            R.drawable.nav_eye_open,
            R.drawable.sys_slider,
            R.drawable.sys_slider
    };
    /**
     * Captions drawn under header icons 0 to 4, in the same order as iconIds.
     */
    public final int[] labelIds = {
            R.string.way_points,
            R.string.track117,
            R.string.cabo,
            R.string.play,
            R.string.info
    };
    public Paint[] paints;
    public TextPaint labelPaint;

    /**
     * Time of the previous press outside the icons, used for double-tap detection.
     */
    public long lastTapTime;
    /**
     * Selects what centerView centres on: negative fits all positions, zero uses boaLat/boaLon,
     * positive is an index into lats.
     */
    public int boaPoi = -2;

    public VirtuaMap(Context context, AttributeSet attrs) {


        super(context, attrs);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new MapScaleListener(this));
    }


    /**
     * Sets the pan offsets state[3] and state[4] from a projected point chosen by boaPoi; only
     * bigX and bigY feed the result. With viewWidth 1000 and bigX 800, the x offset is |(1000 -
     * 400) / 2| = 300. Does nothing until lats is loaded.
     */
    public final void centerView() {
        if (lats == null) return;
        float bigX = 0;
        float bigY = 0;
        float smallX = 9999999;
        float smallY = 9999999;

        if (boaPoi < 0) {

            // Keeps the largest projected x and y over all positions.
            for (int i = 0; i < lats.length; i++) {
                float[] xy = project(lats[i], lons[i]);
                if (xy[0] >= bigX) bigX = xy[0];
                if (xy[0] <= smallX) smallX = xy[0];
                if (xy[1] >= bigY) bigY = xy[1];
                if (xy[1] <= smallY) smallY = xy[1];

            }


        } else if (boaPoi > 0) {
            // An index past the end resets boaPoi to 0 and leaves the offsets unchanged, so the
            // next call centres on boaLat/boaLon.
            if (boaPoi > lats.length - 1) {
                boaPoi = 0;
                return;
            } else {
                float[] xy = project(lats[boaPoi], lons[boaPoi]);
                bigX = xy[0];
                bigY = xy[1];
            }

        } else {
            float[] xy = project(boaLat, boaLon);
            // Negative projected coordinates of the marked point are clamped to 0.
            bigX = xy[0] >= 0 ? xy[0] : 0;
            bigY = xy[1] >= 0 ? xy[1] : 0;
        }
        state[3] = Math.abs((viewWidth - (bigX / 2)) / 2);
        state[4] = Math.abs((viewHeight - (bigY / 2)) / 2);


    }


    // Mercator projection of a lat/lon pair into view pixels.
    public final float[] project(double lat, double lon) {
        // Bounds come from getData, and maxLng must exceed minLng for a finite scale. Both axes
        // scale from viewHeight, so minLng maps to x 0 and maxLng to x viewHeight whatever the
        // width.
        double minLng = mapBounds[0];
        double maxLng = mapBounds[2];
        double minLat = mapBounds[1];
        int mapPixelWidth = viewHeight;


        double rMinLat = minLat * Math.PI / 180;
        double rLat = lat * Math.PI / 180;

        double scale = mapPixelWidth / (maxLng - minLng);
        // Equals scale * 180 / π, halved, so worldMapWidth * ln((1 + sin φ) / (1 - sin φ)) is the
        // Mercator y, R * ln(tan(π/4 + φ/2)), in the same pixel units as x.
        double worldMapWidth = ((360 * scale) / (2 * Math.PI)) / 2;


        double mapOffset0 = worldMapWidth * Math.log((1 + Math.sin(rMinLat)) / (1 - Math.sin(rMinLat)));

        float x3 = (float) ((lon - minLng) * scale);

        double yOffset = worldMapWidth * Math.log((1 + Math.sin(rLat)) / (1 - Math.sin(rLat)));


        // Subtracting from viewHeight flips the axis, so a point at minLat lands at y = viewHeight
        // and higher latitudes move up.
        float y3 = (float) (mapPixelWidth - (yOffset - mapOffset0));

        return new float[]{x3, y3};

    }


    /**
     * Takes the track arrays prepared by db.navHelper and then clears them on the helper. When
     * count() is 0, trackXs and trackYs keep their previous values; an empty array switches the
     * track-line toggle off.
     */
    public final void consumeTrack() {

        if (db.navHelper.count() > 0) {
            float[] trackAllXs = db.navHelper.xs;
            if (!(trackAllXs.length == 0)) {
                trackXs = trackAllXs;
                trackYs = db.navHelper.ys;
            } else
                toggles[1] = false;
        }
        db.navHelper.xs = null;
        db.navHelper.ys = null;
    }

    /**
     * Called from the first draw. toggles[6] is cleared first and set again only at the end, so it
     * is true only after a complete load.
     */
    public void getData() {

        toggles[6] = false;

        if (db.loadEnabledPositions() > 0) {

            lats = db.latitudes;
            lons = db.longitudes;
            labels = db.locations;

            // Sorting works on the array db holds, so the first and last elements give the bounds,
            // but latitudes and longitudes are no longer paired.
            Arrays.sort(lats);

            mapBounds[1] = lats[0];
            mapBounds[3] = lats[lats.length - 1];
            Arrays.sort(lons);

            mapBounds[0] = lons[0];
            mapBounds[2] = lons[lons.length - 1];

            // Loading again refills lats and lons with paired values for drawing; labels keep the
            // order from the first load.
            db.loadEnabledPositions();


            lats = db.latitudes;
            lons = db.longitudes;
            toggles[4] = true;
        }

        // The database's references are dropped once the view holds its own.
        db.locations = null;
        db.latitudes = null;
        db.longitudes = null;
        // Same track handoff as consumeTrack.
        if (db.navHelper.count() > 0) {
            float[] trackAllXs = db.navHelper.xs;
            if (!(trackAllXs.length == 0)) {
                trackXs = trackAllXs;
                trackYs = db.navHelper.ys;
            } else
                toggles[1] = false;
        }
        db.navHelper.xs = null;
        db.navHelper.ys = null;
        float regataDistance;
        // The regatta distance, rounded to 2 decimals, becomes the slider caption value.
        regataDistance = FormatUtils.parseRounded(db.getXmlTst("regatalun"), 2);
        state[0] = regataDistance;

        toggles[6] = true;

    }


    @Override
    public final void onDraw(Canvas canvas) {

        // Runs on the first frame only, after onMeasure has set viewWidth, which chartRect needs.
        // getData and centerView follow, so the first centring uses the loaded positions.
        if (!initialized) {
            paints = new android.graphics.Paint[5];
            for (int i = 0; i < 5; i++) {
                paints[i] = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
            }

            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

            ConnectionCounter.setupPaint(paints[0], ContextCompat.getColor(context, R.color.boldAccent), Paint.Style.STROKE, 52);
            ConnectionCounter.setupPaint(paints[1], ContextCompat.getColor(context, R.color.accentColor), Paint.Style.STROKE, 10);
            ConnectionCounter.setupPaint(paints[2], ContextCompat.getColor(context, R.color.textColor), Paint.Style.FILL_AND_STROKE, 2);
            ConnectionCounter.setupPaint(paints[3], ContextCompat.getColor(context, R.color.accentColor), Paint.Style.FILL_AND_STROKE, 2);
            ConnectionCounter.setupPaint(paints[4], ContextCompat.getColor(context, R.color.softAccent), Paint.Style.FILL_AND_STROKE, 2);
            // The header band uses a translucent soft accent, alpha 100 of 255.
            paints[4].setAlpha(100);

            labelOffset = ConnectionCounter.applyTextPaint(textPaint, ContextCompat.getColor(context, R.color.textColor), 10, context);

            ConnectionCounter.applyTextPaint(labelPaint, ContextCompat.getColor(context, R.color.textColor), 38, context);

            icons[5] = ResourcesCompat.getDrawable(getResources(), iconIds[5], null);
            icons[6] = ResourcesCompat.getDrawable(getResources(), iconIds[6], null);

            Rect regataSlider = ConnectionCounter.dpRect(20, 60, 30, 220, context);
            icons[5].setBounds(regataSlider);


            Rect odometerSlider = ConnectionCounter.dpRect(20, 230, 30, 410, context);

            icons[6].setBounds(odometerSlider);

            int left = 24;
            int right = 56;

            // Header icons are 32dp wide and placed every 64dp from 24dp, so icon 0 spans 24 to 56
            // and icon 4 spans 280 to 312; all toggles start on.
            for (int i = 0; i < 5; i++) {

                icons[i] = ResourcesCompat.getDrawable(getResources(), iconIds[i], null);
                Rect rect = ConnectionCounter.dpRect(left, 0, right, 32, context);
                icons[i].setBounds(rect);
                left += 64;
                right += 64;
                toggles[i] = true;
            }

            // Cleared here and set by getData only when it finishes.
            toggles[6] = false;

            state[2] = 18;
            state[1] = 16;


            chartRect = new RectF();
            chartRect.left = 0;
            chartRect.top = 0;
            chartRect.right = viewWidth;
            chartRect.bottom = ConnectionCounter.dpToPx(56, context);

            setElevation(1f);

            getData();
            initialized = true;

            centerView();
            invalidate();
        }
        // visible is set only by onVisibilityChanged, so nothing is drawn until that has reported
        // VISIBLE.
        if (!visible) return;

        if (toggles[3]) {
            icons[5].draw(canvas);
            icons[6].draw(canvas);
            canvas.save();
            // Rotating 90 degrees around the slider's top-left corner makes the captions run along
            // the vertical bars.
            canvas.rotate(90, ConnectionCounter.dpToPx(20, context), ConnectionCounter.dpToPx(60,context));
            labelOffset = ConnectionCounter.applyTextPaint(textPaint, ContextCompat.getColor(context, R.color.textColor), 18, context);
            String regataPart = "Regata ";
            String regataText = regataPart + state[0] + " Nm";
            canvas.drawText(regataText, ((ConnectionCounter.dpToPx(200, context) / 2) - (textPaint.measureText(regataText) / 2)),
                    ConnectionCounter.dpToPx(55, context) - labelOffset,textPaint);

            // A null odometer is shown as 0.
            String odoText = "Odometro " + (odometer == null ? 0 : odometer) + " Nm";
            canvas.drawText(odoText, ((ConnectionCounter.dpToPx(390, context) / 2) - (textPaint.measureText(odoText) / 2))
                    + (ConnectionCounter.dpToPx(170, context) / 2), ConnectionCounter.dpToPx(55, context) - labelOffset,textPaint);
            canvas.restore();

        }
        labelOffset = ConnectionCounter.applyTextPaint(textPaint, ContextCompat.getColor(context, R.color.textColor), 15, context);

        canvas.save();
        // Pan is applied before zoom, so the offsets are screen pixels while everything drawn
        // inside is in projected units scaled by scaleFactor.
        canvas.translate(state[3], state[4]);
        canvas.scale(scaleFactor, scaleFactor);

        if (toggles[6]) {
            if (lats != null) {
                float[] trackTotal;
                float[] xy = project(lats[0], lons[0]);
                float lastX = xy[0];
                float lastY = xy[1];

                // The region polyline joins positions in load order, starting from the first.
                if (toggles[4])
                    for (int i = 1; i < lats.length; i++) {
                        trackTotal = project(lats[i], lons[i]);

                        if (toggles[4])
                            canvas.drawLine(lastX, lastY, trackTotal[0], trackTotal[1], paints[0]); //Region track

                        lastX = trackTotal[0];
                        lastY = trackTotal[1];
                    }

                for (int i = 0; i < lats.length; i++) {
                    double labelX;
                    double drawX = viewWidth / 2f;
                    xy = project(lats[i], lons[i]);
                    // Waypoint list
                    canvas.drawCircle(xy[0], xy[1], ConnectionCounter.dpToPx(28, context), paints[2]);

                    if (labels != null && toggles[0]) {

                        // Names of points on the right half of the view go 50dp to the left of the
                        // circle, the others 50dp to the right, so text leans toward the middle.
                        // The test uses projected x before pan and zoom.
                        labelX = xy[0] >= drawX ? (double) (xy[0] - labelPaint.measureText(labels[i])) - ConnectionCounter.dpToPx(50, context)
                                : xy[0] + ConnectionCounter.dpToPx(50, context);

                        //Waypoint names
                        canvas.drawText(labels[i], (float) labelX, xy[1] + ConnectionCounter.dpToPx(2,context), labelPaint);

                    }

                }
            }

            // Track line
            if (toggles[1] || toggles[2]) {
                if (trackXs != null) {
                    float lastTrackX = 0f;
                    float lastTrackY = 0f;
                    float trackPointRadius = ConnectionCounter.dpToPx(12, context);
                    for (int i = 0; i < trackXs.length; ++i) {
                        // Track x values are passed as the latitude argument and y values as the
                        // longitude.
                        float[] track = project(trackXs[i], trackYs[i]);
                        if (toggles[1]) {
                            // The first point only seeds the line start; segments begin at i = 1.
                            if (i == 0) {
                                lastTrackX = track[0];
                                lastTrackY = track[1];
                            }
                            if (i > 0) {
                                canvas.drawLine(lastTrackX, lastTrackY, track[0], track[1], paints[1]);

                                lastTrackX = track[0];
                                lastTrackY = track[1];
                            }
                        }
                        // Cabo punctuation points
                        if (toggles[2])
                            canvas.drawCircle(track[0], track[1], trackPointRadius, paints[3]);
                    }
                }

            }
        }
        if (boaMarked) {
            float[] boaxy = project(boaLat, boaLon);
            // An outer disc in text colour at state[2] dp under an inner disc in accent at
            // state[1] dp (18 and 16 by default) leaves a 2dp outline.
            canvas.drawCircle(boaxy[0], boaxy[1],
                    ConnectionCounter.dpToPx(state[2], context), paints[2]);
            canvas.drawCircle(boaxy[0], boaxy[1],
                    ConnectionCounter.dpToPx(state[1], context), paints[3]);
        }

        canvas.restore();
        // Saved so textPaint can be put back after the header captions resize it.
        float textPaintSize = textPaint.getTextSize();


        // Drawn after restore, so the header stays fixed on screen while the chart pans and zooms.
        canvas.drawRect(chartRect, paints[4]);

        int color = ContextCompat.getColor(context, R.color.accentColor);
        int color2 = ContextCompat.getColor(context, R.color.textColor);

        for (int i = 0; i < 5; ++i) {

            // Active toggles tint their icon and caption with the accent colour, inactive ones
            // with the text colour.
            if (toggles[i]) {
                icons[i].setTint(color);
                labelOffset = ConnectionCounter.applyTextPaint(textPaint, color, 16, context);
            } else {
                icons[i].setTint(color2);
                labelOffset = ConnectionCounter.applyTextPaint(textPaint, color2, 16, context);
            }


            icons[i].draw(canvas);


            String iconText = getResources().getString(labelIds[i]);
            float xPos = icons[i].getBounds().left;

            // Centres the caption 17dp past the icon's left edge, near the middle of the 32dp
            // icon; Math.abs keeps x non-negative for wide captions.
            canvas.drawText(iconText, Math.abs(ConnectionCounter.dpToPx(17, context) + xPos - (textPaint.measureText(iconText) / 2)),
                    ConnectionCounter.dpToPx(46, context), textPaint);

        }

        labelOffset = ConnectionCounter.applyTextPaint(textPaint, color2,
                textPaintSize, context);
        // Requesting a frame on every draw keeps the view redrawing continuously, which is how
        // pan, zoom and toggle changes appear without any other invalidation.
        postInvalidate();

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Asks only for padding plus the suggested minimum size and lets
        // ConnectionCounter.resolveSize reconcile it with the parent's spec. The results are kept
        // as viewWidth and viewHeight for projection and centring.
        int finalW = getPaddingLeft()
                + getSuggestedMinimumWidth() + getPaddingRight();
        int finalH = getPaddingTop()
                + getSuggestedMinimumHeight() + getPaddingBottom();

        int w = ConnectionCounter.resolveSize(finalW,
                widthMeasureSpec);
        int h = ConnectionCounter.resolveSize(finalH,
                heightMeasureSpec);

        setMeasuredDimension(w, h);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
// Let the ScaleGestureDetector inspect all events.
        int pointerIndex;
        scaleDetector.onTouchEvent(event);

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                // A press inside a header icon flips its toggle and ends handling there, so it
                // starts neither a drag nor a double tap; the icons exist only after the first
                // draw.
                for (int i = 0; i < 5; ++i) {
                    if (icons[i].getBounds().contains((int) event.getX(), (int) event.getY())) {
                        toggles[i] = !toggles[i];
                        return super.onTouchEvent(event);
                    }
                }
                long pressTime = System.currentTimeMillis();
                // Two presses less than 250 ms apart reset zoom to 0.3 and recentre; clearing
                // lastTapTime stops a third quick press from counting as another double tap.
                if (pressTime - lastTapTime < 250) {
                    scaleFactor = 0.3f;
                    centerView();
                    lastTapTime = 0;
                } else {
                    lastTapTime = pressTime;
                }
                final float x = event.getX();
                final float y = event.getY();
                // Remember where we started (for dragging)
                state[5] = x;
                state[6] = y;
                downX = event.getX();
                downY = event.getY();
                activePointerId = event.getPointerId(0);

                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Movement follows the active pointer only, so a second finger does not pan.
                pointerIndex = event.findPointerIndex(activePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);

                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!scaleDetector.isInProgress()) {
                    // The pan offsets grow by the distance since the last event. During a pinch
                    // only the reference point updates, so panning resumes without a jump.
                    final float dx = x - state[5];
                    final float dy = y - state[6];

                    state[3] += dx;
                    state[4] += dy;
                }

                state[5] = x;
                state[6] = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                activePointerId = -1;
                int threshold = ((int) (viewWidth * .7));
                float moveX = downX - event.getX();
                float moveY = downY - event.getY();
                float absX = Math.abs(moveX);
                float absY = Math.abs(moveY);

                if (moveX > threshold && absX > absY) {

                }
                // Every release is reported as a click to the view's listeners and to
                // accessibility.
                super.performClick();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex1 = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex1);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
                    state[5] = event.getX(newPointerIndex);
                    state[6] = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }



        // Returning true for every event keeps MOVE and UP events coming to this view after DOWN.
        return true;
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Each time the view becomes visible, zoom resets to 0.3 and the chart is recentred.
        this.visible = visibility == View.VISIBLE;
        if (visible) {
            scaleFactor = 0.3f;
            centerView();
            lastTapTime = 0;
        }
    }

    @Override
    public final boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();

        return true;
    }

    public void setCustomEventListener(CustomEventListener eventListener) {

    }

    /**
     * Must be called before the view's first draw, which reads from db in getData.
     */
    public void setDB(VrtlDatabase db) {
        this.db = db;
    }

    /**
     * The text is drawn as given in the odometer caption on the next frame.
     */
    public void setWayOdo(String odo) {
        this.odometer = odo;

    }

    public void setBoaPOI(int boaPOI) {
        // Recentres only when the selection changes; see boaPoi for what negative, zero and
        // positive values mean.
        if (boaPoi != boaPOI) {
            boaPoi = boaPOI;
            centerView();
        }
    }

}
