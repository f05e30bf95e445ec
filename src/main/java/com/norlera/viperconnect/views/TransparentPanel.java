/*
 * Custom View that paints its whole measured area with a translucent black rectangle on each draw,
 * then calls dispatchDraw.
 */
package com.norlera.viperconnect.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TransparentPanel extends View {
    private Paint innerPaint;

    public TransparentPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The Paint is built once here rather than in onDraw, so drawing allocates no Paint.
        init();
    }

    private void init(){
        innerPaint = new Paint();
        // Alpha 125 of 255 gives roughly 49 percent opacity over black.
        innerPaint.setARGB(125, 0, 0, 0); //inner gray
        innerPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        RectF drawRect = new RectF();
        // The rectangle is rebuilt from the measured size on each draw, so a size change shows on
        // the next frame.
        drawRect.set(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        canvas.drawRect(drawRect, innerPaint);

        super.dispatchDraw(canvas);
    }
}
