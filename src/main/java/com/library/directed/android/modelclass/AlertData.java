/*
 * Plain record of an alert message and date alongside login and pwd strings.
 */
package com.library.directed.android.modelclass;

public class AlertData {
    public String message;
    public String date;
    public String pwd;
    public String login;
}
