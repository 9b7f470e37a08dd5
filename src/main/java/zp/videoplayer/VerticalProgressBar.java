/*
 * Turns a seek bar on its side so it fills from bottom to top. Measure and size callbacks swap
 * width and height, drawing rotates the canvas a quarter turn, and touch maps the finger's height
 * straight to progress. The last size seen is kept so setProgress can replay it through
 * onSizeChanged, making the base class redo its size-based layout for the new value.
 */
package zp.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalProgressBar extends AppCompatSeekBar {
    /**
     * Sizes from the last onSizeChanged call, kept in their unswapped order.
     */
    private int lastOldHeight;
    private int lastWidth;
    private int lastHeight;
    private int lastOldWidth;

    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    public VerticalProgressBar(Context context) {
        super(context);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Width and height are passed swapped so the bar lays out vertically.
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
        this.lastWidth = w;
        this.lastHeight = h;
        this.lastOldWidth = oldw;
        this.lastOldHeight = oldh;
    }

    protected void setPreferredSize(float scale) {
        super.setScaleX(scale);
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Specs are swapped going in and the result swapped coming out, so a bar measured 300 wide
        // by 40 tall reports 40 wide by 300 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and then shifting by -height places drawing x 0 at the bottom
        // and x = height at the top; for height 300, progress starts at the bottom edge.
        c.rotate(-90.0f);
        c.translate(-getHeight(), 0.0f);
        super.onDraw(c);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        // Every event is consumed while the bar is enabled.
        if (action == MotionEvent.ACTION_DOWN) {
            setSelected(true);
            setPressed(true);
        } else if (action == MotionEvent.ACTION_UP) {
            setSelected(false);
            setPressed(false);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // With max 100 and height 300, a finger at y 75 gives 100 - 25 = 75; the top gives
            // max, and a finger below the bottom gives a negative value that setProgress turns
            // into 0.
            setProgress(getMax() - ((int) ((getMax() * event.getY()) / getHeight())));
            // Replaying the current size makes the base class reposition the thumb for the new
            // progress.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
        return true;
    }

    public synchronized void setProgress(int progress) {
        // Negative progress is stored as 0, and each call then replays the last recorded size.
        if (progress >= 0) {
            super.setProgress(progress);
        } else {
            super.setProgress(0);
        }
        onSizeChanged(this.lastWidth, this.lastHeight, this.lastOldWidth, this.lastOldHeight);
    }
}
