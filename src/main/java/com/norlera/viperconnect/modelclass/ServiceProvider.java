/*
 * Holds a provider's name, phone and carrier as plain strings.
 */
package com.norlera.viperconnect.modelclass;

public class ServiceProvider {

    public String name;
    public String phone;
    public  String carrier;
}
