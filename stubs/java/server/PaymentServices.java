/*
 * Stand-in for the three outside payment services that the fee screen calls at fixed https
 * addresses, which no machine here reaches: Razorpay's order API (api.razorpay.com), Jodo's
 * order API (ext.jodo.in) and Atom's verification service (payment.atomtech.in).
 * install() routes https requests in this JVM for exactly these hosts to the school's server
 * stand-in on this machine, as http://localhost:<port>/<host><path>; every other https host stays
 * unreachable. The routing keeps no state of its own (the port is a system property), so it
 * serves every test class, although a JVM takes one URL handler factory only.
 * The school's server answers those paths here, from each request, keeping the orders in its
 * data. Atom's verification is billing: it answers unpaid unless a test's own call to markPaid
 * has marked the transaction paid.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PaymentServices {
    private static final List<String> HOSTS = Arrays.asList("api.razorpay.com", "ext.jodo.in", "payment.atomtech.in");
    private static final String PORT = "payment.services.port";
    private final JSONObject data;
    private int port;

    PaymentServices(JSONObject data) {
        this.data = data;
    }

    /** Routes https requests for the three services to the school's server stand-in on this port. */
    public static void install(int port) {
        boolean installed = System.getProperty(PORT) != null;
        System.setProperty(PORT, String.valueOf(port));
        if (installed) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOSTS.contains(url.getHost())) {
                    throw new UnknownHostException(url.getHost() + " is not reachable here");
                }
                return new URL("http", "localhost", Integer.getInteger(PORT), "/" + url.getHost() + url.getFile()).openConnection();
            }
        });
    }

    /** Marks an Atom transaction, by its merchant transaction id, as paid. */
    public void markPaid(String merTxn) throws JSONException {
        synchronized (data) {
            list("atom_paid").put(merTxn);
        }
    }

    void serve(HttpServer http, int port) {
        this.port = port;
        for (String host : HOSTS) {
            http.createContext("/" + host + "/", this::handle);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getPath().split("/")[1];
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String reply;
        try {
            synchronized (data) {
                if (host.equals("payment.atomtech.in")) {
                    reply = atomVerification(query(exchange.getRequestURI().getRawQuery()));
                } else if (host.equals("api.razorpay.com")) {
                    String auth = exchange.getRequestHeaders().getFirst("Authorization");
                    if (auth == null || !auth.startsWith("Basic ") || auth.length() == 6) {
                        code = 401;
                        reply = new JSONObject().put("error", new JSONObject().put("code", "BAD_REQUEST_ERROR")
                                .put("description", "Authentication failed")).toString();
                    } else {
                        reply = razorpayOrder(new JSONObject(body)).toString();
                    }
                } else if (exchange.getRequestHeaders().getFirst("Key") == null || exchange.getRequestHeaders().getFirst("Secret") == null) {
                    code = 401;
                    reply = new JSONObject().put("status", "failure").put("message", "Key and Secret are required").toString();
                } else {
                    reply = jodoOrder(new JSONObject(body)).toString();
                }
            }
        } catch (JSONException | NumberFormatException e) {
            code = 400;
            reply = "";
        }
        SchoolServer.send(exchange, code, host.equals("payment.atomtech.in") ? "text/xml" : "application/json", reply);
    }

    private JSONObject razorpayOrder(JSONObject request) throws JSONException {
        JSONArray orders = list("razorpay_orders");
        JSONObject order = new JSONObject()
                .put("id", "order_RZP" + (orders.length() + 1))
                .put("amount", request.getInt("amount"))
                .put("currency", request.getString("currency"))
                .put("receipt", request.optString("receipt"))
                .put("status", "created");
        orders.put(order);
        return order;
    }

    private JSONObject jodoOrder(JSONObject request) throws JSONException {
        JSONArray orders = list("jodo_orders");
        String orderId = "JODO" + (orders.length() + 1);
        long amount = 0;
        JSONArray details = request.getJSONArray("details");
        for (int i = 0; i < details.length(); i++) {
            amount += Long.parseLong(details.getJSONObject(i).getString("amount"));
        }
        orders.put(new JSONObject().put("order_id", orderId).put("identifier", request.getString("identifier"))
                .put("amount", amount));
        return new JSONObject().put("status", "success").put("data", new JSONObject()
                .put("order_id", orderId)
                .put("redirect_url", "http://localhost:" + port + "/ext.jodo.in/pay/" + orderId));
    }

    private String atomVerification(Map<String, String> query) throws JSONException {
        String merTxn = query.getOrDefault("merchanttxnid", "");
        boolean paid = false;
        JSONArray paidTxns = list("atom_paid");
        for (int i = 0; i < paidTxns.length(); i++) {
            paid |= paidTxns.getString(i).equals(merTxn);
        }
        String amount = String.format(Locale.ROOT, "%.2f", Double.parseDouble(query.getOrDefault("amt", "0")));
        StringBuilder xml = new StringBuilder("<VerifyOutput")
                .append(attribute("MerchantID", query.getOrDefault("merchantid", "")))
                .append(attribute("MerchantTxnID", merTxn))
                .append(attribute("AMT", amount))
                .append(attribute("VERIFIED", paid ? "SUCCESS" : "FAILED"));
        if (paid) {
            xml.append(attribute("BID", "BANK-" + merTxn))
                    .append(attribute("atomtxnId", "ATOM-" + merTxn))
                    .append(attribute("discriminator", "NB"))
                    .append(attribute("surcharge", "0.00"));
        }
        return xml.append("/>").toString();
    }

    private JSONArray list(String key) throws JSONException {
        if (!data.has(key)) {
            data.put(key, new JSONArray());
        }
        return data.getJSONArray(key);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String attribute(String name, String value) {
        return " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
    }
}
