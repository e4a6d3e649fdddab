/*
 * Shows the cart of the student stored in the local SchoolParent database and takes it through
 * payment with one of two gateway libraries. onCreate reads the school, student and contact
 * fields, asks the server for the cart and wires the pay button. The cart reply fills four
 * parallel string lists and a running total, and every later payment request reuses them. On a pay
 * click, gateway type "1" runs requestPaymentDetails, PaymentResponseHandler and
 * launchAtomPayment, and its result returns through onActivityResult. Type "9" runs
 * sendEasebuzzTransaction and requestEasebuzzPayment, and its result returns through the launcher
 * registered in onCreate. Both paths end in confirmPayment.
 */
package com.pridevio.gyroscopeinternational.Products;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.atom.atompaynetzsdk.PayActivity;
import com.easebuzz.payment.kit.PWECouponsActivity;
import com.pridevio.gyroscopeinternational.BaseActivity;
import com.pridevio.gyroscopeinternational.R;

import api.ApiEndpoints;
import api.ApiCall;
import callbacks.ApiStringCallback;
import cart.CartAdapter;
import cart.CartItem;
import cart.CartProductListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint check on cursor.getColumnIndex results that may be -1, which the getString
 * calls in onCreate pass straight through.
 */
@SuppressLint({"Range"})
public class CartActivity extends BaseActivity implements CartProductListener {
    // Filled in onCreate from the app's data directory; being static, it is shared by every
    // instance of this activity.
    private static String databaseDirectory = "";
    // Used as the database file name under databaseDirectory, and it matches the table that the
    // onCreate query reads.
    private static String databaseTableName = "SchoolParent";
    CartAdapter cartAdapter;
    // This and studentId come from the first SchoolParent row in onCreate and go into every cart,
    // clear and payment request; both stay null if that read fails.
    String schoolId;
    String studentId;
    String databasePath;
    String userEmail;
    String studentName;
    String muteStatus;
    String userLogin;
    // Set from the initiate-payment reply, by sendEasebuzzTransaction or PaymentResponseHandler,
    // and sent back in the confirmation payload.
    String transactionId;
    // Assigned only when the pay button is clicked; launchAtomPayment and PaymentResponseHandler
    // read it, so they rely on that click having happened first.
    SharedPreferences gatewayPreferences;
    CartProductListener cartListener;
    // Registered in onCreate; the Easebuzz checkout screen is started through it, and its result
    // arrives in the callback given there.
    private ActivityResultLauncher<Intent> paymentLauncher;
    RecyclerView cartRecycler;
    TextView totalAmountView;
    TextView totalLabelView;
    Button payButton;
    SQLiteDatabase database;
    // Scratch holder, replaced for each product while loadCartProducts parses the cart.
    CartItem currentItem;
    ArrayList<CartItem> cartItems = new ArrayList<>();
    private ArrayList<CartItem> cartItemList = new ArrayList<>();
    // This list and the next three run parallel to cartItemList: index i of each holds a field of
    // the same cart product, in server order. They are joined into comma-separated strings for the
    // payment requests.
    ArrayList<String> productIds = new ArrayList<>();
    ArrayList<String> attributeIds = new ArrayList<>();
    ArrayList<String> productAmounts = new ArrayList<>();
    ArrayList<String> productQuantities = new ArrayList<>();
    // Sum of the whole-number amounts of all cart products; shown in totalAmountView and sent as
    // the amount of every payment request.
    int totalAmount = 0;
    // Set by PaymentResponseHandler on the Atom path only; the Easebuzz confirmation takes its
    // mer_txn from the checkout reply instead.
    String merchantTxnId = "";
    // The gateway_type read at the latest pay click, and empty before that; the Easebuzz result
    // callback acts only when it is "9".
    private String gatewayType = "";

    // Posts a cart-clearing request and, on a "success" status, finishes this screen and opens the
    // one chosen by actionGroup. "2" reopens CartActivity so the cart reloads from the server, as
    // removeProduct needs. "1" opens CategoriesPage, as the clear-cart menu and a confirmed
    // payment need. Any other actionGroup, a non-success status or an unparsable body leaves the
    // screen as it is.
    private void clearCart(JSONObject requestPayload, String endpoint, String actionGroup) {
        new ApiCall(this, requestPayload, endpoint, new ApiStringCallback() {
            @Override
            public void onResult(String responseBody) {
                Intent navigationIntent;
                // A null or empty body means there is no usable reply: the user is asked to retry
                // and the screen stays open.
                if (responseBody == null || responseBody.equals("")) {
                    Toast.makeText(CartActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    Log.e("clearCartResult", responseBody);
                    // A body that is not JSON, or one without a status key, throws here, and the
                    // catch only logs it.
                    JSONObject responseJson = new JSONObject(responseBody);
                    String statusValue = responseJson.getString("status");
                    Log.d("clearCartResult_status", statusValue);
                    if (statusValue.equals("success")) {
                        if (actionGroup.equals("2")) {
                            // Finishing before starting the new activity takes this instance off
                            // the back stack, so Back does not return to the stale cart.
                            CartActivity.this.finish();
                            navigationIntent = new Intent(CartActivity.this.getApplicationContext(), CartActivity.class);
                        } else {
                            if (!actionGroup.equals("1")) {
                                return;
                            }
                            CartActivity.this.finish();
                            navigationIntent = new Intent(CartActivity.this.getApplicationContext(), CategoriesPage.class);
                        }
                        CartActivity.this.startActivity(navigationIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    // Fetches the cart and, on "success", builds one CartItem per product, appends its fields to
    // the parallel lists and adds its amount to totalAmount. With no cart_products key, a dialog
    // closes the screen. An empty cart_products array instead leaves the list blank with a total
    // of 0. The lists and the total are only added to here, never reset, and onCreate calls this
    // once per instance.
    private void loadCartProducts(JSONObject requestPayload, String endpoint) {
        new ApiCall(this, requestPayload, endpoint, new ApiStringCallback() {
            @Override
            public void onResult(String responseBody) {
                if (responseBody == null || responseBody.equals("")) {
                    Toast.makeText(CartActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject responseJson = new JSONObject(responseBody);
                    // Any status other than "success" leaves the screen empty, with no message.
                    if (responseJson.getString("status").equals("success")) {
                        if (responseJson.has("cart_products")) {
                            JSONArray cartArray = responseJson.getJSONArray("cart_products");
                            for (int index = 0; index < cartArray.length(); index++) {
                                JSONObject productJson = cartArray.getJSONObject(index);
                                CartActivity.this.currentItem = new CartItem();
                                CartActivity.this.currentItem.setId(productJson.getLong("id"));
                                CartActivity.this.currentItem.setAttribute(productJson.getString("attribute"));
                                CartActivity.this.currentItem.setProductAttributeId(productJson.getString("product_attribute_id"));
                                CartActivity.this.attributeIds.add(productJson.getString("product_attribute_id"));
                                CartActivity.this.currentItem.setProductId(productJson.getString("product_id"));
                                CartActivity.this.productIds.add(productJson.getString("product_id"));
                                CartActivity.this.currentItem.setProductName(productJson.getString("product_name"));
                                String amountValue = productJson.getString("amount");
                                CartActivity.this.productAmounts.add(amountValue);
                                CartActivity.this.currentItem.setAmount(amountValue);
                                // Amounts must be whole numbers. For "120" and "80" the total
                                // becomes 200, while a value such as "99.50" makes parseInt throw,
                                // which ends the loop and, through the catch, skips the adapter
                                // setup below.
                                CartActivity.this.totalAmount += Integer.parseInt(amountValue);
                                // The image URL is the Image_url string resource, then the
                                // product's school_id, a slash and its image file name.
                                CartActivity.this.currentItem.setImageUrl(CartActivity.this.getResources().getString(R.string.Image_url) + productJson.getString("school_id") + "/" + productJson.getString("image"));
                                CartActivity.this.currentItem.setQuantity(productJson.getString("quantity"));
                                CartActivity.this.productQuantities.add(productJson.getString("quantity"));
                                CartActivity.this.cartItemList.add(CartActivity.this.currentItem);
                            }
                            CartActivity.this.totalAmountView.setText(String.valueOf(CartActivity.this.totalAmount));
                            // The adapter gets cartListener, which onCreate sets to this activity,
                            // so it reaches removeProduct through it.
                            CartActivity.this.cartAdapter = new CartAdapter(CartActivity.this, CartActivity.this.cartItemList, CartActivity.this.cartListener);
                            CartActivity.this.cartAdapter.notifyDataSetChanged();
                            LinearLayoutManager layoutManager = new LinearLayoutManager(CartActivity.this.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                            CartActivity.this.cartRecycler.setAdapter(CartActivity.this.cartAdapter);
                            CartActivity.this.cartRecycler.setLayoutManager(layoutManager);
                        } else {
                            // Reached when the reply has no cart_products key; its only button
                            // finishes the screen.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                            builder.setMessage("Your Cart is Empty");
                            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    CartActivity.this.finish();
                                }
                            });
                            builder.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    public static boolean isValidEmail(EditText emailEditText) {
        try {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
            return pattern.matcher(emailEditText.getText()).matches();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Accepts exactly ten digits: "9876543210" passes, while "+919876543210" fails both the length
    // test and the digits-only test. Null or empty input fails at the first test.
    final boolean isValidMobile(String mobileNumber) {
        return !TextUtils.isEmpty(mobileNumber) && mobileNumber.length() == 10 && TextUtils.isDigitsOnly(mobileNumber);
    }

    // Posts the Atom initiate-payment request. PaymentResponseHandler keeps the gateway values
    // passed here and uses them to launch the payment once the server replies.
    private void requestPaymentDetails(JSONObject requestPayload, String endpoint, String amount, String date, String productId, String loginId, String password, String accountNumber, String requestHashKey, String responseHashKey) {
        new ApiCall(this, requestPayload, endpoint, new PaymentResponseHandler(this, amount, date, productId, loginId, password, accountNumber, requestHashKey, responseHashKey)).execute();
    }

    // Picks the payment activity from the stored gateway settings. If atom_gateway_type is "2", it
    // uses the atompaynetzsdk PayActivity and adds the extra fields below; a missing key or any
    // other value uses the mobilepaymentsdk one. It starts with request code 1, which
    // onActivityResult checks for. If gateway_details is empty or lacks a key read here, the
    // JSONObject call throws, the catch logs it and no payment screen opens.
    final void launchAtomPayment(String amount, String date, String merchantTxnId, String mobileNumber, String emailId, String productId, String loginId, String password, String accountNumber, String requestHashKey, String responseHashKey) {
        Intent paymentIntent;
        try {
            if (new JSONObject(this.gatewayPreferences.getString("gateway_details", "")).has("atom_gateway_type")) {
                if (new JSONObject(this.gatewayPreferences.getString("gateway_details", "")).getString("atom_gateway_type").equals("2")) {
                    paymentIntent = new Intent(this, PayActivity.class);
                } else {
                    paymentIntent = new Intent(this, com.atom.mobilepaymentsdk.PayActivity.class);
                }
            } else {
                paymentIntent = new Intent(this, com.atom.mobilepaymentsdk.PayActivity.class);
            }
            // Both merchantId and prodid carry the productId argument, which the pay click takes
            // from the gateway product_id setting.
            paymentIntent.putExtra("merchantId", productId);
            paymentIntent.putExtra("txnscamt", "0");
            paymentIntent.putExtra("loginid", loginId);
            paymentIntent.putExtra("password", password);
            paymentIntent.putExtra("prodid", productId);
            paymentIntent.putExtra("txncurr", "INR");
            paymentIntent.putExtra("clientcode", "001");
            paymentIntent.putExtra("custacc", accountNumber);
            paymentIntent.putExtra("amt", amount);
            paymentIntent.putExtra("txnid", merchantTxnId);
            paymentIntent.putExtra("date", date);
            paymentIntent.putExtra("customerEmailID", emailId);
            paymentIntent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            paymentIntent.putExtra("customerMobileNo", mobileNumber);
            paymentIntent.putExtra("optionalUdf9", this.userEmail);
            paymentIntent.putExtra("optionalUdf10", this.studentName);
            paymentIntent.putExtra("discriminator", "All");
            paymentIntent.putExtra("signature_request", requestHashKey);
            paymentIntent.putExtra("signature_response", responseHashKey);
            // Re-checks the same condition as the class choice above, so these fields go only to
            // the atompaynetzsdk activity.
            if (new JSONObject(this.gatewayPreferences.getString("gateway_details", "")).has("atom_gateway_type") && new JSONObject(this.gatewayPreferences.getString("gateway_details", "")).getString("atom_gateway_type").equals("2")) {
                paymentIntent.putExtra("userId", new JSONObject(this.gatewayPreferences.getString("gateway_details", "")).getString("login"));
                paymentIntent.putExtra("isLive", true);
                paymentIntent.putExtra("custFirstName", this.studentName);
                paymentIntent.putExtra("udf1", this.userEmail);
                paymentIntent.putExtra("udf2", this.studentName);
                paymentIntent.putExtra("udf3", this.studentId);
                paymentIntent.putExtra("udf4", this.schoolId);
                paymentIntent.putExtra("udf5", this.studentName);
                // Each stored AES key, one for the request and one for the response, is sent under
                // two extra names, enc_ and salt_.
                paymentIntent.putExtra("enc_request", new JSONObject(this.gatewayPreferences.getString("gateway_details", "")).getString("request_aes_key"));
                paymentIntent.putExtra("salt_request", new JSONObject(this.gatewayPreferences.getString("gateway_details", "")).getString("request_aes_key"));
                paymentIntent.putExtra("salt_response", new JSONObject(this.gatewayPreferences.getString("gateway_details", "")).getString("response_aes_key"));
                paymentIntent.putExtra("enc_response", new JSONObject(this.gatewayPreferences.getString("gateway_details", "")).getString("response_aes_key"));
            }
            startActivityForResult(paymentIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Listener callback for one product: sends its id with the student's ids under actionGroup
    // "2", so on success this screen reopens with a fresh cart and total.
    @Override
    public void removeProduct(String id) {
        try {
            JSONObject clearRequest = new JSONObject();
            clearRequest.put("school_id", this.schoolId);
            clearRequest.put("student_id", this.studentId);
            clearRequest.put("product_id", id);
            clearCart(clearRequest, this.appConfig.getBaseUrl() + "clearCartProducts.php", "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Second step of the Easebuzz path. When status is 1, the server returns an access key in
    // data, and that key opens the PWECouponsActivity checkout through paymentLauncher. The
    // callback registered in onCreate handles what the checkout returns. Any other status shows
    // the server message, and an empty reply asks the user to retry.
    public void requestEasebuzzPayment(JSONObject requestPayload, String endpoint) {
        new ApiCall(this, requestPayload, endpoint, new ApiStringCallback() {
            @Override
            public void onResult(String responseBody) {
                Log.e("easebuzzjvesz", endpoint);
                Log.e("_Response", "" + responseBody);
                if (responseBody != null && !responseBody.equals("")) {
                    try {
                        JSONObject responseJson = new JSONObject(responseBody);
                        if (responseJson.getInt("status") == 1) {
                            Intent paymentIntent = new Intent(CartActivity.this, PWECouponsActivity.class);
                            // Brings an existing instance forward instead of stacking a new one.
                            paymentIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            paymentIntent.putExtra("access_key", responseJson.getString("data"));
                            paymentIntent.putExtra("pay_mode", "production");
                            CartActivity.this.paymentLauncher.launch(paymentIntent);
                            // The loader is dismissed only on this branch, after the checkout has
                            // been launched.
                            CartActivity.this.progressLoader.dismiss();
                        } else {
                            Toast.makeText(CartActivity.this, "" + responseJson.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CartActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    // First step of the Easebuzz path: posts the initiate-payment request. On status 1 it stores
    // transaction_id and builds a payment request from the reply's mer_txn, phone and email, plus
    // the gateway login and password and the cart amount. requestEasebuzzPayment then posts that
    // request.
    public void sendEasebuzzTransaction(JSONObject requestPayload, String endpoint, String amount, String date, String productId, String loginId, String password) {
        new ApiCall(this, requestPayload, endpoint, new ApiStringCallback() {
            @Override
            public void onResult(String responseBody) {
                Log.e("Transaction_Sending", requestPayload.toString() + endpoint);
                Log.e("Transaction_Response", "" + responseBody);
                if (responseBody != null && !responseBody.equals("")) {
                    try {
                        JSONObject responseJson = new JSONObject(responseBody);
                        if (responseJson.getInt("status") == 1) {
                            // Stored on the activity so the checkout callback in onCreate can send
                            // it back with the confirmation.
                            CartActivity.this.transactionId = responseJson.getString("transaction_id");
                            String merTxn = responseJson.getString("mer_txn");
                            String residencePhone = responseJson.getString("residence_phone");
                            String parentEmail = responseJson.getString("parent_email");
                            if (TextUtils.isEmpty(parentEmail)) {
                                parentEmail = CartActivity.this.studentName.replace(" ", "") + "@gmail.com";
                            }
                            JSONObject transactionRequest = new JSONObject();
                            transactionRequest.put("login", loginId);
                            transactionRequest.put("password", password);
                            transactionRequest.put("mer_txn", merTxn);
                            transactionRequest.put("amt", amount);
                            transactionRequest.put("residence_phone", residencePhone);
                            transactionRequest.put("parent_email", parentEmail);
                            transactionRequest.put("school_id", CartActivity.this.schoolId);
                            transactionRequest.put("student_id", CartActivity.this.studentId);
                            transactionRequest.put("student_name", CartActivity.this.studentName);
                            CartActivity.this.requestEasebuzzPayment(transactionRequest, CartActivity.this.appConfig.getBaseUrl() + "easebuzz-payment-request.php");
                        } else {
                            Toast.makeText(CartActivity.this, "" + responseJson.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CartActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    // Last step of both payment paths: posts the gateway's outcome. Status 1 clears every stored
    // gateway setting, then clears the server cart with actionGroup "1", which leads to
    // CategoriesPage. Any other status restarts this screen, and the new instance fetches the cart
    // again and rebuilds its lists and total. An empty reply does nothing.
    public void confirmPayment(JSONObject payload, String endpoint) {
        new ApiCall(this, payload, endpoint, new ApiStringCallback() {
            @Override
            public void onResult(String responseBody) {
                Log.e("res", String.valueOf(payload) + endpoint + responseBody);
                if (responseBody != null && !responseBody.equals("")) {
                    try {
                        JSONObject responseJson = new JSONObject(responseBody);
                        if (responseJson.getInt("status") == 1) {
                            Toast.makeText(CartActivity.this, "Payment made successfully", Toast.LENGTH_SHORT).show();
                            // apply updates the in-memory preferences at once and writes them to
                            // disk in the background. With gateway_details gone, a later pay click
                            // reads an empty string, fails to parse it and sends nothing.
                            CartActivity.this.gatewayPreferences.edit().clear().apply();
                            try {
                                JSONObject clearRequest = new JSONObject();
                                clearRequest.put("school_id", CartActivity.this.schoolId);
                                clearRequest.put("student_id", CartActivity.this.studentId);
                                String clearUrl = CartActivity.this.appConfig.getBaseUrl() + "clearCartProducts.php";
                                CartActivity.this.clearCart(clearRequest, clearUrl, "1");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Relaunching the same intent and finishing reloads the cart with no
                            // visible transition.
                            CartActivity.this.startActivity(CartActivity.this.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            CartActivity.this.finish();
                            Toast.makeText(CartActivity.this, "Payment Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    // Handles the Atom payment screen's result, under request code 1. The gateway returns its
    // fields as two string arrays paired by index, and each pair is copied into the confirmation
    // payload before the cart and transaction fields are added. Because put replaces existing
    // keys, a gateway key of the same name, such as amount, is overwritten by the cart value. If
    // the data intent or either array is missing, no confirmation is sent.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String fcode = "";
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            data.getStringExtra("status");
            String[] responseKeys = data.getStringArrayExtra("responseKeyArray");
            String[] responseValues = data.getStringArrayExtra("responseValueArray");
            if (responseKeys != null && responseValues != null) {
                JSONObject responseData = new JSONObject();
                for (int index = 0; index < responseKeys.length; index++) {
                    if (responseKeys[index].equals("f_code")) {
                        fcode = responseValues[index];
                    }
                    try {
                        responseData.put(responseKeys[index], responseValues[index]);
                        Log.e("dtaaar", responseKeys[index] + " resValue : " + responseValues[index] + "kkkkk   " + fcode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    responseData.put("school_id", this.schoolId);
                    responseData.put("student_id", this.studentId);
                    responseData.put("transaction_id", this.transactionId);
                    responseData.put("amount", "" + this.totalAmount);
                    responseData.put("mer_txn", this.merchantTxnId);
                    responseData.put("payment_through", "2");
                    // The joins turn ["2", "1"] into "2, 1". product_id and amounts also drop the
                    // spaces to give "2,1", while quantity and attribute_id keep them.
                    responseData.put("quantity", this.productQuantities.toString().replace("[", "").replace("]", ""));
                    responseData.put("attribute_id", this.attributeIds.toString().replace("[", "").replace("]", ""));
                    responseData.put("product_id", this.productIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    responseData.put("amounts", this.productAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    confirmPayment(responseData, appConfig.getBaseUrl() + ApiEndpoints.PaymentEndpoints.CONFIRM_PAYMENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is dereferenced without a check, so the activity's theme has to
        // supply an action bar.
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("CART");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.cartRecycler = findViewById(R.id.cart_recycle);
        this.totalAmountView = findViewById(R.id.total_amount_tv);
        this.totalLabelView = findViewById(R.id.total_tv);
        this.payButton = findViewById(R.id.pay_now);
        this.cartListener = this;
        Cursor cursor = null;
        // Only the first SchoolParent row is read. If the table is empty, getString throws, the
        // catch logs it, and the ids and names stay null for every later request.
        try {
            databaseDirectory = getApplicationInfo().dataDir + "/databases/";
            this.databasePath = databaseDirectory + databaseTableName;
            this.database = SQLiteDatabase.openOrCreateDatabase(this.databasePath, null);
            cursor = this.database.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent", null);
            cursor.moveToFirst();
            this.userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
            this.studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            this.muteStatus = cursor.getString(cursor.getColumnIndex("mute"));
            this.userLogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            this.studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            this.schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (this.database != null) {
                this.database.close();
            }
        }
        // Runs after the database read so that the cart request carries the ids just loaded.
        try {
            JSONObject cartRequest = new JSONObject();
            cartRequest.put("school_id", this.schoolId);
            cartRequest.put("student_id", this.studentId);
            loadCartProducts(cartRequest, this.appConfig.getBaseUrl() + "getCartProducts.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be registered during onCreate, because AndroidX throws if registerForActivityResult
        // is called once the activity has started.
        this.paymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Results are taken only while gatewayType is "9". gatewayType is set by a pay
                // click and starts empty in a recreated instance, so a result arriving there is
                // dropped.
                if (result.getData() != null && CartActivity.this.gatewayType.equals("9")) {
                    String status = result.getData().getStringExtra("result");
                    String res = result.getData().getStringExtra("payment_response");
                    Log.i("resp", status + "\n\n" + res);
                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject responseJson = new JSONObject(res);
                            // Builds the confirmation from the Easebuzz reply: easepayid fills
                            // both mmp_txn and ipg_txn_id, and the gateway's status goes into
                            // f_code. Every reply key read here except cardnum is required; a
                            // missing one throws, the catch logs it, and no confirmation is sent.
                            JSONObject submitJson = new JSONObject();
                            submitJson.put("mmp_txn", responseJson.getString("easepayid"));
                            submitJson.put("amt", responseJson.getString("amount"));
                            submitJson.put("bank_txn", responseJson.getString("bank_ref_num"));
                            submitJson.put("f_code", responseJson.getString("status"));
                            submitJson.put("ipg_txn_id", responseJson.getString("easepayid"));
                            submitJson.put("merchant_id", responseJson.getString("key"));
                            if (responseJson.has("cardnum")) {
                                submitJson.put("card_number", responseJson.getString("cardnum"));
                            }
                            submitJson.put("sur_charge", "0");
                            submitJson.put("comments", responseJson.getString("error_Message"));
                            submitJson.put("school_id", CartActivity.this.schoolId);
                            submitJson.put("student_id", CartActivity.this.studentId);
                            submitJson.put("discount_amounts", "");
                            submitJson.put("transaction_id", CartActivity.this.transactionId);
                            submitJson.put("mer_txn", responseJson.getString("txnid"));
                            submitJson.put("payment_through", "2");
                            // amount is the cart total, while amt above carries the amount the
                            // gateway reported.
                            submitJson.put("amount", CartActivity.this.totalAmount + "");
                            submitJson.put("quantity", CartActivity.this.productQuantities.toString().replace("[", "").replace("]", ""));
                            submitJson.put("attribute_id", CartActivity.this.attributeIds.toString().replace("[", "").replace("]", ""));
                            submitJson.put("product_id", CartActivity.this.productIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                            submitJson.put("amounts", CartActivity.this.productAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                            CartActivity.this.confirmPayment(submitJson, CartActivity.this.appConfig.getBaseUrl() + ApiEndpoints.PaymentEndpoints.CONFIRM_PAYMENT);
                            // Shown as soon as the confirmation request is queued, before the
                            // server replies, and only when Easebuzz reports a success.
                            if (responseJson.getString("status").equals("success")) {
                                Toast.makeText(CartActivity.this, "Transaction Successful! ", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Each click reloads the gateway settings and sends a new initiate-payment request. An
        // empty or unparsable gateway_details, or a missing key in it, throws JSONException, and
        // the click then does nothing visible.
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CartActivity.this.gatewayPreferences = CartActivity.this.getSharedPreferences("gateway_details", MODE_PRIVATE);
                try {
                    JSONObject gatewayDetails = new JSONObject(CartActivity.this.gatewayPreferences.getString("gateway_details", ""));
                    CartActivity.this.gatewayType = gatewayDetails.getString("gateway_type");
                    Date date = new Date();
                    // "HH" is the 24-hour clock, so 14:05 and 02:05 format apart.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    String currentDateTime = sdf.format(date);
                    // Formats the same instant as 14 digits, year first; appended to userEmail, it
                    // forms the request's mer_txn.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
                    String txnTimestamp = sdf1.format(date);
                    // "1" goes through the Atom gateway, "9" through Easebuzz
                    if (CartActivity.this.gatewayType.equals("1")) {
                        JSONObject requestData = new JSONObject();
                        requestData.put("clientcode", gatewayDetails.getString("client_code"));
                        requestData.put("date", currentDateTime);
                        requestData.put("surcharge", "NO");
                        requestData.put("CardNumber", "");
                        requestData.put("prod", gatewayDetails.getString("product_id"));
                        requestData.put("mmp_txn", "");
                        requestData.put("signature", "");
                        requestData.put("udf5", "");
                        requestData.put("amt", CartActivity.this.totalAmount + "");
                        requestData.put("udf6", "");
                        requestData.put("udf3", "");
                        requestData.put("merchant_id", gatewayDetails.getString("login"));
                        requestData.put("udf4", "");
                        requestData.put("udf1", "");
                        requestData.put("udf2", "");
                        requestData.put("auth_code", "");
                        requestData.put("discriminator", "All");
                        requestData.put("mer_txn", CartActivity.this.userEmail + txnTimestamp);
                        // Stays 0 if the package lookup fails; sent as app_version.
                        int versionCode = 0;
                        try {
                            versionCode = CartActivity.this.getApplicationContext().getPackageManager().getPackageInfo(CartActivity.this.getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        requestData.put("app_version", String.valueOf(versionCode));
                        requestData.put("gateway_type", CartActivity.this.gatewayType);
                        requestData.put("payment_through", "2");
                        requestData.put("bank_txn", "");
                        requestData.put("udf9", "");
                        requestData.put("ipg_txn_id", "");
                        requestData.put("bank_name", "");
                        requestData.put("desc", "");
                        requestData.put("f_code", "");
                        requestData.put("school_id", CartActivity.this.schoolId);
                        requestData.put("student_id", CartActivity.this.studentId);
                        requestData.put("quantity", CartActivity.this.productQuantities.toString().replace("[", "").replace("]", ""));
                        // Joined without removing spaces, so two amounts go out as "120, 80".
                        requestData.put("amounts", CartActivity.this.productAmounts.toString().replace("[", "").replace("]", ""));
                        requestData.put("product_id", CartActivity.this.productIds.toString().replace("[", "").replace("]", ""));
                        requestData.put("attribute_id", CartActivity.this.attributeIds.toString().replace("[", "").replace("]", ""));
                        // The account number and both hash keys go on to PaymentResponseHandler
                        // and launchAtomPayment; they are not part of this request body.
                        CartActivity.this.requestPaymentDetails(requestData, CartActivity.this.appConfig.getBaseUrl() + ApiEndpoints.PaymentEndpoints.INITIATE_PAYMENT, String.valueOf(CartActivity.this.totalAmount), currentDateTime, gatewayDetails.getString("product_id"), gatewayDetails.getString("login"), gatewayDetails.getString("password"), gatewayDetails.getString("account_number"), gatewayDetails.getString("request_hash_key"), gatewayDetails.getString("response_hash_key"));
                    } else if (CartActivity.this.gatewayType.equals("9")) {
                        // The body is the same as for type "1"; only the reply handling differs,
                        // and it takes the login and password but no hash keys or account number.
                        JSONObject requestData = new JSONObject();
                        requestData.put("clientcode", gatewayDetails.getString("client_code"));
                        requestData.put("date", currentDateTime);
                        requestData.put("surcharge", "NO");
                        requestData.put("CardNumber", "");
                        requestData.put("prod", gatewayDetails.getString("product_id"));
                        requestData.put("mmp_txn", "");
                        requestData.put("signature", "");
                        requestData.put("udf5", "");
                        requestData.put("amt", CartActivity.this.totalAmount + "");
                        requestData.put("udf6", "");
                        requestData.put("udf3", "");
                        requestData.put("merchant_id", gatewayDetails.getString("login"));
                        requestData.put("udf4", "");
                        requestData.put("udf1", "");
                        requestData.put("udf2", "");
                        requestData.put("auth_code", "");
                        requestData.put("discriminator", "All");
                        requestData.put("mer_txn", CartActivity.this.userEmail + txnTimestamp);
                        int versionCode = 0;
                        try {
                            versionCode = CartActivity.this.getApplicationContext().getPackageManager().getPackageInfo(CartActivity.this.getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        requestData.put("app_version", String.valueOf(versionCode));
                        requestData.put("gateway_type", CartActivity.this.gatewayType);
                        requestData.put("payment_through", "2");
                        requestData.put("bank_txn", "");
                        requestData.put("udf9", "");
                        requestData.put("ipg_txn_id", "");
                        requestData.put("bank_name", "");
                        requestData.put("desc", "");
                        requestData.put("f_code", "");
                        requestData.put("school_id", CartActivity.this.schoolId);
                        requestData.put("student_id", CartActivity.this.studentId);
                        requestData.put("quantity", CartActivity.this.productQuantities.toString().replace("[", "").replace("]", ""));
                        requestData.put("amounts", CartActivity.this.productAmounts.toString().replace("[", "").replace("]", ""));
                        requestData.put("product_id", CartActivity.this.productIds.toString().replace("[", "").replace("]", ""));
                        requestData.put("attribute_id", CartActivity.this.attributeIds.toString().replace("[", "").replace("]", ""));
                        CartActivity.this.sendEasebuzzTransaction(requestData, CartActivity.this.appConfig.getBaseUrl() + ApiEndpoints.PaymentEndpoints.INITIATE_PAYMENT, String.valueOf(CartActivity.this.totalAmount), currentDateTime, gatewayDetails.getString("product_id"), gatewayDetails.getString("login"), gatewayDetails.getString("password"));
                        Log.e("Payment_Request", CartActivity.this.gatewayType);
                    } else {
                        // Any other gateway_type value shows only this message and sends no
                        // request.
                        Toast.makeText(CartActivity.this, "Gateway not found", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Inflates the menu that holds the clear-cart action; returning true shows it.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clear_cart_menu, menu);
        menu.findItem(R.id.clear_cart);
        return true;
    }

    // Clear cart asks for confirmation in a dialog that neither Back nor a tap outside dismisses.
    // YES clears the whole server cart with actionGroup "1", which leads to CategoriesPage on
    // success. The up arrow acts as Back, and the superclass call runs for every item.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.clear_cart) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Do you want to Clear The Cart ??");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        JSONObject clearRequest = new JSONObject();
                        clearRequest.put("school_id", CartActivity.this.schoolId);
                        clearRequest.put("student_id", CartActivity.this.studentId);
                        String clearUrl = CartActivity.this.appConfig.getBaseUrl() + "clearCartProducts.php";
                        CartActivity.this.clearCart(clearRequest, clearUrl, "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        }
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
