package fr.castorflex.android.smoothprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for SmoothProgressBar, a library that is not served here: a thin bar across which a
 * segment runs from progressiveStart until progressiveStop; the running segment finishes its pass
 * and then the bar is empty.
 */
public class SmoothProgressBar extends View {

    private static final long PASS_MILLIS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long passStart;

    public SmoothProgressBar(Context context) {
        this(context, null);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Color and pass time are fixed and the attributes go unread, unlike the library, which
        // takes them from its style.
        paint.setColor(0xfff74145);
    }

    public void progressiveStart() {
        running = true;
        passStart = getDrawingTime();
        postInvalidateOnAnimation();
    }

    public void progressiveStop() {
        running = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (4 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long elapsed = getDrawingTime() - passStart;
        if (!running && elapsed >= PASS_MILLIS) {
            return;
        }
        if (running && elapsed >= PASS_MILLIS) {
            passStart += elapsed - elapsed % PASS_MILLIS;
            elapsed %= PASS_MILLIS;
        }
        float segment = getWidth() / 3f;
        float left = (getWidth() + segment) * elapsed / PASS_MILLIS - segment;
        canvas.drawRect(left, 0, left + segment, getHeight(), paint);
        postInvalidateOnAnimation();
    }
}
