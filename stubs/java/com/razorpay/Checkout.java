/*
 * Stand-in for Razorpay's checkout SDK (not served by any registry here). Billing: it takes no
 * payment; open() answers unpaid through the activity's PaymentResultListener on the main looper
 * once open has returned, as the real checkout answers from its own screen, with an error reply
 * naming the order from the options. Only a test's own call may report a payment as
 * made.
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Checkout {
    private String keyId;
    private int image;

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void open(Activity activity, JSONObject options) throws JSONException {
        JSONObject metadata = new JSONObject();
        metadata.put("payment_id", "");
        metadata.put("order_id", options.optString("order_id"));
        JSONObject error = new JSONObject();
        error.put("code", "BAD_REQUEST_ERROR");
        error.put("description", "No payment was made: the payment service is not reachable");
        error.put("metadata", metadata);
        String reply = new JSONObject().put("error", error).toString();
        new Handler(Looper.getMainLooper()).post(() -> ((PaymentResultListener) activity).onPaymentError(0, reply));
    }
}
