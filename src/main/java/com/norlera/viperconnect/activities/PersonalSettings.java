/*
 * Shows the contacts registered for notifications and lets the user add or remove them. When a
 * panel ID is cached, GetContacts loads the contacts from the server into the shared contact
 * model, and GetContactsAdapter lists them. With no panel ID, a demo dialog appears instead, and
 * its learn-more reply reaches mDemoHandler. Swiping a row left reveals its trash icon, and
 * tapping the icon runs DeleteContacts, which removes the row locally only after the server
 * confirms. A header text click slides up an overlay menu that opens the email or SMS notification
 * screens.
 */
package com.norlera.viperconnect.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;
import com.norlera.viperconnect.animation.SwipeListView;
import com.norlera.viperconnect.constants.AppConstant;
import com.norlera.viperconnect.constants.DataCache;
import com.norlera.viperconnect.modelclass.ContactModel;
import com.norlera.viperconnect.modelclass.ContactsArray;
import com.norlera.viperconnect.modelclass.ErrorResponse;
import com.norlera.viperconnect.serverutils.ServerUtils;
import com.norlera.viperconnect.viperconnectutils.FragmentHelper;
import com.norlera.viperconnect.viperconnectutils.TextClickInterface;
import com.norlera.viperconnect.constants.DialogConstants;

public class PersonalSettings extends FragmentHelper implements View.OnClickListener,
		SwipeListView.SwipeListViewCallback, TextClickInterface.TextClickInterfaceClickListener {
	private RelativeLayout mOverlay;
	private ListView conatactsList;
	private ProgressDialog progressDialog;
	private GetContactsAdapter getContactsAdapter;
	private TextView notAvailableText;
	/**
	 * Starts as an empty model and is replaced by the GetContacts result; the adapter keeps this
	 * same reference, so deleteItem changes this model's contactsArray.
	 */
	private ContactModel contact;
	/**
	 * Overwritten by each DeleteContacts run with the server's reply to the delete request.
	 */
	private ErrorResponse errorResponse;
	private GetContacts getContacts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mView is the inherited root view; showMenuOverlay later reads its height as the
		// overlay's starting offset.
		mView = inflater.inflate(R.layout.personal_settings, container, false);
		((BaseActivity) getActivity()).setTextInterfaceListener(this);
		((BaseActivity) getActivity()).headerChange("", 0, View.INVISIBLE,
				R.drawable.viperwatch_network_topbar);
		((BaseActivity) getActivity()).RefreshImageChange(-1, AppConstant.REFRESH_IMAGE_STATUS.NOTAVAILABLE, 0,
				getString(R.string.edit));
		conatactsList = (ListView) mView.findViewById(R.id.contactslist);
		notAvailableText = (TextView) mView.findViewById(R.id.notavailable);
		Button choosecontacts = (Button) mView.findViewById(R.id.contacts);
		choosecontacts.setOnClickListener(this);
		Button email = (Button) mView.findViewById(R.id.email);
		email.setOnClickListener(this);
		Button cancel = (Button) mView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		mOverlay = (RelativeLayout) mView.findViewById(R.id.overlay_menu);
		contact = new ContactModel();
		errorResponse = new ErrorResponse();
		// conatactsList is assigned above, before exec, so getListView hands SwipeListView the
		// inflated list; swipes come back through onSwipeItem.
		SwipeListView swipe = new SwipeListView(ViperHomeApplication.getAppContext(), this);
		swipe.exec();
		// An empty cached panel ID skips loading entirely, so the list stays empty and only the
		// demo dialog is shown.
		if (!TextUtils.isEmpty(DataCache.panelID)) {
			getContacts = new GetContacts();
			getContacts.execute(new ContactModel[0]);
		} else {
			shodialog(DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK, mDemoHandler, getString(R.string.network_demo), "");
		}
		return mView;
	}

	/**
	 * Receives the demo dialog's reply: when arg1 is 3 and the bundle's learn_more entry equals
	 * the learn_more string, it opens the web view on the learn-more URL; every other message is
	 * ignored.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mDemoHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle requestBundle = msg.getData();
			switch (msg.arg1) {
			case 3:
				String id = requestBundle.getString(ViperHomeApplication.getAppContext().getString(
						R.string.learn_more));
				if (!TextUtils.isEmpty(id)) {
					if (id.equalsIgnoreCase(getString(R.string.learn_more))) {
						ViperConnectWebView fragment = new ViperConnectWebView();
						Bundle bundle = new Bundle();
						bundle.putString(getString(R.string.learn_more), getString(R.string.learn_more_url));
						bundle.putString(getString(R.string.learn_more_title), getString(R.string.learn_more));
						fragment.setArguments(bundle);
						add(fragment);
					}
				}
				break;
			}
		}
	};

	/**
	 * The email and contacts buttons both set the header refresh slot to 8 (View.GONE) before
	 * pushing their notification fragment; cancel only slides the overlay away.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.email) {
			((BaseActivity) getActivity()).RefreshImageChange(-1, AppConstant.REFRESH_IMAGE_STATUS.NOTAVAILABLE, 8, "");
			EmailNotification email = new EmailNotification();
			add(email);
		} else if (view.getId() == R.id.contacts) {
			((BaseActivity) getActivity()).RefreshImageChange(-1, AppConstant.REFRESH_IMAGE_STATUS.NOTAVAILABLE, 8, "");
			SMSNotification sms = new SMSNotification();
			add(sms);
		} else if (view.getId() == R.id.cancel) {
			closeMenuOverlay();
		}
	}

	/**
	 * Slides the overlay up from the bottom of the fragment view over two seconds. Visibility is
	 * set right after the animation starts so the overlay draws while it moves, and setFillAfter
	 * keeps it at its final position.
	 */
	private void showMenuOverlay() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, mView.getHeight(), 0);
		ta.setDuration(2000);
		ta.setFillAfter(true);
		mOverlay.startAnimation(ta);
		mOverlay.setVisibility(View.VISIBLE);
		ta.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

			}

		});
	}

	private void closeMenuOverlay() {
		// Moves the overlay down by its own height; visibility becomes GONE only in
		// onAnimationEnd, so the overlay stays visible until the slide finishes.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, mOverlay.getHeight());
		ta.setDuration(2000);
		ta.setFillAfter(true);
		mOverlay.startAnimation(ta);

		ta.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				mOverlay.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * Reached only when GetContacts returned at least one contact; the adapter reads rows straight
	 * from the contact field.
	 */
	private void displayContacts() {
		getContactsAdapter = new GetContactsAdapter(getActivity(), R.layout.contact_listsupporting, contact);
		conatactsList.setAdapter(getContactsAdapter);
	}

	/**
	 * Rows come from list.contactsArray. DELETE_POS holds the single row whose trash icon is
	 * shown, or -1 when none is.
	 */
	public class GetContactsAdapter extends BaseAdapter {
		protected ContactModel list;
		private final int INVALID = -1;
		protected int DELETE_POS = INVALID;
		private DeleteContacts deleteContacts;
		private int deletePosition;

		public GetContactsAdapter(FragmentActivity viperconnectNetworkInTab, int supportingview,
				ContactModel contact2) {
			this.list = contact2;
		}

		/**
		 * This method marks the specified position as trashed
		 * 
		 * @param right
		 *            {@code}true{@code}/{@code}false{@code} whether the
		 *            listview item is swipe towards left or right
		 * @param pos
		 *            position that was swiped
		 */
		public void onSwipeItem(boolean right, int pos) {
			// Example: swiping row 2 left sets DELETE_POS to 2, and swiping row 2 right clears it;
			// swiping row 4 right leaves row 2 marked.
			if (!right) {
				DELETE_POS = pos;
			} else {
				if (DELETE_POS == pos)
					DELETE_POS = INVALID;
			}
			notifyDataSetChanged();
		}

		/**
		 * This method delete the item from the list when the trashed item is
		 * clicked.
		 * 
		 * @param pos
		 *            position of the trashed item
		 */
		public void deleteItem(int pos) {
			// Removing a row shifts the later rows up by one, so DELETE_POS is reset instead of
			// being left on a different contact.
			list.contactsArray.remove(pos);
			DELETE_POS = INVALID;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.contactsArray.size();
		}

		@Override
		public Object getItem(int position) {
			return list.contactsArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_listsupporting, null);
			}
			// ViewHolderPattern caches each child on the row's tag, so a recycled row skips
			// findViewById.
			final TextView name = ViewHolderPattern.get(convertView, R.id.name_entry);
			TextView email = ViewHolderPattern.get(convertView, R.id.email);
			ImageView delete = ViewHolderPattern.get(convertView, R.id.delete);
			delete.setVisibility(View.VISIBLE);
			CheckBox checkbox = ViewHolderPattern.get(convertView, R.id.checkbox1);
			checkbox.setVisibility(View.GONE);
			// Rows are recycled, so both branches must run to clear a trash icon left over from an
			// earlier position.
			if (DELETE_POS == position) {
				// Show the trash icon
				delete.setVisibility(View.VISIBLE);
			} else {
				// Hide the trash icon
				delete.setVisibility(View.GONE);
			}
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Saves the tapped position on the adapter so that onPostExecute removes the
					// same row; the server request carries that contact's id.
					deletePosition = position;
					// Delete the list item's when the trashed item is clicked
					deleteContacts = new DeleteContacts();
					deleteContacts.execute(new String[] { list.contactsArray.get(position).id });
				}
			});
			ContactsArray model = list.contactsArray.get(position);
			name.setText(model.name);
			// A contact with no email, including one whose email is the literal text "null", shows
			// its phone number instead.
			if (!TextUtils.isEmpty(model.email) && !"null".equals(model.email))
				email.setText(model.email);
			else
				email.setText(model.phone);

			return convertView;
		}

		private class DeleteContacts extends AsyncTask<String, Void, ErrorResponse> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.deleting_contacts));
			}

			@Override
			protected ErrorResponse doInBackground(String... params) {
				// When offline the task returns null, so onPostExecute keeps the row and only
				// dismisses the progress dialog.
				if (ViperHomeApplication.getNetworkStatus()) {
					errorResponse = ServerUtils.getInstance(ViperHomeApplication.getAppContext()).deleteContacts(
							params[0], getUserDetailsDCScall());
				} else {
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");
					return null;
				}
				return errorResponse;
			}

			@Override
			protected void onPostExecute(ErrorResponse result) {
				super.onPostExecute(result);
				if (result != null) {
					// Code 0 means the server deleted the contact; any other code is shown with
					// its description, and the row stays.
					if (result.code == 0) {
						deleteItem(deletePosition);
					} else
						shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, result.description,
								getString(R.string.error_code) + result.code);
				}
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Stores a SparseArray keyed by view id in the row's tag. The first lookup of an id calls
	 * findViewById, and later lookups return the cached child. The tag must be empty or already
	 * hold such an array.
	 */
	public static class ViewHolderPattern {
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

	@Override
	public ListView getListView() {
		return conatactsList;
	}

	/**
	 * Forwards swipe events to the adapter created in displayContacts.
	 */
	@Override
	public void onSwipeItem(boolean dismissRight, int position) {
		getContactsAdapter.onSwipeItem(dismissRight, position);
	}

	@Override
	public void onItemClickListener(ListAdapter adapter, int position) {
		// Nothing to do
	}

	/**
	 * The status value is ignored; any header text click opens the overlay menu.
	 */
	@Override
	public void onTextItemClick(int status) {
		showMenuOverlay();
	}

	/**
	 * Fills the shared contact field from the server; onPostExecute picks one of three outcomes
	 * from responseCode and the list size.
	 */
	private class GetContacts extends AsyncTask<ContactModel, ContactModel, ContactModel> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
		}

		@Override
		protected ContactModel doInBackground(ContactModel... params) {
			if (ViperHomeApplication.getNetworkStatus()) {
				contact = ServerUtils.getInstance(ViperHomeApplication.getAppContext()).getRegisteredContacts(
						getUserDetailsDCScall());
			} else
				shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, getString(R.string.offline_message), "");
			// When offline the field keeps its earlier value, which on first load is the empty
			// ContactModel made in onCreateView.
			return contact;
		}

		@Override
		protected void onPostExecute(ContactModel result) {
			super.onPostExecute(result);
			if (result != null) {
				// Code 0 with entries builds the list, code 0 with no entries shows the
				// not-available text, and any other code shows the server description with the
				// code.
				if (result.responseCode == 0 && result.contactsArray.size() > 0) {
					displayContacts();
				} else if (result.responseCode == 0 && result.contactsArray.size() <= 0) {
					notAvailableText.setVisibility(View.VISIBLE);
				} else
					shodialog(DialogConstants.GENERAL_DIALOG_WITH_OK, null, result.description, "Error Code :" + result.responseCode);
			}
			progressDialog.dismiss();
		}
	}
}
