package api;

import android.content.Context;

import org.json.JSONObject;

import app.attrs.ApiStringListener;

/**
 * The same JSON post as ApiCall, for callers that listen with an ApiStringListener.
 */
public class ApiCallWithHeaders {
    private final ApiCall call;

    public ApiCallWithHeaders(Context context, JSONObject body, String url, ApiStringListener listener) {
        call = new ApiCall(context, body, url, listener::onResult);
    }

    public void execute() {
        call.execute();
    }
}
