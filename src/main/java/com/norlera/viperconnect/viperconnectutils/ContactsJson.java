/*
 * Builds JSON array strings from contact lists, with one object per list entry, for email
 * recipients and for SMS recipients. One lazily created instance is shared through getInstance.
 * Both builders catch any failure and return an empty string, so callers get "" on error and "[]"
 * for an empty list.
 */
package com.norlera.viperconnect.viperconnectutils;

import com.norlera.viperconnect.modelclass.EmailKeyValues;
import com.norlera.viperconnect.modelclass.ServiceProvider;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsJson {

    private static ContactsJson contactsJson;


    public static ContactsJson getInstance() {

        if (contactsJson == null) {
            contactsJson = new ContactsJson();
        }
        return contactsJson;
    }


    public String EmailJson(ArrayList<EmailKeyValues> attributes)
            throws JSONException, ClientProtocolException,
            IOException, IllegalArgumentException {

        String jsonValue = "";
        // Any exception, such as a null list, is printed, and the method returns the empty string
        // it started with rather than a partial array.
        try {
            JSONArray emailarray = new JSONArray();
            for (int i = 0; i < attributes.size(); i++) {
                JSONObject actionKey = new JSONObject();
                // The email address and name are URL-encoded before they are stored, so a name "A
                // B" becomes "A+B". The SMS builder below stores its fields without encoding.
                actionKey.put("Email", URLEncoder.encode(attributes.get(i).value));
                actionKey.put("Name", URLEncoder.encode(attributes.get(i).name));
                emailarray.put(actionKey);
            }
            jsonValue = emailarray.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonValue;
    }

    public String SMSJson(ArrayList<ServiceProvider> attributes)
            throws JSONException, ClientProtocolException,
            IOException, IllegalArgumentException {

        String jsonValue = "";
        try {
            JSONArray actionValueObject = new JSONArray();
            for (int i = 0; i < attributes.size(); i++) {
                JSONObject actionKey = new JSONObject();
                actionKey.put("Carrier",
                        attributes.get(i).carrier);
                actionKey.put("Name", attributes.get(i).name);
                actionKey.put("Phone",
                        attributes.get(i).phone);
                actionValueObject.put(actionKey);
            }
            jsonValue = actionValueObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonValue;
    }

}
