/*
 * Stand-in for the school's server, which can't be had here. It serves the endpoints the app
 * posts JSON to, on this machine (http://localhost:8080/ by default), from the data in
 * school-data.json beside this file, and changes that data as the requests say: cart rows are
 * removed, payments are recorded and applied to the fee balances, survey answers are stored.
 * It also serves the outside payment services' stand-in (PaymentServices) under /<host>/.
 * Start it by hand from the project root, with org.json (from Robolectric's android-all) on the
 * class path, as the README says.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class SchoolServer {
    /** The school's data; requests read and change it. */
    public final JSONObject data;
    /** Razorpay's and Jodo's order APIs and Atom's verification service, served beside the school's endpoints. */
    public final PaymentServices payments;
    private HttpServer http;
    private int port;

    public SchoolServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        payments = new PaymentServices(data);
    }

    public static void main(String[] args) throws Exception {
        SchoolServer server = new SchoolServer(new File(args.length > 0 ? args[0] : "stubs/java/server/school-data.json"));
        server.start(8080);
        System.out.println("School server on http://localhost:8080/");
    }

    public void start(int port) throws IOException {
        this.port = port;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        payments.serve(http, port);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        int code = 200;
        String reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            synchronized (data) {
                JSONObject answer = answer(endpoint, request);
                if (answer == null) {
                    code = 404;
                    reply = "";
                } else {
                    reply = answer.toString();
                }
            }
        } catch (JSONException e) {
            code = 400;
            reply = "";
        }
        send(exchange, code, "application/json", reply);
    }

    static void send(HttpExchange exchange, int code, String type, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String endpoint, JSONObject request) throws JSONException {
        switch (endpoint) {
            case "getCartProducts.php":
                return cartProducts(request);
            case "clearCartProducts.php":
                return clearCart(request);
            case "surveyQuestions.php":
                return surveyQuestions(request);
            case "saveSurveyAnswer.php":
                return saveSurveyAnswer(request);
            case "get-academic-years.php":
                return academicYears(request);
            case "get-updated-group-fee-details.php":
                return feeDetails(request);
            case "payment-request-service.php":
            case "razor-payment-request-service.php":
            case "jodo-payment-request-service.php":
            case "productPaymentRequest.php":
                return paymentRequest(request);
            case "payment-response-service.php":
            case "productPaymentResponse.php":
                return paymentResult(request, isSuccessCode(request.optString("f_code")));
            case "updated-razor-payment-response-service.php":
                // A failed checkout posts its error description as comments.
                return paymentResult(request, !request.has("comments") && !request.optString("razor_payment_id").isEmpty());
            case "easebuzz-payment-request.php":
                return easebuzzAccessKey(request);
            case "generateSmartgatewayDynamicLink.php":
                return smartgatewayLink(request);
            case "jodo-payment-response-service.php":
                return jodoOrder(request);
            default:
                return null;
        }
    }

    private JSONObject cartProducts(JSONObject request) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray cart = data.getJSONArray("cart_products");
        for (int i = 0; i < cart.length(); i++) {
            JSONObject row = cart.getJSONObject(i);
            if (sameStudent(row, request)) {
                rows.put(row);
            }
        }
        JSONObject reply = new JSONObject().put("status", "success");
        if (rows.length() > 0) {
            reply.put("cart_products", rows);
        }
        return reply;
    }

    private JSONObject clearCart(JSONObject request) throws JSONException {
        JSONArray cart = data.getJSONArray("cart_products");
        JSONArray kept = new JSONArray();
        int removed = 0;
        for (int i = 0; i < cart.length(); i++) {
            JSONObject row = cart.getJSONObject(i);
            boolean chosen = !request.has("product_id") || row.getString("product_id").equals(request.getString("product_id"));
            if (sameStudent(row, request) && chosen) {
                removed++;
            } else {
                kept.put(row);
            }
        }
        data.put("cart_products", kept);
        return new JSONObject().put("status", "success").put("removed", removed);
    }

    private JSONObject surveyQuestions(JSONObject request) throws JSONException {
        JSONObject survey = survey(request);
        if (survey == null) {
            return new JSONObject().put("status", "failed").put("message", "Survey not found");
        }
        JSONArray list = new JSONArray();
        JSONArray questions = survey.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            JSONArray options = new JSONArray();
            JSONArray texts = question.getJSONArray("options");
            for (int k = 0; k < texts.length(); k++) {
                options.put(new JSONObject().put("selection_option", texts.getString(k)));
            }
            list.put(new JSONObject()
                    .put("id", question.getInt("id"))
                    .put("field_type", question.getInt("field_type"))
                    .put("survey_title_id", survey.getString("survey_title_id"))
                    .put("question_title", question.getString("question_title"))
                    .put("options", options));
        }
        return new JSONObject().put("status", "success").put("question_list", list);
    }

    private JSONObject saveSurveyAnswer(JSONObject request) throws JSONException {
        if (survey(request) == null || student(request) == null) {
            return new JSONObject().put("status", "failed").put("message", "Unknown survey or student");
        }
        data.getJSONArray("survey_answers").put(request);
        return new JSONObject().put("status", "success").put("message", "Survey submitted successfully");
    }

    private JSONObject academicYears(JSONObject request) throws JSONException {
        if (!school().getString("school_id").equals(request.optString("school_id"))) {
            return new JSONObject().put("status", "School not found");
        }
        return new JSONObject().put("status", "success").put("academicYears", data.getJSONArray("academic_years"));
    }

    private JSONObject feeDetails(JSONObject request) throws JSONException {
        String year = request.optString("academic_year");
        if (year.isEmpty()) {
            year = school().getString("current_academic_year");
        }
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        JSONArray plain = new JSONArray();
        JSONArray fees = data.getJSONArray("fees");
        for (int i = 0; i < fees.length(); i++) {
            JSONObject fee = fees.getJSONObject(i);
            if (!fee.getString("student_id").equals(request.optString("student_id")) || !fee.getString("academic_year").equals(year)) {
                continue;
            }
            JSONObject row = new JSONObject()
                    .put("fee_dts_id", fee.getString("fee_dts_id"))
                    .put("fee_head", fee.getString("fee_head"))
                    .put("term_name", fee.getString("term_name"))
                    .put("term_date", fee.getString("term_date"))
                    .put("total_fee", fee.getInt("total_fee"))
                    .put("paid_amount", fee.getInt("paid_amount"))
                    .put("balance", fee.getInt("total_fee") - fee.getInt("paid_amount"));
            if (fee.getString("group").isEmpty()) {
                plain.put(row);
            } else {
                groups.computeIfAbsent(fee.getString("group"), g -> new JSONArray()).put(row);
            }
        }
        JSONObject school = school();
        boolean ownSchool = school.getString("school_id").equals(request.optString("school_id"));
        return new JSONObject()
                .put("status", "success")
                .put("groupfees", groups.isEmpty() ? new JSONArray() : new JSONObject(groups))
                .put("feeDetails", plain)
                .put("gateway_details", ownSchool && school.has("gateway_details") ? school.get("gateway_details") : false);
    }

    private JSONObject paymentRequest(JSONObject request) throws JSONException {
        JSONObject student = student(request);
        if (student == null) {
            return new JSONObject().put("status", 0).put("message", "Unknown student");
        }
        JSONArray transactions = data.getJSONArray("transactions");
        String id = String.valueOf(transactions.length() + 1);
        String merTxn = request.optString("mer_txn");
        if (merTxn.isEmpty()) {
            merTxn = "TXN" + id;
        }
        JSONObject transaction = new JSONObject()
                .put("transaction_id", id)
                .put("mer_txn", merTxn)
                .put("student_id", student.getString("student_id"))
                .put("request", request)
                .put("status", "pending");
        transactions.put(transaction);
        return new JSONObject()
                .put("status", 1)
                .put("transaction_id", id)
                .put("mer_txn", merTxn)
                .put("residence_phone", student.get("residence_phone"))
                .put("parent_email", student.get("parent_email"));
    }

    private JSONObject paymentResult(JSONObject request, boolean paid) throws JSONException {
        JSONObject transaction = find(data.getJSONArray("transactions"), "transaction_id", request.optString("transaction_id"));
        if (transaction == null || !transaction.getString("status").equals("pending")) {
            return new JSONObject().put("status", 0).put("message", "Unknown transaction");
        }
        transaction.put("result", request);
        if (!paid) {
            transaction.put("status", "failed");
            return new JSONObject().put("status", 0).put("message", "Payment not completed");
        }
        transaction.put("status", "paid");
        JSONObject paidFor = transaction.getJSONObject("request");
        String[] feeIds = paidFor.optString("fee_dts_id").split(",");
        String[] amounts = paidFor.optString("amounts").split(",");
        for (int i = 0; i < feeIds.length && i < amounts.length; i++) {
            JSONObject fee = find(data.getJSONArray("fees"), "fee_dts_id", feeIds[i]);
            if (fee != null) {
                fee.put("paid_amount", fee.getInt("paid_amount") + Integer.parseInt(amounts[i].trim()));
            }
        }
        String invoiceId = "INV" + transaction.getString("transaction_id");
        transaction.put("invoice_id", invoiceId);
        return new JSONObject().put("status", 1).put("invoice_id", invoiceId).put("message", "Payment recorded");
    }

    private JSONObject easebuzzAccessKey(JSONObject request) throws JSONException {
        JSONObject transaction = pendingByMerTxn(request);
        if (transaction == null) {
            return new JSONObject().put("status", 0).put("message", "Unknown transaction");
        }
        String key = sha256(request.optString("login") + "|" + transaction.getString("mer_txn") + "|" + request.optString("amt"));
        transaction.put("access_key", key);
        return new JSONObject().put("status", 1).put("data", key);
    }

    private JSONObject smartgatewayLink(JSONObject request) throws JSONException {
        JSONObject transaction = pendingByMerTxn(request);
        if (transaction == null) {
            return new JSONObject().put("status", 0).put("message", "Unknown transaction");
        }
        String link = "http://localhost:" + port + "/pay/" + transaction.getString("mer_txn");
        return new JSONObject().put("status", 1).put("payment_links", new JSONObject().put("web", link));
    }

    private JSONObject jodoOrder(JSONObject request) throws JSONException {
        JSONObject transaction = find(data.getJSONArray("transactions"), "transaction_id", request.optString("transaction_id"));
        if (transaction == null) {
            return new JSONObject().put("status", 0);
        }
        transaction.put("order_id", request.optString("mmp_txn"));
        return new JSONObject().put("status", 1);
    }

    private static boolean isSuccessCode(String code) {
        return code.equalsIgnoreCase("ok") || code.equalsIgnoreCase("success");
    }

    private JSONObject pendingByMerTxn(JSONObject request) throws JSONException {
        JSONObject transaction = find(data.getJSONArray("transactions"), "mer_txn", request.optString("mer_txn"));
        return transaction != null && transaction.getString("status").equals("pending") ? transaction : null;
    }

    private JSONObject school() throws JSONException {
        return data.getJSONObject("school");
    }

    private JSONObject student(JSONObject request) throws JSONException {
        JSONObject student = find(data.getJSONArray("students"), "student_id", request.optString("student_id"));
        return student != null && sameStudent(student, request) ? student : null;
    }

    private JSONObject survey(JSONObject request) throws JSONException {
        JSONObject survey = find(data.getJSONArray("surveys"), "survey_title_id", request.optString("survey_title_id"));
        return survey != null && survey.getString("school_id").equals(request.optString("school_id")) ? survey : null;
    }

    private static boolean sameStudent(JSONObject row, JSONObject request) throws JSONException {
        return row.getString("school_id").equals(request.optString("school_id")) && row.getString("student_id").equals(request.optString("student_id"));
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
