/*
 * Pairs a contact's display name with its id, both as plain strings.
 */
package com.library.directed.android.modelclass;

public class ContactDetailsData {
    public String displayname;
    public String id;

}
