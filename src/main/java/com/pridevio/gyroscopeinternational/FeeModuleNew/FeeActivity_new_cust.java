/*
 * Shows a student's fees for each academic year and takes payment through whichever gateway the
 * server names. On create it reads the school and student from the local SchoolParent table and
 * loads academic years into a spinner. Each spinner selection calls loadFeeDetails, which builds
 * FeeItem groups for FeeListAdapter. A single-fee pay tap or the total button reaches
 * onFeePayRequested, which fills feeDtsIds and feeAmounts and routes by gateway type to an order
 * or payment-request call; most routes record the mer_txn id in the mer_txns preference before the
 * checkout opens. Gateway results come back through onActivityResult, the registered result
 * launcher or the Razorpay callbacks, and each saved result goes through saveTransaction, which
 * drops the pending id and either opens the receipt or reloads this screen.
 */
package com.pridevio.gyroscopeinternational.FeeModuleNew;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.atom.mobilepaymentsdk.PayActivity;
import com.easebuzz.payment.kit.PWECouponsActivity;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import fr.arnaudguyon.xmltojsonlib.XmlToJson;
import com.pridevio.gyroscopeinternational.BaseActivity;
import com.pridevio.gyroscopeinternational.GridActivity;
import com.pridevio.gyroscopeinternational.R;
import com.pridevio.gyroscopeinternational.activities.Collections;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiCall;
import api.ApiCallWithHeaders;
import callbacks.ApiStringCallback;
import api.ApiEndpoints;
import dialogs.DialogUtils;
import app.attrs.ApiStringListener;
import app.attrs.NetworkChecker;
import fees.FeeItem;
import volleyrequests.JsonPostRequest;

/**
 * Range is suppressed so the cursor reads can pass getColumnIndex results straight to getString
 * without the lint check on a -1 index.
 */
@SuppressLint("Range")
public class FeeActivity_new_cust extends BaseActivity implements
		PaymentResultListener, FeeListAdapter.FeePayListener, FeeSubListAdapter.SubFeePayListener {
	/**
	 * Static flag that loadFeeDetails sets to 1 once a fee list is bound; this class only ever
	 * sets it to 1, never back to 0.
	 */
	public static int feesLoaded;
	ListView feesList;
	String schoolName;
	String studentRegId = "";
	LinearLayout gatewayLayout;
	SQLiteDatabase db;
	String dbPath;
	/**
	 * Amount of the current payment in rupees. The Razorpay callbacks post it as amt, and the Atom
	 * verification query uses it too; being a double, 1500 prints as 1500.0.
	 */
	double amountDue = 0;
	/**
	 * Registered in onCreate; it launches the Easebuzz coupons activity and hands that activity's
	 * result to the callback registered there.
	 */
	private ActivityResultLauncher<Intent> intentActivityResultLauncher;
	/**
	 * Fee detail ids of the payment in progress. Each onFeePayRequested replaces them, and every
	 * request and result handler joins them with commas into fee_dts_id.
	 */
	ArrayList<String> feeDtsIds = new ArrayList<>();
	/**
	 * Amounts matching feeDtsIds position by position, joined the same way into the amounts field.
	 */
	ArrayList<String> feeAmounts = new ArrayList<>();
	String studentName = "";
	String schoolId;
	String studentId;
	String gatewayType = "";
	/**
	 * mer_txn returned by requestPaymentWithPrompt; startGatewayPayment sends it as txnid, and the
	 * Razorpay branch passes it on as the order receipt.
	 */
	String orderId = "";
	/**
	 * Rows for the list adapter: one group item per groupfees key plus one per feeDetails row,
	 * rebuilt on every load.
	 */
	ArrayList<FeeItem> feeItems;
	/**
	 * Overwritten with each group's running balance while parsing, so after a load it holds only
	 * the last group's total.
	 */
	int totalBalance;
	String lastFeeId = "";
	Button payNowButton;
	Button totalPayButton;
	/**
	 * Yes or No, depending on whether the fee response carried gateway_details; copied onto every
	 * group item.
	 */
	String gatewayEnabled = "";
	int yearLoaded = 0;
	String muteFlag = "";
	String userLogin = "";
	SharedPreferences userPrefs;
	String basicAuthHeader = "";
	/**
	 * Merchant transaction ids that were started but not yet saved, mirrored to the mer_txns
	 * preference in the list's toString form, such as [A, B].
	 */
	List<String> pendingMerTxns = new ArrayList<>();
	Button accountsButton;
	/**
	 * gateway_details object from the latest fee load. It stays null when no load has returned
	 * one, and the payment paths read its login, password and product fields.
	 */
	JSONObject gatewayDetails = null;
	/**
	 * Groups the user has ticked, shared by reference with FeeListAdapter; the total button sums
	 * their pending balances.
	 */
	public ArrayList<FeeItem> selectedFeeItems = new ArrayList<>();
	ArrayList<String> academicYearIds;
	ArrayList<String> academicYearNames;
	private String selectedYearId;
	TextView totalAmountView;
	/**
	 * mer_txn of the payment in progress; saveTransaction removes it from pendingMerTxns once the
	 * server answers.
	 */
	String merTxnId = "";
	Spinner yearSpinner;
	FeeListAdapter feeAdapter;
	TextView totalAmountText;
	/**
	 * transaction_id issued by the server's payment request and echoed back in every saved gateway
	 * response.
	 */
	String transactionId = "";
	/**
	 * Sum of the selected groups' pending balances, computed by the total button and read by
	 * onFeePayRequested when position is 9999.
	 */
	int totalPayable = 0;
	int selectionCount = 0;
	/**
	 * Set in onCreate to the app's databases folder, so dbPath ends up pointing at the
	 * SchoolParent file there.
	 */
	private static String databaseDir = "";
	private static String databaseName = "SchoolParent";
	private RequestQueue requestQueue;

	/** One queue for the screen's order requests, stopped with the screen. */
	private RequestQueue requestQueue() {
		// Because the queue is created lazily, onDestroy finds null and skips stop when no order
		// request was ever made; the Razorpay and Jodo order calls share this one queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			// Stopping halts the queue's dispatchers, so order requests still queued are not sent
			// after the screen is gone.
			requestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Builds a Basic header from the key id and secret, keeps it in basicAuthHeader and hands it
	 * to createRazorpayOrder together with the rupee total.
	 */
	private void createOrderWithBasicAuth(final String keyId, String keySecret, final int totalPayable, String orderName, final String discountAmounts) {
		String auth = keyId + ":" + keySecret;
		String encodedAuth = null;
		byte[] authBytes = auth.getBytes(StandardCharsets.UTF_8);
		// NO_WRAP keeps the Base64 text on one line, since a line break inside a header value
		// would corrupt it. For example, id k and secret s give k:s, which encodes to azpz.
		encodedAuth = Base64.encodeToString(authBytes, Base64.NO_WRAP);
		basicAuthHeader = "Basic " + encodedAuth;
		createRazorpayOrder(basicAuthHeader, totalPayable, orderName, discountAmounts, keyId
		);
	}

	/**
	 * Posts a new order to the Razorpay orders API. On success it continues with
	 * submitPaymentRequest using the returned order id; on a network error it hides the loader and
	 * asks the user to try again.
	 */
	private void createRazorpayOrder(final String authHeader, final int totalPayable, final String orderName, final String
			discountAmounts, final String keyId) {
// Your logic to create the order on Razorpay
		JSONObject object = new JSONObject();
		try {
			// Razorpay takes amounts in paise, so two zeros are appended to the rupee total: 1500
			// becomes the text 150000 and then the integer 150000.
			object.put("amount", Integer.valueOf(String.valueOf(totalPayable) + "00"));
			object.put("currency", "INR");
			object.put("receipt", orderName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request is typed to JSONObject, so the listener below receives the created order
		// already parsed.
		Request<JSONObject> jsonObjectRequest = new JsonPostRequest("https://api.razorpay.com/v1/orders",
				object,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONObject jsonObject = new JSONObject(String.valueOf(response));
							// The id field is the Razorpay order id; if it is missing, the
							// exception is only logged and the flow stops here.
							String orderId = jsonObject.getString("id");
							Log.e("RazorPay_order_id", orderId);
							submitPaymentRequest(orderId, discountAmounts, totalPayable, keyId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("Error", error.toString());
				progressLoader.hide();
				Toast.makeText(FeeActivity_new_cust.this, "Please try again", Toast.LENGTH_SHORT).show();
			}
		}) {
			// Headers are supplied per request, so the Authorization value built in
			// createOrderWithBasicAuth travels with this call only.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap();
				headers.put("Authorization", authHeader);
				headers.put("Content-Type", "application/json");
				return headers;
			}
		};
		// Caching is off so a repeated order post is never answered from Volley's cache.
		jsonObjectRequest.setShouldCache(false);
		requestQueue().add(jsonObjectRequest);
	}


	/**
	 * Fetches the school's academic years, fills the spinner and installs the listener that loads
	 * fees for each chosen year.
	 */
	private void loadAcademicYears(JSONObject a, String url) {
		ApiCallWithHeaders apicall = new ApiCallWithHeaders(FeeActivity_new_cust.this, a, url,
				new ApiStringListener() {
					@Override
					public void onResult(String yearsResponse) {
						// An empty or null reply only shows Please Retry and leaves the spinner as
						// it was.
						if (yearsResponse != null && !yearsResponse.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(yearsResponse);
								String status = jsonObject.getString("status");
								// Any status other than success is shown as a toast carrying the
								// status text.
								if (status.equals("success")) {
									JSONArray years = jsonObject.getJSONArray("academicYears");

									// Clearing first keeps a repeated call from adding the years
									// to the spinner twice.
									academicYearIds.clear();
									academicYearNames.clear();

									// Show at most the last three academic years
									for (int i = Math.max(0, years.length() - 3); i < years.length(); i++) {
										// With five years returned, i starts at 2, so the entries
										// at indexes 2, 3 and 4 are kept; with two years, it
										// starts at 0 and both are kept.
										JSONObject year = years.getJSONObject(i);
										academicYearIds.add(year.getString("id"));
										academicYearNames.add(year.getString("academic_year"));
									}
									ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(
											FeeActivity_new_cust.this, android.R.layout.simple_dropdown_item_1line,
											academicYearNames);
									yearSpinner.setAdapter(yearAdapter);
									// Index 0 is the fallback when the global academic year is not
									// among the loaded ones; the loop below moves the selection to
									// a matching entry when there is one.
									yearSpinner.setSelection(0);
									for (int i = 0; i < academicYearIds.size(); i++) {
										if (GridActivity.academicYearId.equals(academicYearIds.get(i))) {
											yearSpinner.setSelection(i);
										}
									}
									// The listener is set after the selection, and a spinner
									// reports its selection to a listener once it is laid out.
									// onCreate starts no fee load of its own, so this listener
									// drives the first fee load as well as later ones.
									yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
											// loadFeeDetails reads the chosen id after every load,
											// so it is stored before the request goes out.
											selectedYearId = academicYearIds.get(i);
											Log.e("selectionyy", selectedYearId.toString());
											if (new NetworkChecker(FeeActivity_new_cust.this).isConnected()) {
												try {
													JSONObject object = new JSONObject();
													object.put("school_id", schoolId);
													object.put("student_id", studentId);
													object.put("academic_year", academicYearIds.get(i));
													// Each selection sends a fresh request for that year
													// to the group fee endpoint.
													loadFeeDetails(object, appConfig.getBaseUrl() + "get-updated-group-fee-details.php");
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												// Without a connection the current list stays as it
												// is and only a toast is shown.
												Toast.makeText(FeeActivity_new_cust.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onNothingSelected(AdapterView<?> adapterView) {

										}
									});
								} else {
									Toast.makeText(FeeActivity_new_cust.this, "" + status, Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(FeeActivity_new_cust.this, "Please Retry", Toast.LENGTH_SHORT).show();
						}
					}
				});
		apicall.execute();
	}

	/**
	 * Loads the fees for one year and rebuilds feeItems, the gateway state and the list adapter
	 * from the reply.
	 */
	private void loadFeeDetails(JSONObject object, String url) {
		ApiCall apiCall = new ApiCall(FeeActivity_new_cust.this, object, url,
				new ApiStringCallback() {
					@Override
					public void onResult(String fees) {
						if (fees != null && !fees.equals("")) {
							Log.e("fee_details", fees);
							try {
								JSONObject jsonObject = new JSONObject(fees);
								String status = jsonObject.getString("status");
								if (status.equals("success")) {
									// Resetting the due amount, the selection and the total label
									// keeps amounts from the previously shown year out of the new
									// list.
									amountDue = 0;
										selectedFeeItems.clear();
										totalAmountText.setText("Total : ");
									int pendingDue = 0;
									JSONObject feeObjects = new JSONObject();
									// Throws when the response has no "groupfees" key
									jsonObject.get("groupfees");
									// An empty groupfees arrives as the text [], which cannot be
									// read as an object, so the empty default is kept; feeDetails
									// below is handled the same way.
									if (!jsonObject.getString("groupfees").equals("[]")) {
										feeObjects = jsonObject.getJSONObject("groupfees");
									}
									JSONArray feeArray = new JSONArray();
									if (!jsonObject.getString("feeDetails").equals("[]")) {
										feeArray = jsonObject.getJSONArray("feeDetails");
									}

									// gateway_details is the boolean false when no gateway is set
									// up. Any object value enables the gateway layout and sets
									// gatewayType from its gateway_type.
									if (jsonObject.get("gateway_details").equals(false)) {
										gatewayEnabled = "No";
										gatewayLayout.setVisibility(View.GONE);
									} else {
										gatewayEnabled = "Yes";
										gatewayDetails = jsonObject.getJSONObject("gateway_details");
										gatewayType = gatewayDetails.getString("gateway_type");
										gatewayLayout.setVisibility(View.VISIBLE);
									}
									// Every list is cleared before parsing, so a reload replaces
									// the rows instead of appending to them.
									feeItems.clear();
									feeDtsIds.clear();
									feeAmounts.clear();
									totalBalance = 0;
									// When both sources are empty, the list is hidden with a
									// toast; the adapter is still rebuilt below with no rows.
									if (feeObjects.length() == 0 && feeArray.length() == 0) {
										feesList.setVisibility(View.GONE);
										Toast.makeText(FeeActivity_new_cust.this, "No Data Found!",
												Toast.LENGTH_SHORT).show();
									} else {
										feesList.setVisibility(View.VISIBLE);
										// Each groupfees key is a group title that maps to an
										// array of fee rows, and those rows become the group's
										// sub-items.
										for (Iterator<String> iter = feeObjects.keys(); iter.hasNext(); ) {
											String key = iter.next();
											FeeItem itm = new FeeItem();
											itm.setGatewayEnabled(gatewayEnabled);
											itm.setTitle(key);
											JSONArray array2 = feeObjects.getJSONArray(key);
											ArrayList<FeeItem> feeItemsData = new ArrayList();
											ArrayList<String> fdIds = new ArrayList<String>();
											ArrayList<String> fdAmounts = new ArrayList<String>();
											fdIds.clear();
											fdAmounts.clear();

											// The group is marked hide only when it has at least
											// one row.
											if (array2.length() != 0) {
												itm.setGroupVisibility("hide");
											}
											int totalData = 0, amountPaid = 0;
											int pendingData = 0;
											// Example: rows with balances 500 and 0 and total fees
											// 800 and 300 give totalData 500, amountPaid 1100, one
											// id in fdIds and payment status 2.
											for (int j = 0; j < array2.length(); j++) {
												JSONObject jsonObject1 = array2.getJSONObject(j);
												FeeItem itm1 = new FeeItem();
												itm1.setFeeDtsId(jsonObject1.getString("fee_dts_id"));
												itm1.setTitle(jsonObject1.getString("fee_head") + ": " + jsonObject1.getString("term_name"));
												itm1.setTermDate(jsonObject1.getString("term_date"));
												itm1.setTotalFee(jsonObject1.getString("total_fee"));
												itm1.setBalance(jsonObject1.getString("balance"));
												itm1.setPaidAmount(jsonObject1.getString("paid_amount"));
												// getInt throws on a non-numeric balance, which
												// abandons the whole load in the catch below.
												totalData += jsonObject1.getInt("balance");
												pendingData += jsonObject1.getInt("balance");
												amountPaid += jsonObject1.getInt("total_fee");
												itm1.setActualFee(jsonObject1.getString("total_fee"));
												itm1.setItemVisibility("hide");
												jsonObject1.getInt("balance");
												String pendigText = jsonObject1.getString("balance");
												// Only rows whose balance text is not 0 go into the
												// group's payable ids and amounts.
												if (!pendigText.equals("0")) {
													fdIds.add(jsonObject1.getString("fee_dts_id"));
													fdAmounts.add(jsonObject1.getString("balance"));
												}

												totalBalance = totalData;
												feeItemsData.add(itm1);
											}
											// Status 1 marks a fully paid group; 2 marks a group
											// with something still due.
											if (totalData == 0) {
												itm.setPaymentStatus("1");
											} else {
												itm.setPaymentStatus("2");
											}
											// pendingDue adds up the balances of all groups and
											// later decides whether the year spinner is locked.
											pendingDue += pendingData;
											itm.setSelected("no");
											// Lists are flattened to comma text: the list [12, 15]
											// prints as [12, 15] and becomes 12,15. Any space or
											// bracket inside a value is removed as well.
											itm.setFeeDtsIds(fdIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
											itm.setBalances(fdAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
											itm.setTotalBalance(String.valueOf(totalData));
											itm.setPendingBalance(String.valueOf(pendingData));
											itm.setTotalFee(String.valueOf(amountPaid));
											itm.setTag(null);
											itm.setSubItems(feeItemsData);
											feeItems.add(itm);
										}

										// Each feeDetails row becomes its own group holding
										// exactly one sub-item; the group is titled by fee_head
										// and the sub-item by term_name.
										if (feeArray.length() > 0) {
											for (int i = 0; i < feeArray.length(); i++) {
												FeeItem itm = new FeeItem();
												itm.setGatewayEnabled(gatewayEnabled);
												itm.setTitle(feeArray.getJSONObject(i).getString("fee_head"));
												ArrayList<FeeItem> feeItemsData = new ArrayList();
												ArrayList<String> fdIds = new ArrayList<String>();
												ArrayList<String> fdAmounts = new ArrayList<String>();
												fdIds.clear();
												fdAmounts.clear();

												if (feeArray.length() != 0) {
													itm.setGroupVisibility("hide");
												}
												int totalData = 0, amountPaid = 0;
												int pendingData = 0;
												JSONObject jsonObject1 = feeArray.getJSONObject(i);
												FeeItem itm1 = new FeeItem();
												itm1.setFeeDtsId(jsonObject1.getString("fee_dts_id"));
												itm1.setTitle(jsonObject1.getString("term_name"));
												itm1.setTermDate(jsonObject1.getString("term_date"));
												itm1.setTotalFee(jsonObject1.getString("total_fee"));
												itm1.setBalance(jsonObject1.getString("balance"));
												itm1.setPaidAmount(jsonObject1.getString("paid_amount"));
												totalData += jsonObject1.getInt("balance");
												pendingData += jsonObject1.getInt("balance");
												amountPaid += jsonObject1.getInt("total_fee");
												itm1.setActualFee(jsonObject1.getString("total_fee"));
												itm1.setItemVisibility("hide");
												jsonObject1.getInt("balance");
												String pendigText = jsonObject1.getString("balance");
												if (!pendigText.equals("0")) {
													fdIds.add(jsonObject1.getString("fee_dts_id"));
													fdAmounts.add(jsonObject1.getString("balance"));
												}

												totalBalance = totalData;
												feeItemsData.add(itm1);
												if (totalData == 0) {
													itm.setPaymentStatus("1");
												} else {
													itm.setPaymentStatus("2");
												}
												pendingDue += pendingData;
												itm.setSelected("no");
												itm.setFeeDtsIds(fdIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
												itm.setBalances(fdAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
												itm.setTotalBalance(String.valueOf(totalData));
												itm.setPendingBalance(String.valueOf(pendingData));
												itm.setTotalFee(String.valueOf(amountPaid));
												itm.setTag(null);
												itm.setSubItems(feeItemsData);
												feeItems.add(itm);
											}
										}
									}
									if (yearLoaded == 0) {
										yearLoaded = 1;
									}
									yearLoaded = 1;


									// Only when the selected year id is 8: a positive pendingDue
									// disables the spinner so the year cannot be changed, and with
									// nothing due the spinner is moved back to the global academic
									// year.
									if (selectedYearId.equals("8")) {
										Log.e("pendingBalance", String.valueOf(pendingDue) + feeAmounts.toString());
										if (pendingDue > 0) {
											yearSpinner.setFocusable(false);
											yearSpinner.setEnabled(false);
										} else {
											for (int i = 0; i < academicYearIds.size(); i++) {
												if (GridActivity.academicYearId.equals(academicYearIds.get(i))) {
													yearSpinner.setSelection(i);
												}
											}
										}
									}


									// A new adapter is built on every load. It shares
									// selectedFeeItems and the total label, so ticking rows
									// updates the total shown.
									feeAdapter =
											new FeeListAdapter(FeeActivity_new_cust.this, feeItems, selectedFeeItems, totalAmountText);
									feeAdapter.setPayListener(FeeActivity_new_cust.this);
									feesList.setAdapter(feeAdapter);
									feesLoaded=1;

								} else {
									Toast.makeText(FeeActivity_new_cust.this, "Failed", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(FeeActivity_new_cust.this, "Please Retry", Toast.LENGTH_SHORT).show();
						}

					}
				});
		apiCall.execute();
	}

	/**
	 * Asks the server for a payment link and opens its payment_links.web address through an
	 * ACTION_VIEW intent.
	 */
	private void requestPaymentLink(JSONObject object, String url) {
		ApiCall apiCall = new ApiCall(FeeActivity_new_cust.this, object, url, new ApiStringCallback() {
			@Override
			public void onResult(String paymentLink) {
				Log.e("orderId_Sending", object.toString() + url);
				Log.e("orderId_Response", paymentLink);
				// An empty reply shows a retry toast; a reply without payment_links throws, and
				// the exception is only logged.
				if (!paymentLink.equals("")) {
					try {
						JSONObject object = new JSONObject(paymentLink);
						JSONObject webObject = object.getJSONObject("payment_links");
						String url = webObject.getString("web");
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(FeeActivity_new_cust.this, "Please try again", Toast.LENGTH_SHORT).show();
				}
			}
		});
		apiCall.execute();
	}

	public static boolean isValidEmail(EditText email) {
		boolean isValid = false;
		try {
			String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			CharSequence inputStr = email.getText();
			Pattern pattern = Pattern.compile(expression);
			java.util.regex.Matcher matcher = pattern.matcher(inputStr);
			if (matcher.matches()) {
				isValid = true;
				return isValid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * True only for exactly ten digits; 98765, or a number containing a plus sign or spaces,
	 * fails.
	 */
	private boolean isValidMobile(String phone2) {
		boolean check = false;
		if (!TextUtils.isEmpty(phone2) && phone2.length() == 10 && TextUtils.isDigitsOnly(phone2)) {
			check = true;
		} else {
			check = false;
		}
		return check;
	}

	/**
	 * Registers the Razorpay order with the server as a payment request, using the order id as
	 * mer_txn and the current fee ids and amounts, then hands off to sendRazorpayRequest.
	 */
	private void submitPaymentRequest(String orderId, String discountAmounts, int totalPayable, String keyId) {
		Date data = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String currentDateandTime = sdf.format(data);
		// Without a connection nothing is sent and only a toast is shown.
		if (new NetworkChecker(FeeActivity_new_cust.this).isConnected()) {
			try {
				JSONObject object = new JSONObject();
				object.put("date", currentDateandTime);
				object.put("surcharge", "NO");
				object.put("CardNumber", "");
				object.put("clientcode", "001");
				object.put("mmp_txn", "");
				object.put("signature", "");
				object.put("udf5", "");
				object.put("amt", totalPayable + "");
				object.put("udf6", "");
				object.put("udf3", "");
				object.put("udf4", "");
				object.put("udf1", "");
				object.put("udf2", "");
				object.put("auth_code", "");
				object.put("discriminator", "All");
				object.put("mer_txn", orderId);
				object.put("payment_through", "2");
				// The installed app's versionCode is sent as app_version.
				object.put("app_version", String.valueOf(getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
				object.put("bank_txn", "");
				object.put("udf9", "");
				object.put("ipg_txn_id", "");
				object.put("bank_name", "");
				object.put("desc", "");
				object.put("f_code", "");
				object.put("school_id", schoolId);
				object.put("student_id", studentId);
				object.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
				object.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
				object.put("discount_amounts", discountAmounts);
				sendRazorpayRequest(object, appConfig.getBaseUrl() + ApiEndpoints.RAZORPAY_PAYMENT_REQUEST, totalPayable, keyId);
				Log.e("Payment_Request", object.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(FeeActivity_new_cust.this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the payment request with headers. When status is 1, it opens the checkout with the
	 * server's mer_txn, phone and email, then records that mer_txn as the pending transaction.
	 */
	private void sendRazorpayRequest(JSONObject object, String url, final int totalPayable, final String keyId) {
		ApiCallWithHeaders apiCall = new ApiCallWithHeaders(FeeActivity_new_cust.this, object, url, new ApiStringListener() {
			@Override
			public void onResult(String responseSub) {
				Log.e("REQUEST RESPONSE", responseSub);
				try {
					JSONObject jsonObjectSub = new JSONObject(responseSub);
					if (jsonObjectSub.getInt("status") == 1) {
						transactionId = jsonObjectSub.getString("transaction_id");
						String orderIdSub = jsonObjectSub.getString("mer_txn");
						String phoneNum = jsonObjectSub.getString("residence_phone");
						String emailIds = jsonObjectSub.getString("parent_email");
						openRazorpayCheckout(totalPayable, orderIdSub, phoneNum, emailIds, keyId);
						merTxnId = orderIdSub;
						pendingMerTxns.add(orderIdSub);
						// The pending list is written to preferences, where it stays until
						// saveTransaction removes this id.
						userPrefs.edit().putString("mer_txns", pendingMerTxns.toString()).apply();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiCall.execute();
	}

	/**
	 * Opens the Razorpay checkout with the school name, order id, amount in paise and prefilled
	 * contact details; the SDK reports back through onPaymentSuccess or onPaymentError.
	 */
	private void openRazorpayCheckout(int totalPayable, String orderId, String phone, String email, String keyId) {
		Checkout checkout = new Checkout();
		checkout.setKeyID(keyId);
		checkout.setImage(R.drawable.sks);
		try {
			JSONObject options = new JSONObject();
			options.put("name", schoolName);
			options.put("description", "Student Fee");
			options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
			options.put("order_id", orderId);
			options.put("theme.color", "#3399cc");
			options.put("currency", "INR");
			// Amount in paise
			options.put("amount", totalPayable + "00");
			options.put("prefill.email", email);
			options.put("prefill.contact", phone);
			JSONObject notes = new JSONObject();
			// Notes send the registration id and the student name along with the order.
			notes.put("student_reg_id", studentRegId);
			notes.put("student_name", studentName);
			options.put("notes", notes);
			JSONObject retry = new JSONObject();
			retry.put("enabled", true);
			// retry lets the checkout offer another attempt after a failure, with max_count set to
			// 4.
			retry.put("max_count", 4);
			options.put("retry", retry);
			checkout.open(this, options);
			Log.e("SendingDATA", options.toString());
			// The loader is hidden once the checkout has been opened.
			progressLoader.hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point for every payment, either for one fee row or, with position 9999, for the
	 * selected groups. It sets the ids, amounts and rupee total, shows the loader and routes by
	 * gatewayType: 3 goes to the Razorpay order, 1 to requestPaymentWithPrompt, 8 to
	 * startJodoPayment, 9 to startEasebuzzPayment and 10 to startSmartgatewayPayment.
	 */
	@Override
	public void onFeePayRequested(int position, String amount, final String amounts, String title, String term, String dueDate,
								  String feeDtsId) {
		// Each request replaces the previous ids and amounts, so the result handlers report the
		// latest request.
		feeDtsIds.clear();
		feeAmounts.clear();
		lastFeeId = feeDtsId;
		// feeDtsId and amounts may already be comma lists. From the total button they arrive as,
		// say, 12,15 and stay a single element, so the joined form is unchanged.
		feeDtsIds.add(feeDtsId);
		feeAmounts.add(amounts);
		// Static copies of the joined ids and amounts outlive this instance; the Atom verification
		// path prefers them when they are not empty.
		feeIdsCache = feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", "");
		amountsCache = feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", "");
		// 9999 is the total button's marker: the field totalPayable, summed there, is used instead
		// of the amount argument. For example, selected pending balances of 400 and 600 give 1000.
		if (position == 9999) {
			amountDue = Integer.parseInt(String.valueOf(totalPayable));
		} else {
			amountDue = Integer.parseInt(amount);
		}
		int amountD;
		if (position == 9999) {
			amountD = Integer.parseInt(String.valueOf(totalPayable));
		} else {
			amountD = Integer.parseInt(amount);
		}
		progressLoader.show();
		if (gatewayType.equals("3")) {
			try {
				// The Razorpay route passes orderId as the receipt and 0 as the discount amounts.
				createOrderWithBasicAuth(gatewayDetails.getString("login"), gatewayDetails.getString("password"), amountD, orderId, "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (gatewayType.equals("1")) {
				if (new NetworkChecker(FeeActivity_new_cust.this).isConnected()) {
					try {
						Date data = new Date();
						SimpleDateFormat sdf_ = new SimpleDateFormat("yyyyMMddHHmmss");
						// A 14-digit yyyyMMddHHmmss timestamp is appended to the registration id
						// to form the mer_txn sent below; date and time come from the same Date.
						String orderId = sdf_.format(data);

						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						String curntDate = sdf.format(data);
						JSONObject object = new JSONObject();
						object.put("date", curntDate);
						object.put("surcharge", "NO");
						object.put("CardNumber", "");
						object.put("prod", gatewayDetails.getString("product_id"));
						object.put("clientcode", "001");
						object.put("mmp_txn", "");
						object.put("signature", "");
						object.put("udf5", "");
						object.put("amt", amountD + "");
						object.put("udf6", "");
						object.put("udf3", "");
						object.put("merchant_id", gatewayDetails.getString("login"));
						object.put("udf4", "");
						object.put("udf1", "");
						object.put("udf2", "");
						object.put("auth_code", "");
						object.put("discriminator", "All");
						object.put("mer_txn", studentRegId+orderId);
						object.put("payment_through", "2");
						object.put("app_version", String.valueOf(getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
						object.put("bank_txn", "");
						object.put("udf9", "");
						object.put("ipg_txn_id", "");
						object.put("bank_name", "");
						object.put("desc", "");
						object.put("f_code", "");
						object.put("school_id", schoolId);
						object.put("student_id", studentId);
						object.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
						object.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
						// Gateway 1 goes through requestPaymentWithPrompt, which may ask for an
						// email and phone before starting the Atom SDK.
						requestPaymentWithPrompt(object, appConfig.getBaseUrl() + ApiEndpoints.PAYMENT_REQUEST);
						Log.e("presubmit", object.toString());

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(FeeActivity_new_cust.this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Gateway 8 sends an empty discount list and continues with startJodoPayment,
				// passing the fee title along.
				if (gatewayType.equals("8")) {
					if (new NetworkChecker(FeeActivity_new_cust.this).isConnected()) {
						try {
							Date data = new Date();
							SimpleDateFormat sdf_ = new SimpleDateFormat("yyyyMMddHHmmss");
							String orderId = sdf_.format(data);

							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
							String currentDateandTime = sdf.format(data);

							JSONObject object = new JSONObject();
							object.put("date", currentDateandTime);
							object.put("surcharge", "NO");
							object.put("CardNumber", "");
							object.put("prod", gatewayDetails.getString("product_id"));
							object.put("clientcode", "001");
							object.put("mmp_txn", "");
							object.put("signature", "");
							object.put("udf5", "");
							object.put("amt", amountD + "");
							object.put("udf6", "");
							object.put("udf3", "");
							object.put("merchant_id", gatewayDetails.getString("login"));
							object.put("udf4", "");
							object.put("udf1", "");
							object.put("udf2", "");
							object.put("auth_code", "");
							object.put("discriminator", "All");
							object.put("mer_txn", studentRegId+orderId);
							object.put("payment_through", "2");
							object.put("app_version", String.valueOf(getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
							object.put("bank_txn", "");
							object.put("udf9", "");
							object.put("ipg_txn_id", "");
							object.put("bank_name", "");
							object.put("desc", "");
							object.put("f_code", "");
							object.put("school_id", schoolId);
							object.put("student_id", studentId);
							object.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
							object.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
							object.put("discount_amounts", "");
							startJodoPayment(object, appConfig.getBaseUrl() + ApiEndpoints.JODO_PAYMENT_REQUEST, String.valueOf(amountD), currentDateandTime, title);
							Log.e("Payment_Requestjodo", object.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(FeeActivity_new_cust.this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Gateway 9 also sends gateway_type and continues with startEasebuzzPayment.
					if (gatewayType.equals("9")) {
						if (new NetworkChecker(FeeActivity_new_cust.this).isConnected()) {
							try {
								Date data = new Date();
								SimpleDateFormat sdf_ = new SimpleDateFormat("yyyyMMddHHmmss");
								String orderId = sdf_.format(data);

								SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
								String currentDateandTime = sdf.format(data);

								JSONObject object = new JSONObject();
								object.put("date", currentDateandTime);
								object.put("surcharge", "NO");
								object.put("CardNumber", "");
								object.put("prod", gatewayDetails.getString("product_id"));
								object.put("clientcode", "001");
								object.put("mmp_txn", "");
								object.put("signature", "");
								object.put("udf5", "");
								object.put("amt", amountD + "");
								object.put("udf6", "");
								object.put("udf3", "");
								object.put("merchant_id", gatewayDetails.getString("login"));
								object.put("udf4", "");
								object.put("udf1", "");
								object.put("udf2", "");
								object.put("auth_code", "");
								object.put("discriminator", "All");
								object.put("mer_txn", studentRegId+orderId);
								object.put("payment_through", "2");
								object.put("app_version", String.valueOf(getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
								object.put("gateway_type", gatewayType);
								object.put("bank_txn", "");
								object.put("udf9", "");
								object.put("ipg_txn_id", "");
								object.put("bank_name", "");
								object.put("desc", "");
								object.put("f_code", "");
								object.put("school_id", schoolId);
								object.put("student_id", studentId);
								object.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
								object.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
								object.put("discount_amounts", "");
								startEasebuzzPayment(object, appConfig.getBaseUrl() + ApiEndpoints.PAYMENT_REQUEST, String.valueOf(amountD), currentDateandTime);
								Log.e("Payment_Request", object.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(FeeActivity_new_cust.this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Gateway 10 builds the same request and continues with
						// startSmartgatewayPayment; no other gateway type has a branch.
						if (gatewayType.equals("10")) {
							if (new NetworkChecker(FeeActivity_new_cust.this).isConnected()) {
								try {
									Date data = new Date();
									SimpleDateFormat sdf_ = new SimpleDateFormat("yyyyMMddHHmmss");
									String orderId = sdf_.format(data);

									SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
									String currentDateandTime = sdf.format(data);

									JSONObject object = new JSONObject();
									object.put("date", currentDateandTime);
									object.put("surcharge", "NO");
									object.put("CardNumber", "");
									object.put("prod", gatewayDetails.getString("product_id"));
									object.put("clientcode", "001");
									object.put("mmp_txn", "");
									object.put("signature", "");
									object.put("udf5", "");
									object.put("amt", amountD + "");
									object.put("udf6", "");
									object.put("udf3", "");
									object.put("merchant_id", gatewayDetails.getString("login"));
									object.put("udf4", "");
									object.put("udf1", "");
									object.put("udf2", "");
									object.put("auth_code", "");
									object.put("discriminator", "All");
									object.put("mer_txn", studentRegId+orderId);
									object.put("payment_through", "2");
									object.put("app_version", String.valueOf(getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
									object.put("gateway_type", gatewayType);
									object.put("bank_txn", "");
									object.put("udf9", "");
									object.put("ipg_txn_id", "");
									object.put("bank_name", "");
									object.put("desc", "");
									object.put("f_code", "");
									object.put("school_id", schoolId);
									object.put("student_id", studentId);
									object.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
									object.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
									object.put("discount_amounts", "");
									startSmartgatewayPayment(object, appConfig.getBaseUrl() + ApiEndpoints.PAYMENT_REQUEST, String.valueOf(amountD), currentDateandTime);
									Log.e("Payment_Request", object.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(FeeActivity_new_cust.this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		}
	}

	// Start Payment
	public void startGatewayPayment(String mobile, String email) {
		// Launches an Atom SDK screen with request code 1, which onActivityResult uses to
		// recognise its result. An atom_gateway_type of 2 picks the paynetz SDK; any other value,
		// or none, picks the mobile payment SDK.
		try {
			Date date2 = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String curntDate2 = sdf.format(date2);
			// A gateway_type of Testing sends fixed test values to the test return address; any
			// other value uses the school's login, product and account number with the live return
			// address.
			if (gatewayDetails.getString("gateway_type").equals("Testing")) {
				Intent intentMain = new Intent(FeeActivity_new_cust.this, PayActivity.class);
				intentMain.putExtra("merchantId", gatewayDetails.getString("login"));
				intentMain.putExtra("txnscamt", "0"); // Service charge amount
				intentMain.putExtra("loginid", "459");
				intentMain.putExtra("password", gatewayDetails.getString("password"));
				intentMain.putExtra("prodid", gatewayDetails.getString("product_id"));
				intentMain.putExtra("txncurr", "INR"); // Currency name
				intentMain.putExtra("clientcode", "001");
				intentMain.putExtra("custacc", "");
				intentMain.putExtra("channelid", "INT");
				// amountDue is a double, so 1500 is sent as 1500.0.
				intentMain.putExtra("amt", String.valueOf(amountDue));
				intentMain.putExtra("txnid", "2365F315");
				intentMain.putExtra("date", curntDate2); // dd/MM/yyyy HH:mm:ss
				intentMain.putExtra("cardtype", "DC");
				intentMain.putExtra("cardAssociate", "VISA");
				intentMain.putExtra("surcharge", "NO");
				intentMain.putExtra("ru", "https://paynetzuat.atomtech.in/mobilesdk/param");
				intentMain.putExtra("customerName", "Demo Customer");
				intentMain.putExtra("billingAddress", "Hyderabad");
				intentMain.putExtra("optionalUdf9", studentRegId);
				intentMain.putExtra("optionalUdf10", studentName);
				intentMain.putExtra("signature_request", gatewayDetails.getString("request_hash_key"));
				intentMain.putExtra("signature_response", gatewayDetails.getString("response_hash_key"));
				startActivityForResult(intentMain, 1);
			} else {
				Intent intentMain = null;
				if (gatewayDetails.has("atom_gateway_type")) {
					if (gatewayDetails.getString("atom_gateway_type").equals("2")) {
						intentMain = new Intent(FeeActivity_new_cust.this, com.atom.atompaynetzsdk.PayActivity.class);
					} else {
						intentMain = new Intent(FeeActivity_new_cust.this, com.atom.mobilepaymentsdk.PayActivity.class);
					}
				} else {
					intentMain = new Intent(FeeActivity_new_cust.this, com.atom.mobilepaymentsdk.PayActivity.class);
				}
				intentMain.putExtra("merchantId", gatewayDetails.getString("login"));
				intentMain.putExtra("txnscamt", "0"); // Service charge amount
				intentMain.putExtra("loginid", gatewayDetails.getString("login"));
				intentMain.putExtra("password", gatewayDetails.getString("password"));
				intentMain.putExtra("prodid", gatewayDetails.getString("product_id"));
				intentMain.putExtra("txncurr", "INR"); // Currency name
				intentMain.putExtra("clientcode", "007");
				intentMain.putExtra("custacc", gatewayDetails.getString("account_number"));
				intentMain.putExtra("amt", String.valueOf(amountDue));
				// orderId is the mer_txn that requestPaymentWithPrompt stored just before calling
				// here.
				intentMain.putExtra("txnid", orderId);
				intentMain.putExtra("date", curntDate2); // dd/MM/yyyy HH:mm:ss
				intentMain.putExtra("customerEmailID", email);
				intentMain.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
				intentMain.putExtra("customerMobileNo", mobile);
				intentMain.putExtra("optionalUdf9", studentRegId);
				intentMain.putExtra("optionalUdf10", studentName);
				intentMain.putExtra("discriminator", "All");

				intentMain.putExtra("signature_request", gatewayDetails.getString("request_hash_key"));
				intentMain.putExtra("signature_response", gatewayDetails.getString("response_hash_key"));

				// Only the paynetz SDK gets the user id, the live flag, udf1 to udf5, and the AES
				// key and salt extras.
				if (gatewayDetails.has("atom_gateway_type") && gatewayDetails.getString("atom_gateway_type").equals("2")) {
					intentMain.putExtra("userId", gatewayDetails.getString("login"));
					intentMain.putExtra("isLive", true);
					intentMain.putExtra("custFirstName", studentName); // Customer first name
					intentMain.putExtra("udf1", studentRegId);
					intentMain.putExtra("udf2", studentName);
					intentMain.putExtra("udf3", studentId);
					intentMain.putExtra("udf4", schoolId);
					intentMain.putExtra("udf5", schoolName);

					intentMain.putExtra("enc_request", gatewayDetails.getString("request_aes_key")); // request
					// encryption key
					intentMain.putExtra("salt_request", gatewayDetails.getString("request_aes_key")); // request
					// encryption salt
					intentMain.putExtra("salt_response", gatewayDetails.getString("response_aes_key")); // response
					// decryption salt
					intentMain.putExtra("enc_response", gatewayDetails.getString("response_aes_key")); // response
					// decryption key
				}

				startActivityForResult(intentMain, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for an Easebuzz access key. With status 1, it launches the coupons activity
	 * in production mode through intentActivityResultLauncher, and the callback registered in
	 * onCreate handles the result.
	 */
	public void openEasebuzzCheckout(JSONObject a, String url) {
		ApiCall apiCall = new ApiCall(FeeActivity_new_cust.this, a, url, new ApiStringCallback() {
			@Override
			public void onResult(String responseSub) {
				Log.e("easebuzzjvesz", url);
				Log.e("_Response", responseSub);
				if (!responseSub.equals("")) {
					try {
						JSONObject jsonObjectSub = new JSONObject(responseSub);
						int status = jsonObjectSub.getInt("status");
						if (status == 1) {
							Intent intent = new Intent(FeeActivity_new_cust.this, PWECouponsActivity.class);
							// REORDER_TO_FRONT brings an existing instance of that activity
							// forward instead of stacking a new one.
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("access_key", jsonObjectSub.getString("data")); //access key received from server
							intent.putExtra("pay_mode", "production");
							intentActivityResultLauncher.launch(intent);
							progressLoader.hide();
						} else {
							Toast.makeText(FeeActivity_new_cust.this, "" + jsonObjectSub.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(FeeActivity_new_cust.this, "Please try again", Toast.LENGTH_SHORT).show();
				}
			}

		});
		apiCall.execute();
	}




	/**
	 * Registers the payment with the server and records mer_txn as pending. It then builds the
	 * order body for createJodoOrder: student name, phone, mer_txn as identifier, email, and one
	 * Payable Amount line for the whole sum.
	 */
	public void startJodoPayment(JSONObject a, String url, final String amount, final String curntDate2, final String title) {
		ApiCall apiCall = new ApiCall(FeeActivity_new_cust.this, a, url, new ApiStringCallback() {
			@Override
			public void onResult(String responseSub) {
				Log.e("Transaction_Sending", a.toString());
				Log.e("Transaction_Response", responseSub);
				if (!responseSub.equals("")) {
					try {
						JSONObject jsonObjectSub = new JSONObject(responseSub);
						int status = jsonObjectSub.getInt("status");
						if (status == 1) {
							transactionId = jsonObjectSub.getString("transaction_id");
							String orderIdSub = jsonObjectSub.getString("mer_txn");
							String phoneNum = jsonObjectSub.getString("residence_phone");
							String emailIds = jsonObjectSub.getString("parent_email");
							// An empty email is replaced by an address built from the student name
							// with its spaces removed.
							if (TextUtils.isEmpty(emailIds)) {
								emailIds = studentName.replace(" ", "") + "@gmail.com";
							}
							// A missing phone, including the literal text null, is replaced by a
							// fixed ten-digit number.
							if (TextUtils.isEmpty(phoneNum) || phoneNum.equals("null") || phoneNum.equals(null)) {
								phoneNum = "9999999999";
							}
							merTxnId = orderIdSub;
							pendingMerTxns.add(orderIdSub);
							userPrefs.edit().putString("mer_txns", pendingMerTxns.toString()).apply();
							JSONObject a = new JSONObject();
							a.put("name", studentName);
							a.put("phone", phoneNum);
							a.put("identifier", orderIdSub);
							// Spaces, slashes and hyphens are removed from the email before it is
							// sent.
							a.put("email", emailIds.replace(" ", "").replace("/", "").replace("-", ""));
							a.put("callback_url", "");
							JSONArray feeItems = new JSONArray();
							JSONObject feeItem = new JSONObject();
							feeItem.put("component_type", "Payable Amount");
							feeItem.put("amount", amount);
							feeItems.put(feeItem);
							a.put("details", feeItems);
							createJodoOrder(a, "https://ext.jodo.in/api/v1/integrations/pay/orders", amount, curntDate2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(FeeActivity_new_cust.this, "Please try again", Toast.LENGTH_SHORT).show();
				}
			}
		});
		apiCall.execute();
	}


	/**
	 * Handles results from the Atom SDK screens. The paynetz branch parses its JSON response, a
	 * cancelled result triggers a server-side verification query, and a result with request code 1
	 * carrying key and value arrays is saved field by field; each ends in saveTransaction.
	 */
	@Override
	public void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		System.out.println("resultCode = " + result);
		System.out.println("onActivityResult data = " + data);
		// gatewayDetails comes from the last fee load and must be set before any gateway result
		// arrives.
		if (gatewayDetails.has("atom_gateway_type")) {
			try {
				if (gatewayDetails.getString("atom_gateway_type").equals("2")) {
					// Result code 2 means cancelled, 1 means successful
					if (data == null || result == 2) {
						Toast.makeText(FeeActivity_new_cust.this, "Transaction Cancelled!", Toast.LENGTH_LONG).show();
					} else {
						System.out.println("ArrayList data = " + data.getExtras().getString("response"));
						if (result == 1) {
							// The response nests payInstrument with merchDetails, payDetails,
							// payModeSpecificData.bankDetails and responseDetails; if any part is
							// missing, the parse throws and nothing is saved.
							JSONObject jsonObject = new JSONObject(data.getExtras().getString("response"));
							JSONObject payInstrument = jsonObject.getJSONObject("payInstrument");
							JSONObject merchDetails = payInstrument.getJSONObject("merchDetails");
							JSONObject payDetails = payInstrument.getJSONObject("payDetails");
							JSONObject payModeSpecificData = payInstrument.getJSONObject("payModeSpecificData");
							JSONObject bankDetails = payModeSpecificData.getJSONObject("bankDetails");
							JSONObject responseDetails = payInstrument.getJSONObject("responseDetails");
							// custDetails is read only to require its presence; without it the
							// parse throws and nothing is saved.
							payInstrument.getJSONObject("custDetails");
							JSONObject object = new JSONObject();
							object.put("mmp_txn", payDetails.getString("atomTxnId"));
							object.put("amt", payDetails.getString("amount"));
							object.put("bank_txn", bankDetails.getString("bankTxnId"));
							object.put("f_code", responseDetails.getString("message"));
							object.put("ipg_txn_id", payDetails.getString("atomTxnId"));
							object.put("merchant_id", merchDetails.getString("merchId"));
							// The masked card number is added only when the bank details carry
							// one.
							if (bankDetails.has("cardMaskNumber")) {
								object.put("card_number", bankDetails.getString("cardMaskNumber"));
							}
							object.put("sur_charge", payDetails.getString("surchargeAmount"));
							object.put("comments", responseDetails.getString("description"));
							object.put("school_id", schoolId);
							object.put("student_id", studentId);
							object.put("discount_amounts", "");
							object.put("transaction_id", transactionId);
							object.put("mer_txn", merTxnId);
							object.put("payment_through", "2");
							object.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
							object.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
							saveTransaction(object, appConfig.getBaseUrl() + ApiEndpoints.PAYMENT_RESPONSE);
							Toast.makeText(FeeActivity_new_cust.this, "Transaction Successful! ", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(FeeActivity_new_cust.this, "Transaction Failed! ", Toast.LENGTH_LONG).show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// RESULT_CANCELED is 0. This check runs for every Atom type, including type 2 after
			// its handling above.
			if (result == RESULT_CANCELED) {
				// Ask Atom's verification service for the state of the transaction
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				String today = sdf2.format(new Date());
				String url = null;
				try {
					// Example: login M1, mer_txn T1 and amountDue 1500 give
					// merchantid=M1&merchanttxnid=T1&amt=1500.0 followed by tdate with today's
					// date.
					url = "https://payment.atomtech.in/paynetz/vfts?merchantid=" + gatewayDetails.getString("login") + "&merchanttxnid=" + merTxnId + "&amt=" + amountDue + "&tdate=" + today;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ApiCall apiCall = new ApiCall(FeeActivity_new_cust.this, new JSONObject(), url, new ApiStringCallback() {
					@Override
					public void onResult(String responseSub) {
						// The verification service answers in XML, and XmlToJson turns it into
						// JSON with VerifyOutput as the root object.
						JSONObject jsonObject = new XmlToJson.Builder(responseSub).build().toJson();
						Log.e("upijson", jsonObject.toString());
						try {
							JSONObject response = jsonObject.getJSONObject("VerifyOutput");
							// Without a VERIFIED field, nothing is shown or saved.
							if (response.has("VERIFIED")) {
								if (response.getString("VERIFIED").equals("SUCCESS")) {
									JSONObject object = new JSONObject();
									object.put("mmp_txn", response.getString("atomtxnId"));
									object.put("amt", response.getString("AMT"));
									object.put("bank_txn", response.getString("BID"));
									object.put("f_code", response.getString("VERIFIED"));
									object.put("ipg_txn_id", response.getString("atomtxnId"));
									object.put("merchant_id", response.getString("MerchantID"));
									if (response.has("CardNumber")) {
										object.put("card_number", response.getString("CardNumber"));
									}
									object.put("sur_charge", response.getString("surcharge"));
									object.put("comments", response.getString("discriminator"));
									object.put("school_id", schoolId);
									object.put("student_id", studentId);
									object.put("discount_amounts", "");
									object.put("transaction_id", transactionId);
									object.put("mer_txn", merTxnId);
									object.put("payment_through", "2");
									// The static caches are preferred when set, because they
									// survive a new instance of this screen while feeDtsIds does
									// not.
									if (TextUtils.isEmpty(feeIdsCache)) {
										object.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
										object.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
									} else {
										object.put("fee_dts_id", feeIdsCache);
										object.put("amounts", amountsCache);
									}
									saveTransaction(object, appConfig.getBaseUrl() + ApiEndpoints.PAYMENT_RESPONSE);
									Toast.makeText(FeeActivity_new_cust.this, "Transaction Successful! ", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(FeeActivity_new_cust.this, "Transaction Failed! ", Toast.LENGTH_LONG).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				apiCall.execute();
			}
		}
		// Other SDK results arrive as parallel key and value arrays, and each pair becomes a field
		// of the saved object.
		if (requestCode == 1 && data != null) {
			Log.e("PaytmData", data.getStringExtra("status"));
			String[] resKey = data.getStringArrayExtra("responseKeyArray");
			String[] resValue = data.getStringArrayExtra("responseValueArray");
			String merchTxn = "";
			if (resKey != null && resValue != null) {
				JSONObject object = new JSONObject();
				// Example: keys f_code and amt with values Ok and 100 give f_code Ok and amt 100,
				// before the student, transaction and fee fields are added.
				for (int i = 0; i < resKey.length; i++) {
					if (resKey[i].equals("f_code")) {
						merchTxn = resValue[i];
					}
					try {
						object.put(resKey[i], resValue[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					object.put("school_id", schoolId);
					object.put("student_id", studentId);
					object.put("transaction_id", transactionId);
					object.put("mer_txn", merTxnId);
					object.put("payment_through", "2");
					object.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
					object.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
					saveTransaction(object, appConfig.getBaseUrl() + ApiEndpoints.PAYMENT_RESPONSE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Static, so the joined ids and amounts of the last request survive a new instance of this
	 * activity within the same process.
	 */
	private static String feeIdsCache = "";
	private static String amountsCache = "";

	/**
	 * Binds the views, reads the parent record from the local database, starts the academic year
	 * load, wires the total button and registers the Easebuzz result launcher.
	 */
	@SuppressLint("MissingInflatedId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fees_new_cust);
		yearSpinner = findViewById(R.id.academic_year);
		totalAmountView = findViewById(R.id.total_amount);
		payNowButton = findViewById(R.id.paynow);
		academicYearIds = new ArrayList<String>();
		academicYearNames = new ArrayList<>();
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
		mActionBar.setTitle("VIEW FEE");
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		Cursor cursor = null;
		try {
			// The database file sits in the app's private databases folder under the name
			// SchoolParent.
			databaseDir = getApplicationInfo().dataDir + "/databases/";
			dbPath = databaseDir + databaseName;
			SQLiteDatabase mydatabase = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			db=mydatabase;
			// Only the first row is read; on an empty table the column reads throw, the catch logs
			// it, and the ids stay unset.
			cursor = mydatabase.rawQuery("select school_name,uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent", null);
			cursor.moveToFirst();
			schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
			// The uemail column is used as the student registration id.
			studentRegId = cursor.getString(cursor.getColumnIndex("uemail"));
			studentName = cursor.getString(cursor.getColumnIndex("student_name"));
			muteFlag = cursor.getString(cursor.getColumnIndex("mute"));
			userLogin = cursor.getString(cursor.getColumnIndex("ulogin"));
			studentId = cursor.getString(cursor.getColumnIndex("student_id"));
			schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor and database are closed in finally even when a read throws; the fields
			// above keep the strings already read.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// The Users preferences hold the mer_txns list of pending payments.
		userPrefs = getSharedPreferences("Users", MODE_PRIVATE);
		feeItems = new ArrayList<>();
		gatewayLayout = findViewById(R.id.ttllamt);
		totalAmountText = findViewById(R.id.totalamttext);
		totalPayButton = findViewById(R.id.totalpay);
		feesList = findViewById(R.id.fees_list_cust);
		accountsButton = findViewById(R.id.accstbtn);
		accountsButton.setVisibility(View.GONE);
		// Without a connection no years load, and so no fee load starts either.
		if (new NetworkChecker(FeeActivity_new_cust.this).isConnected()) {
			try {
				JSONObject object = new JSONObject();
				object.put("school_id", schoolId);
				loadAcademicYears(object, appConfig.getBaseUrl() + "get-academic-years.php");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(FeeActivity_new_cust.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
		}

		// Sums the selected groups' pending balances into totalPayable and calls onFeePayRequested
		// with position 9999. Zeros for the discount list fill the dueDate slot, and the joined
		// ids fill feeDtsId.
		totalPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With nothing selected, only a toast appears and the loader is not shown.
				if (selectedFeeItems.size() > 0) {
					progressLoader.show();
					totalPayable = 0;
					ArrayList<String> ftIds = new ArrayList<>();
					ArrayList<String> ftAmounts = new ArrayList<>();
					ArrayList<String> dftAmounts = new ArrayList<>();
					for (int i = 0; i < selectedFeeItems.size(); i++) {
						// Each group's balances and ids are already comma lists, so joining them
						// gives one flat list: groups holding 12,15 and 20 give 12,15,20.
						ftAmounts.add(selectedFeeItems.get(i).getBalances());
						ftIds.add(selectedFeeItems.get(i).getFeeDtsIds());
						dftAmounts.add("0");
						totalPayable += Integer.parseInt(selectedFeeItems.get(i).getPendingBalance());
						Log.e("chk", selectedFeeItems.get(i).getPendingBalance());
						Log.e("mulam", selectedFeeItems.get(i).getBalances());
						Log.e("mulfeeids", selectedFeeItems.get(i).getFeeDtsIds());
					}
					onFeePayRequested(9999, String.valueOf(totalPayable), ftAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""), "", "", dftAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""), ftIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
				} else {
					Toast.makeText(FeeActivity_new_cust.this, "Select fee items", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Registration happens in onCreate because AndroidX only allows result launchers to be
		// registered before the activity is started.
		intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				Intent data = result.getData();
				// Only the Easebuzz gateway, type 9, acts on this launcher's result.
				if (data!= null && gatewayType.equals("9")){
					String result1 = data.getStringExtra("result");
					String paymentResponse = data.getStringExtra("payment_response");
					Log.i("resp", result1 + "\n\n" + paymentResponse);
					if (!TextUtils.isEmpty(paymentResponse)){
						try {
							JSONObject object = new JSONObject(paymentResponse);
							JSONObject object1 = new JSONObject();
							// Easebuzz fields are mapped onto the names the payment response
							// endpoint uses: easepayid to mmp_txn and ipg_txn_id, bank_ref_num to
							// bank_txn, status to f_code and key to merchant_id.
							object1.put("mmp_txn", object.getString("easepayid"));
							object1.put("amt", object.getString("amount"));
							object1.put("bank_txn", object.getString("bank_ref_num"));
							object1.put("f_code", object.getString("status"));
							object1.put("ipg_txn_id", object.getString("easepayid"));
							object1.put("merchant_id", object.getString("key"));
							if (object.has("cardnum")) {
								object1.put("card_number", object.getString("cardnum"));
							}
							object1.put("sur_charge", "0");
							object1.put("comments", object.getString("error_Message"));
							object1.put("school_id", schoolId);
							object1.put("student_id", studentId);
							object1.put("discount_amounts", "");
							object1.put("transaction_id", transactionId);
							object1.put("mer_txn", object.getString("txnid"));
							object1.put("payment_through", "2");
							object1.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
							object1.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
							// The response is saved whatever its status; only the success toast
							// depends on the status being success.
							saveTransaction(object1, appConfig.getBaseUrl() + ApiEndpoints.PAYMENT_RESPONSE);
							if (object.getString("status").equals("success")) {
								Toast.makeText(FeeActivity_new_cust.this, "Transaction Successful! ", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fee_history, menu);
		// The fee history action uses a custom view, so its click listener is set on that view and
		// opens Collections.
		LinearLayout feeHistoryView = (LinearLayout) menu.findItem(R.id.fee_history).getActionView();
		feeHistoryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(FeeActivity_new_cust.this, Collections.class));
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow behaves like the back button.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Razorpay reports failure or cancellation here. The error's description and
	 * metadata.payment_id are posted to the Razorpay response endpoint with the current fee and
	 * transaction ids.
	 */
	@Override
	public void onPaymentError(int code, String response) {
		Log.e("ResponseERROR", response);
		Toast.makeText(this, "Payment Failed / Cancelled", Toast.LENGTH_SHORT).show();
		JSONObject object = new JSONObject();
		try {
			// A response without error.metadata.payment_id throws and nothing is saved; the
			// failure toast has already been shown.
			JSONObject res = new JSONObject(response).getJSONObject("error");
			String comments = res.getString("description");
			String paymentId = res.getJSONObject("metadata").getString("payment_id");
			Log.e("payment_id", paymentId);

			object.put("surcharge", "0");
			object.put("comments", comments);
			object.put("amt", amountDue + "");
			object.put("school_id", schoolId);
			object.put("student_id", studentId);
			object.put("discount_amounts", "0");
			object.put("razor_payment_id", paymentId);
			object.put("transaction_id", transactionId);
			object.put("mer_txn", merTxnId);
			object.put("payment_through", "2");
			object.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
			object.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
			Log.e("ResponseUpdating", object.toString());
			saveTransaction(object, appConfig.getBaseUrl() + "updated-razor-payment-response-service.php");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Razorpay passes the payment id as response, and it is saved as razor_payment_id with the
	 * current fee and transaction ids.
	 */
	@Override
	public void onPaymentSuccess(String response) {
		Log.e("Response", response);
		JSONObject object = new JSONObject();
		try {
			object.put("surcharge", "0");
			object.put("amt", amountDue + "");
			object.put("school_id", schoolId);
			object.put("student_id", studentId);
			object.put("discount_amounts", "0");
			object.put("razor_payment_id", response);
			object.put("transaction_id", transactionId);
			object.put("mer_txn", merTxnId);
			object.put("payment_through", "2");
			object.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
			object.put("amounts", feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
			Log.e("ResponseUpdating", object.toString());
			saveTransaction(object, appConfig.getBaseUrl() + "updated-razor-payment-response-service.php");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the screen reloads the fees for the global academic year and moves the
		// spinner to that year; without a connection nothing is reloaded.
		if (new NetworkChecker(this).isConnected()) {
			try {
				JSONObject object = new JSONObject();
				object.put("school_id", schoolId);
				object.put("student_id", studentId);
				object.put("academic_year", GridActivity.academicYearId);
				yearSpinner.setSelection(0);
				for (int i = 0; i < academicYearIds.size(); i++) {
					if (GridActivity.academicYearId.equals(academicYearIds.get(i))) {
						yearSpinner.setSelection(i);
					}
				}
				loadFeeDetails(object, appConfig.getBaseUrl() + "get-updated-group-fee-details.php");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Registers the payment with the server, then, with status 1, asks the Easebuzz request
	 * endpoint for an access key through openEasebuzzCheckout; other statuses show the server's
	 * message.
	 */
	public void startEasebuzzPayment(JSONObject a, String url, final String amount, final String curntDate2) {
		ApiCall apiCall = new ApiCall(FeeActivity_new_cust.this, a, url, new ApiStringCallback() {
			@Override
			public void onResult(String responseSub) {
				Log.e("Transaction_Sending", a.toString());
				Log.e("Transaction_Response", responseSub);
				if (!responseSub.equals("")) {
					try {
						JSONObject jsonObjectSub = new JSONObject(responseSub);
						int status = jsonObjectSub.getInt("status");
						if (status == 1) {
							transactionId = jsonObjectSub.getString("transaction_id");
							String orderIdSub = jsonObjectSub.getString("mer_txn");
							String phoneNum = jsonObjectSub.getString("residence_phone");
							String emailIds = jsonObjectSub.getString("parent_email");
							if (TextUtils.isEmpty(emailIds)) {
								emailIds = studentName.replace(" ", "") + "@gmail.com";
							}

							// A new body carrying the gateway login and password, mer_txn, amount,
							// contact details and student fields replaces the request body for the
							// next call.
							JSONObject a = new JSONObject();
							a.put("login", gatewayDetails.getString("login"));
							a.put("password", gatewayDetails.getString("password"));
							a.put("mer_txn", orderIdSub);
							a.put("amt", amount);
							a.put("residence_phone", phoneNum);
							a.put("parent_email", emailIds);
							a.put("school_id", schoolId);
							a.put("student_id", studentId);
							a.put("student_name", studentName);
							openEasebuzzCheckout(a, appConfig.getBaseUrl() + "easebuzz-payment-request.php");
						} else {
							Toast.makeText(FeeActivity_new_cust.this, "" + jsonObjectSub.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(FeeActivity_new_cust.this, "Please try again", Toast.LENGTH_SHORT).show();
				}
			}
		});
		apiCall.execute();
	}

	/**
	 * Registers the payment with the server, then, with status 1, asks
	 * generateSmartgatewayDynamicLink.php for a payment link through requestPaymentLink and opens
	 * it in a browser.
	 */
	public void startSmartgatewayPayment(JSONObject a, String url, final String amount, final String curntDate2) {
		ApiCall apiCall = new ApiCall(FeeActivity_new_cust.this, a, url, new ApiStringCallback() {
			@Override
			public void onResult(String responseSub) {
				Log.e("Transaction_Sending", url + a.toString());
				Log.e("Transaction_Response", responseSub);
				if (!responseSub.equals("")) {
					try {
						JSONObject jsonObjectSub = new JSONObject(responseSub);
						// The loader is hidden as soon as the reply parses, whatever its status.
						progressLoader.hide();
						int status = jsonObjectSub.getInt("status");
						if (status == 1) {
							transactionId = jsonObjectSub.getString("transaction_id");
							String orderIdSub = jsonObjectSub.getString("mer_txn");
							String phoneNum = jsonObjectSub.getString("residence_phone");
							String emailIds = jsonObjectSub.getString("parent_email");
							if (TextUtils.isEmpty(emailIds)) {
								emailIds = studentName.replace(" ", "") + "@gmail.com";
							}

							JSONObject a = new JSONObject();
							a.put("login", gatewayDetails.getString("login"));
							a.put("client_code", gatewayDetails.getString("client_code"));
							a.put("product_id", gatewayDetails.getString("product_id"));
							a.put("mer_txn", orderIdSub);
							a.put("amt", amount);
							a.put("mobile", phoneNum);
							a.put("email", emailIds);
							a.put("school_id", schoolId);
							a.put("student_id", studentId);
							a.put("student_name", studentName);
							requestPaymentLink(a, appConfig.getBaseUrl() + "generateSmartgatewayDynamicLink.php");


						} else {
							Toast.makeText(FeeActivity_new_cust.this, "" + jsonObjectSub.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(FeeActivity_new_cust.this, "Please try again", Toast.LENGTH_SHORT).show();
				}
			}
		});
		apiCall.execute();
	}

	/**
	 * Posts the order to the Jodo orders URL with Key, Secret and Basic headers. On success, it
	 * sends the returned order_id as mmp_txn to jodo-payment-response-service.php, and when that
	 * replies with status 1 it opens redirect_url in a browser.
	 */
	public void createJodoOrder(JSONObject a, String url, final String amount, final String curntDate2) {
		Log.e("Transaction_Sendingjj", a.toString());
		Request<JSONObject> jsonObjectRequest = new JsonPostRequest("https://ext.jodo.in/api/v1/integrations/pay/orders",
				a,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject responseSub) {
						Log.e("Transaction_Sending", a.toString());
						Log.e("Transaction_Response", responseSub.toString());
						try {
							String status = responseSub.getString("status");
							if (status.equals("success")) {
								String redirectUrl = null;
								try {
									// A missing redirect_url leaves the value null, and the server
									// call below still goes out.
									redirectUrl = responseSub.getJSONObject("data").getString("redirect_url");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								JSONObject a = new JSONObject();
								a.put("school_id", schoolId);
								a.put("student_id", studentId);
								a.put("transaction_id", transactionId);
								a.put("mmp_txn", responseSub
										.getJSONObject("data").getString("order_id"));
								String finalRedirectUrl = redirectUrl;
								ApiCall apiCall = new ApiCall(FeeActivity_new_cust.this, a, appConfig.getBaseUrl() + "jodo-payment-response-service.php", new ApiStringCallback() {
									@Override
									public void onResult(String responseSub) {
										Log.e("orderId_Sending", a.toString());
										Log.e("orderId_Response", responseSub);
										if (!responseSub.equals("")) {
											try {
												JSONObject jsonObjectSub = new JSONObject(responseSub);
												int status = jsonObjectSub.getInt("status");
												if (status == 1) {
													Intent i = new Intent(Intent.ACTION_VIEW);
													i.setData(Uri.parse(finalRedirectUrl));
													startActivity(i);
												} else {
													Toast.makeText(FeeActivity_new_cust.this, "" + jsonObjectSub.getString("status"), Toast.LENGTH_SHORT).show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											Toast.makeText(FeeActivity_new_cust.this, "Please try again", Toast.LENGTH_SHORT).show();
										}
									}
								});
								apiCall.execute();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The loader is hidden after any parsed reply, whether or not the status
						// was success.
						progressLoader.hide();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("ApplicationErrorLog", error.toString());
				progressLoader.hide();
				Toast.makeText(FeeActivity_new_cust.this, "Please try again", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap();

				try {
					// The same login and password are sent as the Key and Secret headers and again
					// inside a Basic Authorization header.
					headers.put("Key", gatewayDetails.getString("login"));
					headers.put("Secret", gatewayDetails.getString("password"));

					String auth = gatewayDetails.getString("login") + ":" + gatewayDetails.getString("password");
					String encodedAuth = null;
					byte[] authBytes = auth.getBytes(StandardCharsets.UTF_8);
					encodedAuth = Base64.encodeToString(authBytes, Base64.NO_WRAP);
					headers.put("Authorization", "Basic " + encodedAuth);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return headers;
			}

		};
		jsonObjectRequest.setShouldCache(false);
		requestQueue().add(jsonObjectRequest);
	}

	/**
	 * Posts a gateway result to the given endpoint and always drops merTxnId from the pending
	 * list. On status 1 it finishes and opens FeeReceiptActivity_cust with the invoice_id;
	 * otherwise it restarts this screen and shows a failure toast.
	 */
	public void saveTransaction(JSONObject a, String url) {
		ApiCall apiCall = new ApiCall(FeeActivity_new_cust.this, a, url, new ApiStringCallback() {
			@Override
			public void onResult(String responseSub) {
				Log.e("SucessResponse", responseSub);
				try {
					JSONObject jsonObjectSub = new JSONObject(responseSub);
					int status = jsonObjectSub.getInt("status");
					if (status == 1) {
						pendingMerTxns.remove(merTxnId);
						// An empty pending list is stored as an empty string rather than as [].
						if (pendingMerTxns.size() == 0) {
							userPrefs.edit().putString("mer_txns", "").apply();
						} else {
							userPrefs.edit().putString("mer_txns", pendingMerTxns.toString()).apply();
						}
						String invoiceId = jsonObjectSub.getString("invoice_id");
						// finish runs before startActivity, and the receipt screen still opens
						// because startActivity only queues the new activity.
						finish();
						startActivity(
								new Intent(getApplicationContext(), FeeReceiptActivity_cust.class)
										.putExtra("invoice_id", invoiceId));

					} else {
						pendingMerTxns.remove(merTxnId);
						if (pendingMerTxns.size() == 0) {
							userPrefs.edit().putString("mer_txns", "").apply();
						} else {
							userPrefs.edit().putString("mer_txns", pendingMerTxns.toString()).apply();
						}
						// Relaunching with this screen's own intent, without animation, and
						// finishing rebuilds everything from onCreate.
						startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
						finish();
						userPrefs.edit().putString("mer_txns", pendingMerTxns.toString()).apply();
						Toast.makeText(FeeActivity_new_cust.this, "Transaction failed / Cancelled by You", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		apiCall.execute();
	}


	/**
	 * Registers the payment with the server and keeps its mer_txn in orderId for
	 * startGatewayPayment's txnid. It then starts the Atom SDK; for atom_gateway_type 2 with the
	 * email or phone missing, it first asks the user for both.
	 */
	public void requestPaymentWithPrompt(JSONObject a, String url) {
		ApiCall apiCall = new ApiCall(FeeActivity_new_cust.this, a, url, new ApiStringCallback() {
			@Override
			public void onResult(String responseSub) {
				if (!responseSub.equals("")) {
					try {
						JSONObject jsonObjectSub = new JSONObject(responseSub);
						int status = jsonObjectSub.getInt("status");
						if (status == 1) {
							transactionId = jsonObjectSub.getString("transaction_id");
							orderId = jsonObjectSub.getString("mer_txn");
							transactionId = jsonObjectSub.getString("transaction_id");
							String orderIdSub = jsonObjectSub.getString("mer_txn");
							String phoneNum = jsonObjectSub.getString("residence_phone");
							String emailIds = jsonObjectSub.getString("parent_email");
							SharedPreferences.Editor editor;
							if (gatewayDetails.has("atom_gateway_type")) {
								if (gatewayDetails.getString("atom_gateway_type").equals("2")) {
									// The literal text null counts as missing, just like an empty
									// value.
									if (TextUtils.isEmpty(emailIds) || emailIds.equals("null") || TextUtils.isEmpty(phoneNum) || phoneNum.equals("null")) {
										LinearLayout linearLayout = new LinearLayout(getApplicationContext());
										linearLayout.setOrientation(LinearLayout.VERTICAL);
										final EditText editTextEmail = new EditText(FeeActivity_new_cust.this);
										final EditText editTextPhone = new EditText(FeeActivity_new_cust.this);
										if (!TextUtils.isEmpty(emailIds) && !emailIds.equals("null")) {
											editTextEmail.setText(emailIds);
										}
										editTextEmail.setHint("Enter Your Email Id");
										editTextEmail.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
										if (!TextUtils.isEmpty(phoneNum) && !phoneNum.equals("null")) {
											editTextPhone.setText(phoneNum);
										}
										editTextPhone.setHint("Enter Mobile Number");
										editTextPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
										// The phone field is placed above the email field in the
										// dialog.
										linearLayout.addView(editTextPhone);
										linearLayout.addView(editTextEmail);
										Dialog prompt = new AlertDialog.Builder(FeeActivity_new_cust.this)
												.setMessage("Please provide details to proceed for payment:")
												.setView(linearLayout)
												.setPositiveButton("OK", (di, i) -> {
													String mailIdText = editTextEmail.getText().toString().trim();
													String mobileText = editTextPhone.getText().toString().trim();
													// Both values must pass: the email by isValidEmail
													// and the mobile as ten digits. Otherwise a toast
													// shows and the dialog closes without starting a
													// payment.
													if (isValidEmail(editTextEmail) && isValidMobile(mobileText) && mobileText.length() == 10) {
														startGatewayPayment(mobileText, mailIdText);
														merTxnId = orderIdSub;
														pendingMerTxns.add(orderIdSub);
														userPrefs.edit().putString("mer_txns", pendingMerTxns.toString()).apply();
													} else {
														Toast.makeText(FeeActivity_new_cust.this, "Invalid Email Address/Mobile Number", Toast.LENGTH_SHORT).show();
														DialogUtils.currentDialog.dismiss();
													}
												})
												.setNegativeButton("Cancel", (di, i) -> {
													DialogUtils.currentDialog.dismiss();
												})
												.create();
										// Stored in DialogUtils.currentDialog so the button
										// handlers, written while prompt is still being built, can
										// dismiss it.
										DialogUtils.currentDialog = prompt;
										// Not cancelable, so only OK or Cancel closes the dialog.
										prompt.setCancelable(false);
										prompt.show();
									} else {
										startGatewayPayment(phoneNum, emailIds);
										merTxnId = orderIdSub;
										pendingMerTxns.add(orderIdSub);
										editor = userPrefs.edit().putString("mer_txns", pendingMerTxns.toString());
										editor.apply();
									}
								} else {
									startGatewayPayment(phoneNum, emailIds);
									merTxnId = orderIdSub;
									pendingMerTxns.add(orderIdSub);
									editor = userPrefs.edit().putString("mer_txns", pendingMerTxns.toString());
									editor.apply();
								}
							} else {
								startGatewayPayment(phoneNum, emailIds);
								merTxnId = orderIdSub;
								pendingMerTxns.add(orderIdSub);
								editor = userPrefs.edit().putString("mer_txns", pendingMerTxns.toString());
								editor.apply();
							}
							// The loader is hidden once the SDK screen or the prompt has been
							// shown.
							progressLoader.hide();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(FeeActivity_new_cust.this, "Please try again", Toast.LENGTH_SHORT).show();
				}
			}
		});
		apiCall.execute();
	}

}
