// Stand-in for the Facebook SDK's com.facebook.GraphRequest. Only the "me" request: it answers on
// the main thread with the user of the token (id, name, email).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject user = null;
                // No token gives a null object and a response without any error, whereas the SDK's
                // response reports failures through getError.
                if (accessToken != null) {
                    try {
                        user = new JSONObject().put("id", accessToken.getUserId())
                                .put("name", accessToken.profile.getString("name", ""))
                                .put("email", accessToken.profile.getString("email", ""));
                    } catch (JSONException e) {
                        user = null;
                    }
                }
                callback.onCompleted(user, new GraphResponse(user));
            }
        });
    }
}
