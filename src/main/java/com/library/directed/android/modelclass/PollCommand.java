/*
 * Poll reply record with action, speed, heading and sequence number as strings, plus a
 * ResponseSummary.
 */
package com.library.directed.android.modelclass;

public class PollCommand {

 public String Action;
 public String FastestSpeed;
 public String Speed;
 public String Heading;
 public ResponseSummary responseSummary;
 public String  CommandSequenceNumber;
}
