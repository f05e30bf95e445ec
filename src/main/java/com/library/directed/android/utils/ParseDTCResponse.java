/*
 * Turns a DTC history reply string into a Response in one pass. ParseFrDtc reads Status first and
 * stops early on an error code; otherwise it walks dtcalerts and each alert's dtccodes, with value
 * turning every leaf field into text. No state is kept between calls. Malformed JSON, a missing
 * Status object or a non-numeric Code ends in a JSONException.
 */
package com.library.directed.android.utils;

import com.library.directed.android.dtc.modelclass.DtcAlert;
import com.library.directed.android.dtc.modelclass.DtcCode;
import com.library.directed.android.dtc.modelclass.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cDAS DTC history reply:
 * {"Status":{"Code":0,"Description":"..."},
 *  "dtcalerts":[{"type":0,"status":0,"asset_id":"..","alert_time":"yyyy-MM-dd HH:mm:ss",
 *                "update_time":"..","id":"..","dtc_count":2,
 *                "dtccodes":[{"code":"P0300","uri":"http://..","receive_time":".."}]}]}.
 * A nonzero status code, as in {"Status":{"Code":51,"Description":"SocketTimeout"}}, is also put
 * in errorResponse and no alerts are read.
 */
public class ParseDTCResponse {

	public Response ParseFrDtc(String responseString) throws JSONException {
		Response response = new Response();
		JSONObject root = new JSONObject(responseString);

		JSONObject status = root.getJSONObject("Status");
		// Code is kept as text here and read again as an int below, so the number 0 is stored as
		// "0".
		response.status.Code = status.getString("Code");
		response.status.Description = value(status, "Description");
		// getInt also accepts a numeric string such as "51"; anything else throws before any alert
		// is read.
		int code = status.getInt("Code");
		if (code != 0) {
			response.errorResponse.code = code;
			response.errorResponse.description = response.status.Description;
			return response;
		}

		// With code 0 but no dtcalerts array, the Response comes back with an empty alert list.
		JSONArray alerts = root.optJSONArray("dtcalerts");
		if (alerts != null) {
			for (int index = 0; index < alerts.length(); index++) {
				JSONObject alertObject = alerts.getJSONObject(index);
				DtcAlert alert = new DtcAlert();
				alert.type = value(alertObject, "type");
				alert.status = value(alertObject, "status");
				alert.asset_id = value(alertObject, "asset_id");
				alert.alert_time = value(alertObject, "alert_time");
				alert.update_time = value(alertObject, "update_time");
				alert.id = value(alertObject, "id");
				// dtc_count stays text (2 becomes "2") and is not checked against the number of
				// codes read.
				alert.dtc_count = value(alertObject, "dtc_count");
				// An alert without dtccodes is still added, just with no codes.
				JSONArray codes = alertObject.optJSONArray("dtccodes");
				if (codes != null) {
					for (int codeIndex = 0; codeIndex < codes.length(); codeIndex++) {
						JSONObject codeObject = codes.getJSONObject(codeIndex);
						DtcCode dtcCode = new DtcCode();
						dtcCode.code = value(codeObject, "code");
						dtcCode.uri = value(codeObject, "uri");
						dtcCode.receive_time = value(codeObject, "receive_time");
						alert.dtccodes.add(dtcCode);
					}
				}
				response.dtcalerts.dtcalerts.add(alert);
			}
		}
		return response;
	}

	/** The value as text (numbers too), or null when the key is missing or null. */
	private String value(JSONObject object, String key) throws JSONException {
		// isNull is true both for an absent key and for a JSON null, so neither case throws.
		return object.isNull(key) ? null : object.getString(key);
	}
}
