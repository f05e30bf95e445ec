/*
 * Draws a view filled edge to edge with black at alpha 125 of 255, which is about half
 * transparent, and then draws any children on top.
 */
package com.library.directed.android.utils;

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
		init();
	}
	private void init() { 
	     innerPaint = new Paint();  
	     innerPaint.setARGB(125, 0, 0, 0);//semi-transparent black
	     innerPaint.setAntiAlias(true);
	     
	 }
	@Override
	protected void onDraw(Canvas canvas) {
		RectF drawRect = new RectF();  
		// The measured size is used, so the fill covers whatever size layout gave the view.
		drawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
	     canvas.drawRect(drawRect, innerPaint);
	     
	     super.dispatchDraw(canvas);
	}

	
	
}
