/*
 * Stand-in for Razorpay's checkout SDK (not served by any registry here): the listener the
 * paying activity implements to hear the result of Checkout.open.
 */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
