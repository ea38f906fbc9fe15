/*
 * Parses a JSON response's positions array into entries holding class, id and position strings.
 */
package com.handmark.tweetvision;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionInfo {
	
	public String className;
	public String id;
	public String position;
	
	static ArrayList<PositionInfo> parsePositions(String response) throws JSONException {

		ArrayList<PositionInfo> positions;

		// Returns null, not an empty list, when the response is null or positions is missing or
		// JSON null; a malformed entry throws JSONException to the caller.
		if (response == null) {
			positions = null;
		} else {
			positions = new ArrayList<PositionInfo>();

			JSONObject o = new JSONObject(response);

			if (o.isNull("positions")) {
				positions = null;
			} else {
				JSONArray array = o.getJSONArray("positions");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jp = (JSONObject) array.get(i);

					PositionInfo p = new PositionInfo();
					p.className = jp.getString("class");
					p.id = jp.getString("id");
					p.position = jp.getString("position");

					positions.add(p);
				}
			}
		}

		return positions;
		
	}
}
