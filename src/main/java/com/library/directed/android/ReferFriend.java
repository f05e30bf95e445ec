/*
 * Refer-a-friend screen that runs either on its own or inside the More activity group, chosen by
 * the "fromactivity" extra: "Home" means standalone, and any other value means the group. onClick
 * routes each button. Refer slides in the overlay menu, email and privacy policy open other
 * screens, and maybe-later and cancel leave. Standalone, new screens start with startActivity and
 * leaving calls finish. Inside the group, new screens replace the group's current activity and
 * leaving calls the group's back. doAction maps its info strings onto the same two modes.
 */
package com.library.directed.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.directed.android.utils.AppUtils;
import com.library.directed.android.utils.MoreActivityGroup;
import com.library.directed.android.utils.ViperActivity;

public class ReferFriend extends ViperActivity implements View.OnClickListener{

	EditText emailtext;
	String email_text;
	/**
	 * Read once in onCreate; every branch that compares it assumes it is non-null.
	 */
	String fromActivity;
	/**
	 * This overlay is slid in by showMenuOverlay, while the menu below is hidden at the same time.
	 */
	RelativeLayout mOverlay;
	LinearLayout menu;
	TextView privacypolicy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referalpage);
		fromActivity=getIntent().getExtras().getString("fromactivity");

		Button referaFriend=(Button) findViewById(R.id.refer);
		referaFriend.setOnClickListener(this);
		Button maybelater=(Button) findViewById(R.id.maybelater);
		maybelater.setOnClickListener(this);
		Button chooseContacts=(Button) findViewById(R.id.contacts);
		chooseContacts.setOnClickListener(this);
		Button email=(Button) findViewById(R.id.email);
		email.setOnClickListener(this);
		Button cancel=(Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		privacypolicy=(TextView) findViewById(R.id.privacypolicy);
		privacypolicy.setOnClickListener(this);
		mOverlay=(RelativeLayout) findViewById(R.id.overlay_menu);
		menu=(LinearLayout) findViewById(R.id.menu);
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {

		// Refer swaps the menu for the overlay; nothing in this class shows the menu again.
		if(v.getId()==R.id.refer){
			showMenuOverlay();
			menu.setVisibility(View.GONE);
		}
		else if(v.getId() == R.id.contacts){
			// Both branches show the same message. Only the dialog id differs: 71 standalone and
			// 70 inside the group.
			if(fromActivity.equals("Home")){
				sDialogMessage = getString( R.string.message_contacts );
				showDialog(71);
			}else{
				sDialogMessage = getString( R.string.message_contacts );
				showDialog(70);
			}
		}


		else if(v.getId() == R.id.privacypolicy){

			if(fromActivity.equals("Home")){
				// Network state comes from the application-wide flag ViperApplication.sHasNetwork,
				// not from a fresh check.
				if(ViperApplication.sHasNetwork){
					Intent contacts=new Intent (this,Privacypolicy.class);
					contacts.putExtra("fromactivity", "Home");
					startActivity(contacts);
				}else{
					sDialogMessage = getString( R.string.offline_message );
					// The offline dialog uses id 69 standalone and id 0 inside the group.
					showDialog(69);
				}
			}
			else{
				if(ViperApplication.sHasNetwork){
					Intent contacts=new Intent (this,Privacypolicy.class);
					contacts.putExtra("fromactivity","More");
					// Inside the group, the policy screen replaces the current activity under the
					// id "contacts". Its close button then calls the group's back, because it
					// receives "More".
					AppUtils.getAppUtilsObject().replaceActivity("contacts", 0, contacts);
				}else{
					sDialogMessage = getString( R.string.offline_message );
					showDialog(0);
				}
			}
		}

		else if(v.getId() == R.id.maybelater){
			// Maybe-later and cancel leave in the same way: finish when standalone, group back
			// otherwise.
			if(fromActivity.equals("Home")){
				finish();
			}else{
				MoreActivityGroup.moreActivityGroup.back();
			}
		}
		else if(v.getId() == R.id.cancel){
			if(fromActivity.equals("Home")){
				finish();
			}else{
				MoreActivityGroup.moreActivityGroup.back();
			}
		}

		else if(v.getId() == R.id.email){

			if(fromActivity.equals("Home")){
				// The email screen receives the matching "fromactivity" value. Inside the group it
				// replaces the current activity under the id "email".
				Intent contacts=new Intent (this,Email.class);
				contacts.putExtra("fromactivity","Home");
				startActivity(contacts);
			}else{
				Intent contacts=new Intent (this,Email.class);
				contacts.putExtra("fromactivity","More");
				AppUtils.getAppUtilsObject().replaceActivity("email", 0, contacts);
			}
		}
	}
	private void showMenuOverlay(){
		// Slides the overlay up from 200 px below its resting place over one second. fillAfter
		// keeps it at the end position once the animation stops.
		TranslateAnimation popUp =  new TranslateAnimation(0,0,200,0);  
		popUp.setDuration(1000); 
		popUp.setFillAfter(true);
		mOverlay.startAnimation(popUp);
		mOverlay.setVisibility(View.VISIBLE);

		popUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {


			}
			@Override
			public void onAnimationRepeat(Animation animation) {  

			}         
			@Override
			public void onAnimationEnd(Animation animation) {


			}   
		});        
	}

	@Override
	public void doAction(String info) {


		// Matching ignores case, and info must be non-null. The first chain acts on at most one of
		// the group contact list, group back or finish. "conatctlist_home" is checked separately
		// and starts the contact list standalone.
		if(info.equalsIgnoreCase("conatctlist")){
			Intent contacts=new Intent (getApplicationContext(),ContactList.class);
			contacts.putExtra("fromactivity","More");
			AppUtils.getAppUtilsObject().replaceActivity("contactlist", 0, contacts);
		}
		else if(info.equalsIgnoreCase("more"))
		{
			MoreActivityGroup.moreActivityGroup.back();
		}else if(info.equalsIgnoreCase("Home")){
			finish();
		}
		if(info.equalsIgnoreCase("conatctlist_home")){
			Intent contacts=new Intent (getApplicationContext(),ContactList.class);
			contacts.putExtra("fromactivity","Home");
			startActivity(contacts);	
		}

	}
	@Override
	protected void loginSetUp() {

	}
	@Override
	protected void notifyCars() {

	}

}
