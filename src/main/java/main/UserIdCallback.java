/*
 * Handles the response of a user lookup. It takes a user id from the top-level user_id, then
 * email, then the nested data object's user_id or id. It stores the id and marks the profile
 * complete only if the id passes a format check.
 */
package main;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.belmeren.PreferencesUtil;
import app.belmeren.ui.main.MainActivity;

import json.JsonBuilder;

public final class UserIdCallback implements Response.Listener<Object>, Response.ErrorListener {
  public final MainActivity activity;

  public UserIdCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
	public void onErrorResponse(VolleyError volleyerror) {
    NetworkResponse netresponse = volleyerror.networkResponse;
    if(netresponse != null) {
      byte[] bytes = netresponse.data;
      if(bytes != null) {
        // The decoded body is not used
        new String(bytes);
      }
    }
  }

  @Override
	public void onResponse(Object obj) {
    JsonBuilder json = (JsonBuilder)obj;

    try {
      String userid = null;
      if(json.map.containsKey("user_id")) {
        userid = json.optString("user_id", null);
      }

      if(userid == null && json.map.containsKey("email")) {
        userid = json.optString("email", null);
      }

      if(userid == null && json.map.containsKey("data")) {
        JsonBuilder data = json.optObject("data");
        if(data != null) {
          // Inside data, user_id wins over id; id is only the fallback value.
          userid = data.optString("user_id", data.optString("id", null));
        }
      }

      if(userid != null) {
        // Accept an e-mail-like value, or otherwise one with 8 to 16 digits
        boolean valid = userid.contains("@") && userid.contains(".");
        if(!valid) {
          // Non-digits are stripped first, so "12-345-678" keeps 8 digits and passes, while
          // "1234567" has 7 and is dropped.
          String digits = userid.replaceAll("[^\\d]", "");
          valid = digits.length() >= 8 && digits.length() <= 16;
        }
        if(valid) {
          // An invalid or missing id leaves both stored values unchanged.
          PreferencesUtil.setUserId(this.activity, userid);
          PreferencesUtil.setProfileCompleted(this.activity, true);
        }
      }
    }
    catch(Exception e) {}
  }
}
