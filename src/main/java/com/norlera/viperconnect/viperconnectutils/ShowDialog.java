/*
 * Builds alert, date-picker and web-view dialogs inside a support DialogFragment and reports the
 * user's choice back through a Handler. newInstance stores the dialog type, message and title in
 * the fragment arguments and keeps the handler in a field; onCreateDialog later reads the type and
 * builds one dialog. Each button or date pick sends a Message whose arg1 identifies the dialog (1
 * to 10) and whose data Bundle holds one string, usually the label of the pressed button. The two
 * date pickers share one Calendar that onCreateDialog sets before either listener can fire, and
 * the terms dialog also writes to the viperhome_credentials preferences.
 */
package com.norlera.viperconnect.viperconnectutils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import com.norlera.viperconnect.constants.DialogConstants;

/** This class is used to show dialog box in any fragment class
 *  showDialogs can be called using fragment manager */

@SuppressLint("SimpleDateFormat")
public class ShowDialog extends DialogFragment implements DialogInterface.OnClickListener{

    /**
     * The from-date picker built by onCreateDialog; it is assigned only for that dialog type and
     * stays null for every other type.
     */
    protected DatePickerDialog fromDatePickerDialog;
    /**
     * The to-date picker, assigned only for the to-date dialog type.
     */
    protected DatePickerDialog toDatePickerDialog;
    /**
     * Replaced with a new formatter on every date pick, so it carries nothing from one pick to the
     * next.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Shared by both date listeners. onCreateDialog sets it to the current time before building a
     * picker, so the picker opens on today, and a listener overwrites only year, month and day
     * while the time-of-day fields stay as they were.
     */
    private Calendar calendar;
    /**
     * Read from the arguments in onCreateDialog and never left null; for the terms dialog it is
     * the address the WebView loads rather than text to display.
     */
    private String dialogMessage;
    private String dialogTitle;
    /**
     * Receives every result Message; only newInstance sets it, so the fragment must be obtained
     * through newInstance for any button that sends a message to work.
     */
    private Handler mHandler;

    /**
     * Handles the from-date picker: it writes the chosen day into calendar and sends arg1 4 with
     * the date formatted as yyyy-MM-dd under the R.string.date key. monthOfYear is zero-based like
     * Calendar.MONTH, so a picked month of 0 comes out as 01 in the string.
     */
    private DatePickerDialog.OnDateSetListener mFromDateSetListener
            = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dateFormat = getDeviceDateFormat();
            Message msg = new Message();
            msg.arg1 = 4;
            Bundle bundle = new Bundle();
            // getActivity() must be non-null here; the key is a string resource, so the receiver
            // must look it up through the same resource.
            bundle.putString(getActivity().getString(R.string.date), dateFormat.format(calendar.getTime()));
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Same as the from-date listener except that it sends arg1 5, which lets the handler tell the
     * two ends of a range apart.
     */
    private DatePickerDialog.OnDateSetListener mToDateSetListener
            = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dateFormat = getDeviceDateFormat();
            Message msg = new Message();
            msg.arg1 = 5;
            Bundle bundle = new Bundle();
            bundle.putString(getActivity().getString(R.string.date), dateFormat.format(calendar.getTime()));
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    };

    /** This method is used to pass arguments to the dialog box
     * @param title type of dialog box to be shown
     * @param dialogHandler handler used to communicate back to the calling class
     * @param dialogMessage text message to be displayed in the dialog box
     * @return instance of the dialog fragment*/
    public static ShowDialog newInstance(int title, Handler dialogHandler,
                                         String dialogMessage, String dialogTitle) {
        // Only the handler bypasses the arguments Bundle. The title parameter is a DialogConstants
        // type code, not display text, while dialogTitle is the text shown as the title for most
        // types.
        ShowDialog mShowDialog = new ShowDialog();
        mShowDialog.mHandler = dialogHandler;
        Bundle bundle = new Bundle();
        // These literal keys must equal the strings of R.string.title, R.string.dialogMessage and
        // R.string.dialogTitle, because onCreateDialog reads the arguments back through those
        // resources.
        bundle.putInt("title", title);
        bundle.putString("dialogMessage", dialogMessage);
        bundle.putString("dialogTitle", dialogTitle);
        mShowDialog.setArguments(bundle);
        return mShowDialog;
    }

    /** This method is used to create the dialog for the requested type*/
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = null;
        // A missing type makes getInt return 0, which goes to the default branch unless some
        // DialogConstants value is 0.
        int titleType = getArguments().getInt(getString(R.string.title));
        dialogMessage = getArguments().getString(getString(R.string.dialogMessage));
        // An empty string replaces a missing message, so setMessage and loadUrl below never
        // receive null.
        if(dialogMessage==null){
            dialogMessage = "";
        }
        dialogTitle = getArguments().getString(getString(R.string.dialogTitle));
        switch (titleType) {
            // Although it comes first, this branch runs only when no case matches; an unknown type
            // gets the plain Dialog from the base class.
            default:
                return super.onCreateDialog(savedInstanceState);
            case DialogConstants.GENERAL_DIALOG_WITH_OK:

                // OK goes to this fragment's own empty onClick, so the button only closes the
                // dialog and sends no Message.
                dialog = new AlertDialog.Builder(getActivity()).setMessage(dialogMessage)
                        .setPositiveButton(getString(R.string.ok), this)
                        .setCancelable(true).setTitle(dialogTitle)
                        .create();
                return dialog;
            // Both buttons send arg1 1 under the R.string.alarm key. The value is the button
            // label, force_arm or arm_cancel, and that label is how the handler tells the two
            // apart.
            case DialogConstants.ALARM_FAIL_DIALOG:
                // alarm dialog
                dialog = new AlertDialog.Builder(getActivity()).setMessage(dialogMessage)
                        .setTitle(dialogTitle)
                        .setPositiveButton(getString(R.string.force_arm),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Message msg = new Message();
                                        msg.arg1 = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putString(getString(R.string.alarm)
                                                , getString(R.string.force_arm));
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                        dismiss();
                                    }
                                })
                        .setNegativeButton(getString(R.string.arm_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Message msg = new Message();
                                        msg.arg1 = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putString(getString(R.string.alarm),
                                                getString(R.string.arm_cancel));
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                        dismiss();
                                    }
                                })
                        .create();
                return dialog;
            // Here the message is a page address. The layout's WebView loads it, and the dialog
            // has only an accept button and cannot be cancelled.
            case DialogConstants.LOGIN_DIALOG_WITH_OK:
                // terms and conditions dialog
                LayoutInflater adbInflater = LayoutInflater.from(getActivity());
                View eulaLayout = adbInflater.inflate(R.layout.login_dialog_text_view, null);
                WebView webview = (WebView) eulaLayout.findViewById(R.id.tc);
                RelativeLayout main = ((RelativeLayout) eulaLayout.findViewById(R.id.main));
                ProgressBar acceptTermsProgressBar = (ProgressBar) eulaLayout.findViewById(R.id.pb1);
                // A plain WebViewClient makes links open inside this WebView instead of being
                // handed to another app.
                webview.setWebViewClient(new WebViewClient());
                acceptTermsProgressBar.setVisibility(View.VISIBLE);
                main.setBackgroundColor(Color.WHITE);
                webview.loadUrl(dialogMessage);
                acceptTermsProgressBar.setVisibility(View.GONE);
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.terms_and_conditions)
                        .setView(eulaLayout)
                        .setPositiveButton(R.string.accept,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // mark terms as accepted
                                        final String loginId = (String) getSharedPrefValue
("username", FragmentHelper.dataTypes.StringValue);
                                        Thread registerthread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Runs off the UI thread because commit() writes to
                                                // disk synchronously. It uses the application
                                                // context, so the activity need not be attached.
                                                SharedPreferences.Editor editor =
                                                        ViperHomeApplication.getAppContext().getSharedPreferences
        ("viperhome_credentials", Context.MODE_PRIVATE).edit();
                                                editor.putString("terms", "yes");
                                                editor.putString("loginid", loginId);
                                                editor.commit();
                                            }
                                        });
                                        // The handler message is sent without waiting for this
                                        // thread, so a receiver that reads terms or loginid right
                                        // away may not see them yet.
                                        registerthread.start();
                                        Message msg = new Message();
                                        msg.arg1 = 2;
                                        Bundle bundle = new Bundle();
                                        // arg1 2 with the value yes under R.string.message tells
                                        // the caller that the terms were accepted.
                                        bundle.putString(getActivity().getString(R.string.message), "yes");
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);

                                        // A separate editor on the same file. It and the thread's
                                        // editor change different keys, and this commit runs on
                                        // the UI thread.
                                        SharedPreferences.Editor startprefs =
                                                ViperHomeApplication.getAppContext().getSharedPreferences
("viperhome_credentials", Context.MODE_PRIVATE).edit();
                                        startprefs.putString("demo", "login");
                                        startprefs.commit();
                                    }
                                }
                        )
                        .setCancelable(false)
                        .create();
                return dialog;
            // Learn more sends arg1 3 and dismisses; Close only dismisses and sends nothing.
            case DialogConstants.DEMO_DIALOG_WITH_LEARNMORE_OK:
                // learn more dialog
                dialog = new AlertDialog.Builder(getActivity()).setMessage(dialogMessage)
                        .setTitle(dialogTitle)
                        .setPositiveButton(getString(R.string.learn_more),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Message msg = new Message();
                                        msg.arg1 = 3;
                                        Bundle bundle = new Bundle();
                                        bundle.putString(getString(R.string.learn_more),
                                                getString(R.string.learn_more));
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                        dismiss();
                                    }
                                })
                        .setNegativeButton(getString(R.string.close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismiss();
                                    }
                                })
                        .create();
                return dialog;
            // Both picker cases reset calendar to the current time before the picker exists, so
            // the shared field is ready before any date can be set.
            case DialogConstants.FROM_DATE_PICKER_DIALOG:
                calendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(getActivity(),
                        mFromDateSetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                return fromDatePickerDialog;
            // Same as the from-date case but wired to mToDateSetListener, so a pick reports arg1
            // 5.
            case DialogConstants.TO_DATE_PICKER_DIALOG:
                calendar = Calendar.getInstance();
                toDatePickerDialog = new DatePickerDialog(getActivity(),
                        mToDateSetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                return toDatePickerDialog;
            // Both buttons send arg1 6 under R.string.demo_camera, with ok or learn_more as the
            // value; only Learn more also calls dismiss.
            case DialogConstants.DEMO_VIDEO_DIALOG_WITH_OK:
                dialog = new AlertDialog.Builder(getActivity()).setMessage(dialogMessage)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Message msg = new Message();
                                msg.arg1 = 6;
                                Bundle bundle = new Bundle();
                                bundle.putString(getString(R.string.demo_camera)
                                        , getString(R.string.ok));
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        })
                        .setNegativeButton(getString(R.string.learn_more),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Message msg = new Message();
                                        msg.arg1 = 6;
                                        Bundle bundle = new Bundle();
                                        bundle.putString(getString(R.string.demo_camera)
                                                , getString(R.string.learn_more));
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                        dismiss();
                                    }
                                })
                        .setTitle(dialogTitle)
                        .create();
                return dialog;
            // Both buttons send arg1 7 under R.string.video, with ok or arm_cancel as the value;
            // neither calls dismiss.
            case DialogConstants.SEND_VIDEO_DIALOG_WITH_OK:
                dialog = new AlertDialog.Builder(getActivity()).setMessage(dialogMessage)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Message msg = new Message();
                                msg.arg1 = 7;
                                Bundle bundle = new Bundle();
                                bundle.putString(getString(R.string.video)
                                        , getString(R.string.ok));
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        })
                        .setNegativeButton(getString(R.string.arm_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Message msg = new Message();
                                        msg.arg1 = 7;
                                        Bundle bundle = new Bundle();
                                        bundle.putString(getString(R.string.video)
                                                , getString(R.string.arm_cancel));
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                    }
                                })
                        .setTitle(dialogTitle)
                        .create();
                return dialog;
            // Yes sends arg1 8 and dismisses. No dismisses without a message, so the handler only
            // ever receives the confirmation.
            case DialogConstants.PANIC_DIALOG:
                dialog = new AlertDialog.Builder(getActivity()).setMessage(dialogMessage)
                        .setTitle(dialogTitle)
                        .setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Message msg = new Message();
                                        msg.arg1 = 8;
                                        Bundle bundle = new Bundle();
                                        bundle.putString(getString(R.string.yes)
                                                , getString(R.string.yes));
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                        dismiss();
                                    }
                                })
                        .setNegativeButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismiss();
                                    }
                                })
                        .create();
                return dialog;
            // OK sends arg1 9 with yes under R.string.yes. There is no second button, and
            // cancelling with back or an outside touch sends nothing.
            case DialogConstants.SMS_DIALOG:
                dialog = new AlertDialog.Builder(getActivity()).setMessage(dialogMessage)
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Message msg = new Message();
                                        msg.arg1 = 9;
                                        Bundle bundle = new Bundle();
                                        bundle.putString(getString(R.string.yes)
                                                , getString(R.string.yes));
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                    }
                                })
                        .setCancelable(true)
                        .setTitle(dialogTitle)
                        .create();
                return dialog;
            // Sends arg1 10 with OK under R.string.video.
            case DialogConstants.PLAN_DIALOG:
                dialog = new AlertDialog.Builder(getActivity()).setMessage(dialogMessage)
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Message msg = new Message();
                                        msg.arg1 = 10;
                                        Bundle bundle = new Bundle();
                                        bundle.putString(getString(R.string.video)
                                                , getString(R.string.ok));
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                        dismiss();
                                    }
                                })
                        .setCancelable(true)
                        .setTitle(dialogTitle)
                        .create();
                return dialog;
        }
    }

    /**
     * Adds nothing beyond the base class's own dismiss handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /** This method returns the elements stored in shared preference
     * @param dataType type of element required
     * @param pref name of element to be searched in shared preference
     * @return elements stored in shared preference*/
    protected Object getSharedPrefValue(String pref, FragmentHelper.dataTypes dataType)
    {
        // Needs an attached activity; reads the same viperhome_credentials file that the terms
        // dialog writes.
        SharedPreferences prefs = getActivity().getSharedPreferences("viperhome_credentials",
                Context.MODE_PRIVATE);
        Object value;
        // Missing keys give the defaults: an empty string, false or -1, so a stored int of -1
        // looks the same as an absent one. The caller must cast the Object to the type that
        // matches dataType, and a key stored under a different type makes the SharedPreferences
        // getter throw ClassCastException.
        switch (dataType)
        {
            case StringValue:
                value = prefs.getString(pref, "");
                break;
            case booleanValue:
                value = prefs.getBoolean(pref, false);
                break;
            case intValue:
                value = prefs.getInt(pref, -1);
                break;
            // Any other data type falls back to reading a string.
            default:
                value = prefs.getString(pref, "");
                break;
        }
        return value;
    }

    /**
     * Listener for the OK button of the general dialog only; it is empty because that button does
     * nothing except close the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
    /**
     * Whatever the name suggests, the pattern is fixed as yyyy-MM-dd and ignores device settings;
     * Locale.US keeps the digits ASCII whatever the user's language.
     */
    private SimpleDateFormat getDeviceDateFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat;
    }

}
