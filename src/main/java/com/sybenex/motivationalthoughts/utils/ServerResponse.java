/*
 * Checks raw server replies before they are parsed, showing a long Toast and returning false for
 * empty or placeholder bodies. Both methods reject "", "null", "{}" and "[]"; validateOutput
 * expects a non-null string, while validateJson also rejects null.
 */
package com.sybenex.motivationalthoughts.utils;

import android.content.Context;
import android.widget.Toast;

public class ServerResponse {
	private Context context;
	public ServerResponse(Context context) {
		this.context = context;
	}
	public boolean validateOutput(String output) {
		// The literal "error" is rejected here but passes validateJson.
		if(output.equals("error") | output.equals("") | output.equals("null") | output.equals("{}")) {
			showMsg("Server not responding at this moment, please try again later.");
			return false;
		} else if (output.equals("[]")) {
			showMsg("Server not responding at this moment, please try again later.");
			return false;
		} else {
			return true;
		}
	}
	public boolean validateJson(String json) {
		if(json == null) {
			showMsg("Server not responding at this moment, please try again later.");
			return false;
		} else if(json.equals("null") | json.equals("") | json.equals("{}")) {
			showMsg("Server not responding at this moment, please try again later.");
			return false;
		} else if(json.equals("[]")) {
			showMsg("Server not responding at this moment, please try again later.");
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Uses the Context given at construction, so that Context must be able to display a Toast.
	 */
	private void showMsg(String msg) { Toast.makeText(context, msg, Toast.LENGTH_LONG).show(); }
}
