/*
 * Describes one action through string ids, names, descriptions and costs, with an attached
 * ResponseSummary.
 */
package com.library.directed.android.modelclass;

public class GetAvailableActions {

	public String id;
	public String name;
	public String description;
	public String overriddenActionName;
	public String overriddenActionDescription;
	public String configCost;
	public String responseCost;
	public ResponseSummary responseSummary;
}
