package mp3.music.download.player.music.search.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

import aby.slidinguu.panel.DeferredAction;

/**
 * The playing indicator of a list row: three bars of random height in paint's colour. Posting
 * animationRunnable redraws it every 150 ms until its callbacks are removed.
 */
public class randomVisual extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final DeferredAction animationRunnable = new DeferredAction(4, this);
    private final Random random = new Random();

    public randomVisual(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFEA2700);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The width holds five slots: three bars with one empty slot between each.
        float barWidth = width / 5f;
        for (int i = 0; i < 3; i++) {
            // Bars sit in slots 0, 2 and 4.
            float left = barWidth * (2 * i);
            // The top stays within the upper 80%, so every bar is at least a fifth of the height.
            float top = height * random.nextFloat() * 0.8f;
            canvas.drawRect(left, top, left + barWidth, height, paint);
        }
    }
}
