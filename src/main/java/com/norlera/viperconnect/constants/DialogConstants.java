/*
 * Integer IDs from 0 to 10 that name dialog kinds; each value is distinct, so they work as switch
 * cases. The web view passes GENERAL_DIALOG_WITH_OK to shodialog for its offline message.
 */
package com.norlera.viperconnect.constants;

public class DialogConstants {
	public static final int GENERAL_DIALOG_WITH_OK = 0;
	public static final int ALARM_FAIL_DIALOG = 1;
	public static final int LOGIN_DIALOG_WITH_OK = 2;
	public static final int DEMO_DIALOG_WITH_LEARNMORE_OK = 3;
	public static final int FROM_DATE_PICKER_DIALOG = 4;
	public static final int TO_DATE_PICKER_DIALOG = 5;
	public static final int DEMO_VIDEO_DIALOG_WITH_OK = 6;
	public static final int SEND_VIDEO_DIALOG_WITH_OK = 7;
	public static final int PANIC_DIALOG = 8;
	public static final int SMS_DIALOG = 9;
	public static final int PLAN_DIALOG = 10;

}
