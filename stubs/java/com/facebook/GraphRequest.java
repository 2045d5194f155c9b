// Plain stand-in for the Facebook SDK (sign-in is not rebuilt): a stand-in user signs in.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** Answers a Graph GET of "/{user-id}/" with the stand-in user's id and the asked fields. */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Bundle params;
    private final Callback callback;

    public GraphRequest(AccessToken token, String graphPath, Bundle params, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = graphPath;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Unlike the SDK, which sends the request over HTTP and returns a GraphRequestAsyncTask, this
     * stub builds the reply locally on the main looper and returns itself.
     */
    public GraphRequest executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    String id = path.replace("/", "");
                    if (token == null || !id.equals(token.getUserId())) {
                        json.put("error", "unknown user " + id);
                    } else {
                        json.put("id", id);
                        String fields = params == null ? null : params.getString("fields");
                        if (fields != null && fields.contains("token_for_business")) json.put("token_for_business", "tfb_" + id);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                callback.onCompleted(new GraphResponse(json));
            }
        });
        return this;
    }
}
