/*
 * Declares the custom C2D_MESSAGE permission name as a string constant.
 */
package com.library.directed.android;

/**
 * Permission class 
 *
 */
public final class Manifest {
   public static final class permission {
       public static final String C2D_MESSAGE = "com.library.directed.android.permission.C2D_MESSAGE"; 
   }
}
