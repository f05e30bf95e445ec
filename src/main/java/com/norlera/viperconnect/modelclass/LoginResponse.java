/*
 * Holds Response entries, a terms-read flag, and an int Response that starts at -1.
 */
package com.norlera.viperconnect.modelclass;

import java.util.ArrayList;

public class LoginResponse {

    public ArrayList<Response> response = new ArrayList<>();
    public boolean UserReadTermsAndConditions;
    public int Response = -1;

}
