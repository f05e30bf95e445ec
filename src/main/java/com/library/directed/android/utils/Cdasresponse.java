/*
 * Holds a numeric response code with its description text.
 */
package com.library.directed.android.utils;

public class Cdasresponse {
  public int code;
  public String description;
}
