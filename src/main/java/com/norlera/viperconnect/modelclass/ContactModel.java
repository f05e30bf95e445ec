/*
 * Bundles a response code and description with a contact list that starts empty.
 */
package com.norlera.viperconnect.modelclass;

import java.util.ArrayList;

public class ContactModel {

    public int responseCode;
    public String description;
    public ArrayList<ContactsArray> contactsArray = new ArrayList<>();
}
