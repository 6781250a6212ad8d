/*
 * Callback response that carries a ServerVersionInfo and is built from JSON by its static parse
 * method.
 */
package com.elbelix.smartbra.vo.update;

import com.elbelix.smartbra.vo.Callback;
import com.google.gson.Gson;

public class ServerVersionBodys extends Callback {

	public ServerVersionInfo bodys;
	
	public static ServerVersionBodys parse(String json){
		Gson gson = new Gson();
		// Unlike InteractInfo.parse, this does not catch JsonSyntaxException, so malformed JSON
		// throws out to the caller.
		return gson.fromJson(json, ServerVersionBodys.class);
	}
}
