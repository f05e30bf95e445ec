/*
 * Builds a JSON request body for one Z-Wave action from a class name, an action name and a list of
 * attributes. The result has the form
 * {"ZwaveActions":[{"ClassName":…,"ActionName":…,"ActionValues":[{"ActionValue":value,"ActionKey":name},…]}]}.
 * getInstance hands out one shared instance.
 */
package com.norlera.viperconnect.viperconnectutils;

import com.norlera.viperconnect.modelclass.SmartEnergyAttributes;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZWaveActionJsonvalue {

 private static ZWaveActionJsonvalue zWaveActionJsonvalue;
	
	/**
	 * Retrieve the Singleton.
	 * 
	 * @return Singleton instance.
	 */
	public static ZWaveActionJsonvalue getInstance() {
		// The instance is created on the first call, and later calls return that same object.
		if (zWaveActionJsonvalue == null) {
			zWaveActionJsonvalue = new ZWaveActionJsonvalue();
		}
		return zWaveActionJsonvalue;
	}
	public String ZwaveJson(ArrayList<SmartEnergyAttributes> list,String actionname,String classname
			) throws JSONException, ClientProtocolException, IOException,IllegalArgumentException {
		// If anything inside the try throws, for example with a null list, the exception is
		// printed and "" is returned instead of JSON.
		String jsonValue="";
try {
		JSONObject rootObject = new JSONObject();
		JSONArray ZwaveActions = new JSONArray();
		JSONObject ZwaveActionsObject = new JSONObject();
		JSONArray ActionValueObject = new JSONArray();
		JSONObject actionKey;
		// Keeps the list order; an empty list yields "ActionValues":[].
		for (int i = 0; i < list.size(); i++) {
			actionKey = new JSONObject();
			actionKey.put("ActionValue", list.get(i).value);
			actionKey.put("ActionKey", list.get(i).name);
			
			ActionValueObject.put(actionKey);
		}

		
		ZwaveActionsObject.put("ClassName", classname);
		ZwaveActionsObject.put("ActionName", actionname);
		
		ZwaveActionsObject.put("ActionValues", ActionValueObject);
		// The ZwaveActions array always holds exactly one action object.
		ZwaveActions.put(ZwaveActionsObject);
		rootObject.put("ZwaveActions", ZwaveActions);
		jsonValue=rootObject.toString();
	} 
catch (Exception e) {
	e.printStackTrace();
}
		return jsonValue;
		
	}
}
