/*
 * Builds a JSON string from optional base JSON text followed by key/value string pairs, returning
 * null when the pairs don't line up.
 */
package com.sybenex.motivationalthoughts.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	public String convertStringToJSON(String... args) throws JSONException {
		// Only odd counts pass: ("", "a", "1") gives {"a":"1"}, while zero or even counts return
		// null.
		if((args.length-1) % 2 == 0) {
		    JSONObject jsonObj;
		    if(args[0].isEmpty()) {
		        jsonObj = new JSONObject();
		    } else {
		        jsonObj = new JSONObject(args[0]);
		    }

			for (int i = 1; i < args.length; i += 2) {
				jsonObj.put(args[i], args[i + 1]);
			}
			return jsonObj.toString();
		} else {
			return null;
		}
	}
}
