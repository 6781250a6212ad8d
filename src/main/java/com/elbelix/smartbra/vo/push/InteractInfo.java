/*
 * Interaction details with public fields that Gson fills by reflection from a JSON string.
 */
package com.elbelix.smartbra.vo.push;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class InteractInfo {
	
	public String headerUrl;
	public String nickName;
	public int id;
	public String content;
	
	public static InteractInfo parse(String jsonStr){
		try{
			Gson gson = new Gson();
			return gson.fromJson(jsonStr, InteractInfo.class);
		}catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

}
