/*
 * A horizontal slider with two draggable knobs, drawn over an ImageView: a green and a red bitmap
 * are painted at pixel positions thumb1 and thumb2. Callers call initialize after layout, since it
 * reads getWidth, and SetProgressValue turns values into pixels. A touch down picks a knob, a move
 * drags it, and a release clamps both into the view width and reports the values to the listener.
 * Values map linearly, from 255 at the left edge to 224 at the right.
 */
package com.library.directed.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.library.directed.android.R;

public class SeekBarCustom extends ImageView {
	private int thumb1,thumb2,selectedThumb,thumbY,thumbHalfWidth;
	private Bitmap greenthumb=BitmapFactory.decodeResource(getResources(), R.drawable.green_knob),
	redthumb=BitmapFactory.decodeResource(getResources(), R.drawable.red_knob);
	private Paint paint=new Paint();
	private int thumb1Value,thumb2Value;
	private SeekBarChangeListener scl;
	
	public SeekBarCustom(Context context) {
		super(context);
	}

	public SeekBarCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SeekBarCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Grows the height to the knob height when it is smaller, writing it into the layout params,
	 * then centres the knobs vertically; thumb2 starts at mid-width.
	 */
	private void init(int height){
		
		//Height of the SeekBarCustom is less then height of the Thumb
		if(greenthumb.getHeight() > height)
			height = getLayoutParams().height = greenthumb.getHeight();

		thumbY = (height/2)-(greenthumb.getHeight()/2);
		thumbHalfWidth = greenthumb.getWidth()/2;
		thumb1 = thumbHalfWidth;
		thumb2 = getWidth()/2;
		invalidate();
	}
	
	public void setSeekBarChangeListener(SeekBarChangeListener scl){
		this.scl = scl;
	}

	public int selectedThumb(){
		return selectedThumb;
	}
	
	public int selectedThumbValue(int selectedThumb){
		return selectedThumb==1?thumb1Value:thumb2Value;
	}
	
	/**
	 * 
	 * Sets the positions of both thumbs from their values, -1 leaves a thumb unchanged
	 * @param thumb1Value	Start of the Seekbar
	 * @param thumb2Value	End of the Seekbar
	 */
	public void SetProgressValue(int thumb1Value,int thumb2Value){
		// Inverse of calculateThumbValue: with width 310, value 240 gives (15*310)/31 = 150
		// pixels.
		if(thumb1Value!=-1)
			thumb1 = ((255-thumb1Value)*getWidth())/31;
		
		if(thumb2Value!=-1)
			thumb2 = ((255-thumb2Value)*getWidth())/31;

		invalidate();
	}
	
	public void initialize(int height){
		init(height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// thumb1 and thumb2 hold knob centres, so each bitmap is drawn half its width to the left.
		canvas.drawBitmap(greenthumb,thumb1-thumbHalfWidth,thumbY, paint);
		canvas.drawBitmap(redthumb,thumb2-thumbHalfWidth,thumbY, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int mx=(int)event.getX();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Thumb 1 wins where the thumbs overlap; a touch on neither clears the
			// selection.
			if((mx>=thumb1-thumbHalfWidth)&&(mx<=thumb1+thumbHalfWidth))
				selectedThumb=1;
			else if((mx>=thumb2-thumbHalfWidth)&&(mx<=thumb2+thumbHalfWidth))
				selectedThumb=2;
			else
				selectedThumb=0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The knob follows the finger freely here, even outside the view; bounds are applied
			// only on release.
			if(selectedThumb==1)
				thumb1=mx;
			else if(selectedThumb==2)
				thumb2=mx;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if(thumb1<0)
				thumb1=0;
			if(thumb2<0)
				thumb2=0;
			if(thumb1>getWidth())
				thumb1=getWidth();
			if(thumb2>getWidth())
				thumb2=getWidth();
			invalidate();
			// Values are recomputed and the selection cleared only when a listener is set.
			if(scl != null){
				//This will notify the listener on the SeekBar change
				calculateThumbValue();
				scl.SeekBarValueChanged(thumb1Value,thumb2Value);
				selectedThumb=0;
			}
			break;
		}
		
		/*
		 * Disallow the touch request for parent scroll on touch of
		 * child view
		 */
		if(event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		
		return true;
	}
	
	private void calculateThumbValue(){
		// Integer division truncates: with width 310, a knob at 150 gives 255 - 4650/310 = 240.
		thumb1Value = 255-(thumb1*31)/getWidth();
		thumb2Value = 255-(thumb2*31)/getWidth();
	}
	
	public interface SeekBarChangeListener{
		void SeekBarValueChanged(int thumb1Value,int thumb2Value);
	}
	
}
