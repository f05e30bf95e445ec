/*
 * Public fields of an arming state response; the valid states list starts empty rather than null,
 * beside integer ids and the current state.
 */
package com.library.directed.android.modelclass;

import java.util.ArrayList;

// Arming state response
public class ArmingState {
    public String unitDescription;
    public String partitionDescription;
    public int customerId;
    public ArrayList<Integer> validArmingStates = new ArrayList<>();
    public int armingState;
    public int partition;
}
