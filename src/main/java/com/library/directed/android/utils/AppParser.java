/*
 * Parses server JSON replies into ResponseSummary objects through a lazily created shared
 * instance; destroyAppParser drops that instance, so the next getInstance call builds a new one.
 */
package com.library.directed.android.utils;

import android.text.TextUtils;

import com.library.directed.android.modelclass.ResponseSummary;

import org.json.JSONException;
import org.json.JSONObject;

public class AppParser {
  private static AppParser appParser;

  public static AppParser getInstance() {
    if (appParser == null) {
      appParser = new AppParser();
    }
    return appParser;
  }

  public static void destroyAppParser() {
    appParser = null;
  }

  private AppParser() {

  }

  /**
   * A null or empty response returns an unfilled ResponseSummary. Otherwise Return.ResponseSummary
   * with StatusCode and ErrorMessage must exist or a JSONException is thrown. The error message is
   * also handed to ServerCommunication.
   */
  public ResponseSummary parseStandardCalampSummary(String response) throws JSONException {
    ResponseSummary responseSummaryObject = new ResponseSummary();
    if (!TextUtils.isEmpty(response)) {
      JSONObject jsonObject = new JSONObject(response);
      JSONObject returnObject = jsonObject.getJSONObject("Return");
      JSONObject objectResponse = returnObject.getJSONObject("ResponseSummary");
      responseSummaryObject.mStatusCode = objectResponse.getInt("StatusCode");
      responseSummaryObject.mErrorMessage = objectResponse.getString("ErrorMessage");
      ServerCommunication.getInstance().setErrorMessage(responseSummaryObject.mErrorMessage);
      // Results, Device, CustomData, App_Message and CommandSequenceNumber are optional; each
      // missing key just skips the fields beneath it instead of throwing.
      if (returnObject.has("Results")) {
        JSONObject objectResults = returnObject.getJSONObject("Results");
        if (objectResults.has("Device")) {
          JSONObject objectDevice = objectResults.getJSONObject("Device");
          if (objectDevice.has("CustomData")) {
            JSONObject customData = objectDevice.getJSONObject("CustomData");
            if (customData.has("App_Message")) {
              responseSummaryObject.appMessage = customData.getString("App_Message");
              AppUtils.writeLog("custom data is " + customData.getString("App_Message"));
            }
          }
          if (objectDevice.has("CommandSequenceNumber")) {
            responseSummaryObject.commandSequenceNumber = objectDevice.getString("CommandSequenceNumber");
            AppUtils.writeLog("custom data is " + objectDevice.getString("CommandSequenceNumber"));
          }
        }
      }
    }
    return responseSummaryObject;
  }

}
