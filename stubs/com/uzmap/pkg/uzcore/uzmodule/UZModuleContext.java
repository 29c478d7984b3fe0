// Stand-in for the app engine's context of one script call: the call's JSON, read with org.json's
// meanings, and the answer that the module hands back through success().
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {
	private String answer;

	public UZModuleContext(String json) throws JSONException {
		super(json);
	}

	/**
	 * This stub keeps only the JSON and ignores status and delete, while the engine hands the
	 * answer to the script's callback.
	 */
	public void success(String json, boolean status, boolean delete) {
		answer = json;
	}

	public String getAnswer() {
		return answer;
	}
}
