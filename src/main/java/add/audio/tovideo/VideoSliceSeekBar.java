/*
 * Draws a horizontal range selector and turns touches into two thumb values over 0..maxValue. xOf
 * and valueAt map between values and pixels across the width less one thumb radius at each end, so
 * drawing and touch handling agree on positions. A down touch within touchRadius picks the nearer
 * thumb, moves drag it while keeping the thumbs progressMinDiff apart where the range allows, and
 * up or cancel releases it. The setters and every drag step report both values to the listener and
 * redraw. setSliceBlocked makes the bar ignore touches, and videoPlayingProgress draws a position
 * marker until removeVideoStatusThumb clears it.
 */
package add.audio.tovideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over 0..max milliseconds: a left and a right thumb select the slice, and a marker
 * shows the playing position during a preview.
 */
public class VideoSliceSeekBar extends View {

    /**
     * Receives both thumb values after each change; AudioSliceSeekBar reports through the same
     * interface.
     */
    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    public static final int SELECT_THUMB_NONE = 0;
    public static final int SELECT_THUMB_LEFT = 1;
    public static final int SELECT_THUMB_RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drawn thumb size, 10 dp; on a density of 2.0 that is 20 px.
     */
    private final float thumbRadius;
    /**
     * How far from a thumb's centre a down touch may land and still grab it, 24 dp, so 48 px at
     * density 2.0.
     */
    private final float touchRadius;
    private SeekBarChangeListener listener;
    /**
     * Upper end of the value range, 100 until setMaxValue is called.
     */
    private int maxValue = 100;
    /**
     * Smallest gap between the thumbs during a drag, in the same units as maxValue; it is 0 by
     * default, so the thumbs may meet.
     */
    private int progressMinDiff;
    private int leftProgress;
    private int rightProgress;
    /** The playing position, or -1 while no preview plays. */
    private int progressPosition = -1;
    private int selectedThumb = SELECT_THUMB_NONE;
    /**
     * While true, onTouchEvent returns false at once and no thumb moves.
     */
    private boolean blocked;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        touchRadius = 24 * density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only redraws; the listener is not told.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    /**
     * Stores the value as given and notifies; the 0..maxValue and progressMinDiff limits apply
     * only to drags in onTouchEvent.
     */
    public void setLeftProgress(int progress) {
        leftProgress = progress;
        notifyChanged();
    }

    public void setRightProgress(int progress) {
        rightProgress = progress;
        notifyChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /** SELECT_THUMB_LEFT or SELECT_THUMB_RIGHT while that thumb is dragged, else SELECT_THUMB_NONE. */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Uses the same units as the thumbs; any value of 0 or more draws the marker there.
     */
    public void videoPlayingProgress(int progress) {
        progressPosition = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        progressPosition = -1;
        invalidate();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
        invalidate();
    }

    /**
     * Example: width 220 px and thumbRadius 10 give a usable width of 200. With maxValue 5000, the
     * value 2500 maps to 10 + 100 = 110 px. A maxValue of 0 puts every value at the left end.
     */
    private float xOf(int value) {
        float usable = getWidth() - 2 * thumbRadius;
        return thumbRadius + (maxValue > 0 ? usable * value / maxValue : 0);
    }

    /**
     * This is the inverse of xOf, rounded and then clamped. With the same numbers, x 110 gives
     * round(100 * 5000 / 200) = 2500. Touches past either end clamp to 0 or maxValue, and a width
     * no wider than two radii yields 0.
     */
    private int valueAt(float x) {
        float usable = getWidth() - 2 * thumbRadius;
        int value = usable > 0 ? Math.round((x - thumbRadius) * maxValue / usable) : 0;
        return Math.max(0, Math.min(maxValue, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blocked) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - xOf(leftProgress));
                float toRight = Math.abs(x - xOf(rightProgress));
                // Where the thumbs meet, the side of the touch decides which one moves.
                boolean left = toLeft < toRight || (toLeft == toRight && x <= xOf(leftProgress));
                // A down farther than touchRadius from both thumbs selects nothing, so the
                // following moves change nothing.
                if (Math.min(toLeft, toRight) <= touchRadius) {
                    selectedThumb = left ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    // Example: with rightProgress 3000 and progressMinDiff 1000, dragging to the
                    // value 2500 leaves leftProgress at 2000.
                    leftProgress = Math.max(0, Math.min(valueAt(x), rightProgress - progressMinDiff));
                    notifyChanged();
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    // Mirrors the left case: the right thumb stays at least leftProgress +
                    // progressMinDiff and at most maxValue.
                    rightProgress = Math.min(maxValue, Math.max(valueAt(x), leftProgress + progressMinDiff));
                    notifyChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing clears the selection and redraws, so the thumb loses its dragged
                // colour.
                selectedThumb = SELECT_THUMB_NONE;
                invalidate();
                break;
        }
        // Returning true for the down event is what makes Android deliver the later move and up
        // events to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing order: the grey full track, then the coloured slice between the thumbs, then the
        // marker, and the thumbs last so they sit on top.
        float y = getHeight() / 2f;
        float left = xOf(leftProgress);
        float right = xOf(rightProgress);

        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawLine(left, y, right, y, paint);

        // -1 means no preview is playing, so no marker is drawn.
        if (progressPosition >= 0) {
            float marker = xOf(progressPosition);
            paint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
            canvas.drawRect(marker - thumbRadius / 4, 0, marker + thumbRadius / 4, getHeight(), paint);
        }

        // The dragged thumb gets its own colour, so the user can see which one moves.
        paint.setColor(selectedThumb == SELECT_THUMB_LEFT ? Color.rgb(0x1B, 0x5E, 0x20) : Color.rgb(0x43, 0xA0, 0x47));
        canvas.drawCircle(left, y, thumbRadius, paint);
        paint.setColor(selectedThumb == SELECT_THUMB_RIGHT ? Color.rgb(0xB7, 0x1C, 0x1C) : Color.rgb(0xE5, 0x39, 0x35));
        canvas.drawCircle(right, y, thumbRadius, paint);
    }
}
