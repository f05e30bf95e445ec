package com.library.directed.android.homealarm;

import android.text.TextUtils;

import com.library.directed.android.constants.ParserConstants;
import com.library.directed.android.modelclass.ArmingState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>Parsing</code> Class can be used for parsing the JSON response got from
 * server.
 * 
 */
public class Parsing {

	/**
	 * Lazy, unsynchronized singleton that holds no state of its own.
	 */
	private static Parsing parser;

	/**
	 * Instance holder for Parsing Class
	 * 
	 * @return Instance of Parsing
	 */
	public static Parsing getInstance() {
		if (parser == null) {
			parser = new Parsing();
		}
		return parser;
	}

	/**
	 * Retrieves Arming States by parsing the response
	 * 
	 * @param result JSON response from the server
	 * @return Array list if all key values are parsed properly
	 * @throws JSONException
	 */
	public ArrayList<ArmingState> getArmingStates(String result) throws JSONException {
		// Returns null for an empty response or for any response code other than 0 or 1.
		ArrayList<ArmingState> armingStateList = null;
		if (!TextUtils.isEmpty(result)) {
			JSONObject rootObject = new JSONObject(result);
			final int responseCode = rootObject.getInt(ParserConstants.RESPONSE_CODE);
			switch (responseCode) {
				case 0:
					break;
				// Code 1 carries a replacement session token, which is stored before the states
				// are read.
				case 1:
					HomeControls.sSessionToken = rootObject.getString(ParserConstants.SESSION_TOKEN);
					break;
				default:
					return armingStateList;
			}
			// Every listed key is required on each entry. A missing key throws JSONException, and
			// no partial list is returned.
			final JSONArray armingStateJSONArray = rootObject
					.getJSONArray(ParserConstants.ARMING_STATES_LIST);
			final int armingStateJSONArraySize = armingStateJSONArray.length();
			armingStateList = new ArrayList<ArmingState>();
			for (int index = 0; index < armingStateJSONArraySize; index++) {
				ArmingState armingState = new ArmingState();
				final JSONObject armingStateObject = armingStateJSONArray.getJSONObject(index);
				armingState.armingState = armingStateObject.getInt(ParserConstants.ARMING_STATE);
				armingState.customerId = armingStateObject.getInt(ParserConstants.CUSTOMER_ID);
				armingState.partition = armingStateObject.getInt(ParserConstants.PARTITION);
				armingState.partitionDescription = armingStateObject
						.getString(ParserConstants.PARTITION_NAME);
				armingState.unitDescription = armingStateObject
						.getString(ParserConstants.UNIT_DESCRIPTION);
				JSONArray validArmingStateJSONArray = armingStateObject
						.getJSONArray(ParserConstants.VALID_ARMING_STATE);
				int validArmingStateJSONArraySize = validArmingStateJSONArray.length();
				for (int index1 = 0; index1 < validArmingStateJSONArraySize; index1++) {
					armingState.validArmingStates.add(validArmingStateJSONArray.getInt(index1));
				}
				armingStateList.add(armingState);
			}
		}
		return armingStateList;
	}

	/**
	 * Retrieves the result of an arming command by parsing the response
	 * 
	 * @param result JSON response from the server
	 * @return true if the command succeeded, false if it failed, null for an
	 *         empty response
	 * @throws JSONException
	 */
	public Boolean getSendArmingCommanResponse(String result) throws JSONException {
		Boolean response = null;
		if (!TextUtils.isEmpty(result)) {
			JSONObject rootObject = new JSONObject(result);
			int responseCode = rootObject.getInt(ParserConstants.RESPONSE_CODE);
			// Follows the same code rules as getArmingStates: 1 replaces the token, and any code
			// other than 0 or 1 gives false.
			switch (responseCode) {
				case 0:
					break;
				case 1:
					HomeControls.sSessionToken = rootObject.getString(ParserConstants.SESSION_TOKEN);
					break;
				default:
					return false;
			}
			// An accepted response without a SUCCESS key counts as success.
			response = true;
			if (rootObject.has(ParserConstants.SUCCESS)) {
				response = rootObject.getBoolean(ParserConstants.SUCCESS);
			}
		}
		return response;
	}

	/**
	 * Returns the token only for response code 0. Any other code, or an empty response, gives
	 * null.
	 */
	public String getSessionToken(String result) throws JSONException {
		String sessionToken = null;
		if (!TextUtils.isEmpty(result)) {
			JSONObject rootObject = new JSONObject(result);
			final int responseCode = rootObject.getInt(ParserConstants.RESPONSE_CODE);
			if (responseCode == 0)
				sessionToken = rootObject.getString(ParserConstants.SESSION_TOKEN);
		}
		return sessionToken;
	}
}
