/*
 * Builds the headers for a request that needs user authorization. It always asks for JSON and adds
 * an Authorization header from the provider-specific value, or failing that from the stored JWT.
 */
package main;

import http.BaseRequest;

import app.belmeren.PreferencesUtil;
import app.belmeren.ui.main.MainActivity;
import app.belmeren.utils.Prefs;

import java.util.HashMap;
import java.util.Map;

public final class AuthorizedRequest extends BaseRequest {
  public final MainActivity activity;
  public final String providerName;

  public AuthorizedRequest(MainActivity activity, String url, UserIdCallback callback, UserIdCallback errorCallback, String providerName) {
    super(url, callback, errorCallback);
    this.activity = activity;
    this.providerName = providerName;
  }

  @Override
	public final Map getHeaders() {
    HashMap headers = new HashMap();

    headers.put("Accept", "application/json");

    MainActivity activity = this.activity;

    String header = PreferencesUtil.getAuthorizationHeaderForProvider(activity, this.providerName);
    // A null or empty provider header triggers the fallback; an exception while reading the token
    // leaves the header unset.
    if(header == null || header.isEmpty()) {
      // Fall back to the stored JWT
      try {
        String jwttoken = Prefs.getJwtToken(activity);
        if(jwttoken != null && !jwttoken.isEmpty()) {
          header = "Bearer " + jwttoken;
        }
      }
      catch(Exception e) {}
    }

    // When neither source yields a value, the request carries only the Accept header.
    if(header != null && !header.isEmpty()) {
      headers.put("Authorization", header);
    }

    return headers;
  }
}
