/*
 * Draws two thumbs over a timeline and lets the user drag them, converting between percent values
 * and pixel positions. setThumbValue is the only place where a value becomes a position, and
 * onSizeChanged re-runs it for both thumbs because positions depend on the width. A touch picks
 * the nearer thumb on down. Each move clamps the x, converts it back to percent, stores it without
 * notifying and then tells the listeners. Up or cancel reports the end and clears the touch. The
 * listener list is assigned from outside, and while it is null no callbacks run.
 */
package com.lorraria.fastmotionvideo.VideoTrim.ViewsTrim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.RangeChangeListener;
import com.lorraria.fastmotionvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two handles over the timeline: index 0 marks the start and 1 the end of the range. Values are
 * percentages of the video and map onto the strip that lies one thumb width in from each side;
 * the start thumb is drawn left of its position and the end thumb right of it.
 */
public class RangeSeekBarView extends View {

    /**
     * Thumb width in dp; the constructor converts it to px once, so both thumbs share one width.
     */
    private static final int THUMB_WIDTH_DP = 16;

    public static final class Thumb {
        public int width;       // px
        public float position;  // px from the view's left edge
        public float value;     // percent of the video, 0..100
    }

    /**
     * Null until assigned from outside; every notification path checks for null first.
     */
    public List<RangeChangeListener> listeners;
    public final List<Thumb> thumbs = new ArrayList<>();
    public float rangeWidth;

    private boolean cutoutMode = false;
    /**
     * -1 means no drag is in progress; otherwise it holds the index of the thumb being dragged.
     */
    private int touchedThumb = -1;
    private final Paint thumbPaint = new Paint();
    private final Paint shadePaint = new Paint();

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int width = Math.round(THUMB_WIDTH_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 2; i++) {
            Thumb thumb = new Thumb();
            thumb.width = width;
            // The start thumb begins at 0 % and the end thumb at 100 %, so the whole video is
            // selected until a value is set.
            thumb.value = i * 100f;
            thumbs.add(thumb);
        }
        thumbPaint.setColor(context.getColor(R.color.range_thumb));
        shadePaint.setColor(context.getColor(R.color.range_shade));
    }

    public List<Thumb> getThumbs() {
        return thumbs;
    }

    public void setCutoutMode(boolean cutoutMode) {
        this.cutoutMode = cutoutMode;
        invalidate();
    }

    /** Moves a thumb without telling the listeners. */
    public void setThumbValue(int index, float value) {
        Thumb thumb = thumbs.get(index);
        thumb.value = value;
        // Offsets the position by one thumb width from the left. Example: a 400 px view with 32 px
        // thumbs and value 50 gives 32 + 50 * 336 / 100 = 200 px. Before layout the width is 0, so
        // the position means nothing until onSizeChanged runs this again.
        thumb.position = thumbs.get(0).width + value * stripWidth() / 100f;
        invalidate();
    }

    /**
     * Only informs the listeners and does not move the thumb, so the move handler pairs it with
     * setThumbValue.
     */
    public void notifyThumbValue(int index, float value) {
        if (listeners == null) return;
        for (RangeChangeListener listener : listeners) {
            listener.onRangeChanged(index, value);
        }
    }

    private float stripWidth() {
        // The span between the two thumb margins; it is zero or negative before layout, or when
        // the view is no wider than two thumbs.
        return getWidth() - 2f * thumbs.get(0).width;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Values survive a resize; only the pixel positions are recomputed from them.
        for (int i = 0; i < thumbs.size(); i++) {
            setThumbValue(i, thumbs.get(i).value);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A tie goes to the start thumb, so when both thumbs sit at one x a drag always
                // moves thumb 0, which can then only move left.
                touchedThumb = Math.abs(x - thumbs.get(0).position) <= Math.abs(x - thumbs.get(1).position) ? 0 : 1;
                // onRangeStart reports the thumb's value from before any move.
                if (listeners != null) {
                    for (RangeChangeListener listener : listeners) {
                        listener.onRangeStart(touchedThumb, thumbs.get(touchedThumb).value);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move without a preceding down, or before the strip has any width, is consumed
                // but ignored, which also keeps the division below off a zero or negative width.
                if (touchedThumb < 0 || stripWidth() <= 0) return true;
                int width = thumbs.get(0).width;
                // Clamps into the strip first and then against the other thumb, so the start never
                // passes the end and the end never passes the start.
                float position = Math.max(width, Math.min(getWidth() - width, x));
                if (touchedThumb == 0) {
                    position = Math.min(position, thumbs.get(1).position);
                } else {
                    position = Math.max(position, thumbs.get(0).position);
                }
                // Inverse of setThumbValue. Example: a 400 px view with 32 px thumbs and x = 200
                // gives (200 - 32) * 100 / 336 = 50.
                float value = (position - width) * 100f / stripWidth();
                // Stores the value before notifying, so listeners that read thumbs see the new
                // value.
                setThumbValue(touchedThumb, value);
                notifyThumbValue(touchedThumb, value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedThumb >= 0 && listeners != null) {
                    for (RangeChangeListener listener : listeners) {
                        listener.onRangeEnd(touchedThumb, thumbs.get(touchedThumb).value);
                    }
                }
                // Reset even when there are no listeners, so a later move without a down is
                // ignored.
                touchedThumb = -1;
                return true;
        }
        // Any other action goes to View's own handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = thumbs.get(0).position;
        float end = thumbs.get(1).position;
        int width = thumbs.get(0).width;
        int height = getHeight();
        // What will not be kept is shaded: outside the thumbs, or between them in cutout mode.
        if (cutoutMode) {
            canvas.drawRect(start, 0, end, height, shadePaint);
        } else {
            canvas.drawRect(width, 0, start, height, shadePaint);
            canvas.drawRect(end, 0, getWidth() - width, height, shadePaint);
        }
        canvas.drawRect(start - width, 0, start, height, thumbPaint);
        canvas.drawRect(end, 0, end + width, height, thumbPaint);
    }
}
