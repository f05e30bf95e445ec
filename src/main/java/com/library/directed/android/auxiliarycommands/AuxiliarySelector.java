/*
 * Lets the user pick what one auxiliary slot does from five fixed types and enter free-form text
 * for it, saving each change for the current device through TrackDatabase. The slot is fixed at
 * creation by which intent extra is present: aux_selector_1 selects slot 1, and otherwise
 * aux_selector_2 selects slot 2. initializeView builds the check-mark views and shows the stored
 * choice. onClick saves a new type and goes back, while dispatchKeyEvent (Enter) and
 * onEditorAction (Done) save the text. All three rely on the fields set in onCreate and
 * initializeView.
 */
package com.library.directed.android.auxiliarycommands;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.library.directed.android.CarTab;
import com.library.directed.android.HomeTab;
import com.library.directed.android.R;
import com.library.directed.android.dtc.modelclass.Auxiliary;
import com.library.directed.android.track.TrackDatabase;
import com.library.directed.android.utils.AppHeader;
import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.ViperActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AuxiliarySelector extends ViperActivity implements OnClickListener, OnEditorActionListener
{
	
	private RelativeLayout none;
	private RelativeLayout aux;
	private RelativeLayout open_sliding;
	private RelativeLayout open_window;
	private RelativeLayout free_formtext;
	
	private ImageView none_image;
	private ImageView aux_image;
	private ImageView open_sliding_image;
	private ImageView open_window_image;
	private ImageView free_formtext_image;
	
	/**
	 * Type names as saved; their order must match the check-mark arrays and click positions 0 to
	 * 4, since one index links a row, its mark and the saved value, e.g. index 3 is the window
	 * row, open_window_image and "Window".
	 */
	private String[] auxiliarytypes = {"None", "Aux", "Sliding Door", "Window", "Free Form"};
	/**
	 * Only nullness matters: a non-null aux1 means slot 1 is edited, and it wins if both are set.
	 */
	private String aux1;
	private String aux2;

	private EditText freeformtextview = null;

	@Override
	protected void notifyCars() {
	}

	@Override
	protected void loginSetUp() {
	}

	@Override
	public void doAction(String data) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.auxiliary_selection1);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		aux1 = getIntent().getStringExtra("aux_selector_1");
		// If neither extra is present, both stay null: no slot header is set, no stored choice is
		// marked, and onClick saves nothing.
		aux2 = getIntent().getStringExtra("aux_selector_2");
		
	    initializeView();
	}

	private void initializeView() 
	{
		appHeader.setBackgroundResource(R.drawable.header_tab);
		TextView AuxTextView = (TextView) findViewById(R.id.auxtextview);
		if(aux1 != null)
		{
			appHeader.setHeaderText(getString(R.string.auxillary_1));
			AuxTextView.setText(getString(R.string.aux_1));
		}
		else if(aux2 != null)
		{
			appHeader.setHeaderText(getString(R.string.auxillary_2));
			AuxTextView.setText(getString(R.string.aux_2));
		}
			
		TextView car_title = (TextView) findViewById(R.id.title);
		car_title.setText(CarTab.deviceInfo.carName);
		freeformtextview = (EditText) findViewById(R.id.free_form_text);
		freeformtextview.setOnEditorActionListener(this);
		none_image = (ImageView) findViewById(R.id.none_image);
		aux_image = (ImageView) findViewById(R.id.aux_image);
		open_sliding_image = (ImageView) findViewById(R.id.open_sliding_image);
		open_window_image = (ImageView) findViewById(R.id.open_window_image);
		free_formtext_image = (ImageView) findViewById(R.id.free_form_image);
		
		ImageView selectedMark[] = {none_image, aux_image, open_sliding_image, open_window_image, free_formtext_image};
		none = (RelativeLayout) findViewById(R.id.none);
		none.setOnClickListener(this);
		aux = (RelativeLayout) findViewById(R.id.aux);
		aux.setOnClickListener(this);
		open_sliding = (RelativeLayout) findViewById(R.id.open_sliding);
		open_sliding.setOnClickListener(this);
		open_window = (RelativeLayout) findViewById(R.id.open_window);
		open_window.setOnClickListener(this);
		free_formtext = (RelativeLayout) findViewById(R.id.free_form);
		free_formtext.setOnClickListener(this);
		
		// When this returns null, no mark is shown and the text field is left as laid out.
		Auxiliary auxiliarydata = TrackDatabase.getInstance(this.getApplicationContext()).getSingleAuxiliaryObject(CarTab.deviceInfo.deviceId);
		List<String> auxtypes = new ArrayList<String>(Arrays.asList(auxiliarytypes));
		
		// Mark the stored selection; fall back to "None" when the stored type is unknown
		if(auxiliarydata != null && aux1 != null)
		{
			freeformtextview.setText(auxiliarydata.aux1text);
			freeformtextview.length();
			HomeTab.fromAuxillarySelector = true;
			
			if(auxtypes != null && auxtypes.contains(auxiliarydata.aux1))
			{
				// indexOf maps the stored name to its mark, e.g. a stored "Sliding Door" gives 2
				// and shows open_sliding_image; contains uses exact, case-sensitive matching.
				selectedMark[auxtypes.indexOf(auxiliarydata.aux1)].setVisibility(View.VISIBLE);
			}
			else
			{
				selectedMark[0].setVisibility(View.VISIBLE);
			}
		}
		else if(auxiliarydata != null && aux2 != null)
		{
			freeformtextview.setText(auxiliarydata.aux2text);
			freeformtextview.length();
			HomeTab.fromAuxillarySelector = true;
			
			if(auxtypes != null && auxtypes.contains(auxiliarydata.aux2))
			{
				selectedMark[auxtypes.indexOf(auxiliarydata.aux2)].setVisibility(View.VISIBLE);
			}
			else
			{
				selectedMark[0].setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent (KeyEvent event) 
	{
		boolean b =false;
		// Handles every event with the Enter key code, whatever its action, and returns true so it
		// is not passed on; all other keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
		{			
			String auxtext = null;
			AppUtils.writeLog("KEYCODE_ENTER entered");
			
			// Without slot 1 this falls to aux2text, even when no slot extra was given.
			if(aux1 != null)
			{
				auxtext = "aux1text"; 
			}
			else
			{
				auxtext = "aux2text";
			}
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			TextView view = (TextView) findViewById(R.id.free_form_text);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			// Saves the whole text field under aux1text or aux2text, the fields initializeView
			// reads back; unlike onEditorAction, this path does not refresh the aux button
			// resources.
			TrackDatabase.getInstance(this.getApplicationContext()).updateAuxDataInAuxTable(auxtext, freeformtextview.getText().toString(), CarTab.deviceInfo.deviceId);
			
			b = true;
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
		
		return b;         	
     }
    
	@Override
	public void onClick(View view)
	{		
		// Clears every mark first so exactly one is visible after the click.
		none_image.setVisibility(View.GONE);
		aux_image.setVisibility(View.GONE);
		open_sliding_image.setVisibility(View.GONE);
		open_window_image.setVisibility(View.GONE);
		free_formtext_image.setVisibility(View.GONE);
		
		// Stays 0, the None row, for any view id not matched below.
		int clickedposition = 0;
		
		if(view.getId() == R.id.none)
		{
			clickedposition = 0;
		}
		else if(view.getId() == R.id.aux)
		{
			clickedposition = 1;
		}
		else if(view.getId() == R.id.open_sliding)
		{
			clickedposition = 2;
		}
		else if(view.getId() == R.id.open_window)
		{
			clickedposition = 3;
		}
		else if(view.getId() == R.id.free_form)
		{
			clickedposition = 4;
		}
		
		ImageView selectedMark[] = {none_image, aux_image, open_sliding_image, open_window_image, free_formtext_image};
		selectedMark[clickedposition].setVisibility(View.VISIBLE);
		
		if(aux1 != null)
		{
			// Saves the type name, e.g. tapping open_window stores "Window" under aux1.
			TrackDatabase.getInstance(this.getApplicationContext()).updateAuxDataInAuxTable("aux1", auxiliarytypes[clickedposition], CarTab.deviceInfo.deviceId);
		}
		else if(aux2 != null)
		{
			TrackDatabase.getInstance(this.getApplicationContext()).updateAuxDataInAuxTable("aux2", auxiliarytypes[clickedposition], CarTab.deviceInfo.deviceId);
		}
		
		// flag is compared as text, so only a value equal to "true", ignoring case, refreshes the
		// buttons.
		if(CarTab.deviceInfo.flag.equalsIgnoreCase("true"))
		{
			AppUtils.getAppUtilsObject().setAuxButtonResources();
		}
		
		// Calls back() on the shared activity group once the choice is saved.
		CarTabActivityGroup.carTabActivityGroup.back();
	}
 
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		String auxtext = null;
		
		boolean b = false;

		// Only the Done action saves; for any other action it returns false so the text view's
		// default handling runs.
		if(actionId == EditorInfo.IME_ACTION_DONE)
		{
			if(aux1 != null)
			{
				auxtext = "aux1text"; 
			}
			else
			{
				auxtext = "aux2text";
			}
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			TextView view = (TextView) findViewById(R.id.free_form_text);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			// Same save as the Enter path, using the slot chosen above.
			TrackDatabase.getInstance(this.getApplicationContext()).updateAuxDataInAuxTable(auxtext, freeformtextview.getText().toString(), CarTab.deviceInfo.deviceId);
			b = true;
			
			if(CarTab.deviceInfo.flag.equalsIgnoreCase("true"))
			{
				AppUtils.getAppUtilsObject().setAuxButtonResources();
			}
		}
		
		return b;
	}
}
