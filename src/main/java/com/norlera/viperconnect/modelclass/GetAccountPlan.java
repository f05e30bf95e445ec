/*
 * Holds a plan value and a Response code that starts at -1 rather than zero.
 */
package com.norlera.viperconnect.modelclass;

public class GetAccountPlan {
    public int planValue;
    public int Response = -1;
}
