/*
 * Handles the server's reply to the Atom initiate-payment request and passes control to
 * CartActivity.launchAtomPayment. The constructor captures the gateway values chosen at the pay
 * click. On status "1", onResult records transaction_id and mer_txn on the activity, then launches
 * payment with the phone and email from the reply. For atom_gateway_type "2" with contact data
 * missing, it first asks for them in a dialog whose OK runs through confirmPaymentDetails. Any
 * other status does nothing, and a parse failure shows a retry message.
 */
package com.pridevio.gyroscopeinternational.Products;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ApiStringCallback;

/**
 * requestPaymentDetails creates one instance per request; its fields carry the pay-click gateway
 * values through to the launch.
 */
class PaymentResponseHandler implements ApiStringCallback {
    final CartActivity cartActivity;
    final String amount;
    final String date;
    final String productId;
    final String loginId;
    final String password;
    final String accountNumber;
    final String requestHashKey;
    final String responseHashKey;

    PaymentResponseHandler(CartActivity activity, String amount, String date, String productId, String loginId, String password, String accountNumber, String requestHashKey, String responseHashKey) {
        this.cartActivity = activity;
        this.amount = amount;
        this.date = date;
        this.productId = productId;
        this.loginId = loginId;
        this.password = password;
        this.accountNumber = accountNumber;
        this.requestHashKey = requestHashKey;
        this.responseHashKey = responseHashKey;
    }

    /**
     * OK action of the contact dialog: launches payment only when both the email and the ten-digit
     * phone pass validation. Otherwise a message shows and the user has to press pay again. The
     * dialog is dismissed either way.
     */
    private void confirmPaymentDetails(EditText emailEditText, EditText phoneEditText, String amount, String date, String merchantTxnId, String productId, String loginId, String password, String accountNumber, String requestHashKey, String responseHashKey, DialogInterface dialog, int which) {
        String emailId = emailEditText.getText().toString().trim();
        String mobileNumber = phoneEditText.getText().toString().trim();
        if (CartActivity.isValidEmail(emailEditText) && this.cartActivity.isValidMobile(mobileNumber) && mobileNumber.length() == 10) {
            this.cartActivity.launchAtomPayment(amount, date, merchantTxnId, mobileNumber, emailId, productId, loginId, password, accountNumber, requestHashKey, responseHashKey);
        } else {
            Toast.makeText(this.cartActivity, "Invalid Email Address/Mobile Number", Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

    @Override
    public void onResult(String responseBody) {
        try {
            // A failed request's null body is read as an empty one, which fails to parse.
            JSONObject responseJson = new JSONObject(responseBody == null ? "" : responseBody);
            // Status is compared as the string "1"; any other value skips every branch without a
            // message.
            if (responseJson.getString("status").equals("1")) {
                this.cartActivity.transactionId = responseJson.getString("transaction_id");
                String merchantTxnId = responseJson.getString("mer_txn");
                this.cartActivity.merchantTxnId = merchantTxnId;
                String phoneNumber = responseJson.getString("residence_phone");
                String parentEmail = responseJson.getString("parent_email");
                // This fallback fills an empty email, so below the email counts as missing only
                // when the server sent the text "null", which org.json's getString returns for a
                // JSON null.
                if (TextUtils.isEmpty(parentEmail)) {
                    parentEmail = this.cartActivity.studentName.replace(" ", "") + "@gmail.com";
                }
                if (new JSONObject(this.cartActivity.gatewayPreferences.getString("gateway_details", "")).has("atom_gateway_type")) {
                    if (new JSONObject(this.cartActivity.gatewayPreferences.getString("gateway_details", "")).getString("atom_gateway_type").equals("2")) {
                        // The dialog opens only for atom_gateway_type "2"; the other branches
                        // launch with whatever phone and email the reply gave.
                        if (TextUtils.isEmpty(parentEmail) || parentEmail.equals("null") || TextUtils.isEmpty(phoneNumber) || phoneNumber.equals("null")) {
                            LinearLayout linearLayout = new LinearLayout(this.cartActivity.getApplicationContext());
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            EditText emailEditText = new EditText(this.cartActivity);
                            EditText phoneEditText = new EditText(this.cartActivity);
                            if (!TextUtils.isEmpty(parentEmail) && !parentEmail.equals("null")) {
                                emailEditText.setText(parentEmail);
                            }
                            emailEditText.setHint("Enter Your Email Id");
                            emailEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals("null")) {
                                phoneEditText.setText(phoneNumber);
                            }
                            phoneEditText.setHint("Enter Mobile Number");
                            // The numeric keypad opens for the phone field.
                            phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // The phone field comes first and the email below it; fields that had
                            // a usable value arrive pre-filled.
                            linearLayout.addView(phoneEditText);
                            linearLayout.addView(emailEditText);
                            Dialog contactDialog = new AlertDialog.Builder(this.cartActivity).setMessage("Please provide details to proceed for payment:").setView(linearLayout).setPositiveButton("OK", (di, which) -> confirmPaymentDetails(emailEditText, phoneEditText, this.amount, this.date, merchantTxnId, this.productId, this.loginId, this.password, this.accountNumber, this.requestHashKey, this.responseHashKey, di, which)).setNegativeButton("Cancel", (di, which) -> {
                                PaymentResponseHandler.dismissDialog(di, which);
                            }).create();
                            // Not cancelable, so only OK or Cancel closes it; Cancel just
                            // dismisses it and no payment starts.
                            contactDialog.setCancelable(false);
                            contactDialog.show();
                        } else {
                            this.cartActivity.launchAtomPayment(this.amount, this.date, merchantTxnId, phoneNumber, parentEmail, this.productId, this.loginId, this.password, this.accountNumber, this.requestHashKey, this.responseHashKey);
                        }
                    } else {
                        this.cartActivity.launchAtomPayment(this.amount, this.date, merchantTxnId, phoneNumber, parentEmail, this.productId, this.loginId, this.password, this.accountNumber, this.requestHashKey, this.responseHashKey);
                    }
                } else {
                    this.cartActivity.launchAtomPayment(this.amount, this.date, merchantTxnId, phoneNumber, parentEmail, this.productId, this.loginId, this.password, this.accountNumber, this.requestHashKey, this.responseHashKey);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this.cartActivity, "Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
