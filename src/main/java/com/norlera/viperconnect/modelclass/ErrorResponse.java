/*
 * Holds an error's integer code, zero by default, and its description.
 */
package com.norlera.viperconnect.modelclass;

public class ErrorResponse {

    public int code;
    public String description;
}
