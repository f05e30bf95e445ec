/*
 * Holds one contact's name, description, notification method number, phone, carrier, email and id.
 */
package com.norlera.viperconnect.modelclass;

public class ContactsArray {
    public String name;
    public String description;
    public int notificationmethod;
    public String phone;
    public String carrier;
    public String email;
    public String id;
}
