/*
 * Lets the user type a note on an editor styled like lined paper and returns it to the caller.
 * onCreate adds a NotesBackground editor to the layout. A click on the save button puts the
 * editor's text into the result Intent's action string, sets RESULT_OK and finishes.
 */
package com.library.directed.android.carfinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.library.directed.android.R;
import com.library.directed.android.utils.AppUtils;

public class MakeANote extends Activity implements View.OnClickListener {

	NotesBackground mView;
	EditText mNotes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_a_note);

		//Check Network 
		AppUtils.checkNetworkStatus(this);

		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.LinearLayout02);
		// Built in code rather than from the layout, so its own onDraw can paint the ruled
		// background.
		mView = new NotesBackground(getApplicationContext());
		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mView.setTextColor(Color.RED);
		mView.setGravity(Gravity.TOP);
		mView.requestFocus();
		mView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The 20-pixel left padding keeps typed text to the right of the margin lines drawn at x
		// 18 and 20.
		mView.setPadding(20,2, 0, 0 );


		rootLayout.addView(mView);
		// Looked up but never read; the saved text comes from mView.
		mNotes = (EditText)findViewById(R.id.EditText01);
		Button saveButton = (Button)findViewById(R.id.Button01);
		saveButton.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		String parkingNotes = mView.getText().toString();
		if(parkingNotes!=null){
			// The note is carried as the intent's action, not as an extra, so the receiver has to
			// read getAction().
			Intent intent = new Intent().setAction(parkingNotes);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	/**
	 * Draws yellow paper, a double dark-gray margin line and blue rules one text line apart, then
	 * lets EditText draw the text on top.
	 */
	private class NotesBackground extends EditText{

		private Paint mPaint;
		public NotesBackground(Context context) {
			super(context);
			mPaint =new Paint(); 

		}
		@Override
		protected void onDraw(Canvas canvas) {
			int baseLine;
			canvas.drawColor(Color.YELLOW);
			mPaint.setColor(Color.DKGRAY);
			canvas.drawLine(20, 0, 20, canvas.getHeight(), mPaint);
			canvas.drawLine(18, 0, 18, canvas.getHeight(), mPaint);

			mPaint.setColor(Color.BLUE);
			// Rules start one pixel below the first line height and step by that same height. For
			// example, a line height of 30 puts them at y 31, 61 and 91.
			baseLine=getLineHeight();
			int lineDiff=baseLine;
			// The loop runs once for each pixel of canvas height, so rules past the bottom edge
			// are clipped away.
			for(int i=0;i<canvas.getHeight();i++){

				canvas.drawLine(0, baseLine+1, canvas.getWidth(), baseLine+1, mPaint);
				baseLine+=lineDiff;
			}
			// Calling super last keeps the text above the painted background.
			super.onDraw(canvas);

		}


	}

}
