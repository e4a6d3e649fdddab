/*
 * Names of the server's payment scripts, kept as relative paths that callers join to the base
 * address. The outer constants cover the fee gateways and the nested class the product cart.
 */
package api;

/**
 * Payment endpoints of the school's server, relative to ApiConfig.getBaseUrl().
 */
public class ApiEndpoints {
    public static final String PAYMENT_REQUEST = "payment-request-service.php";
    public static final String PAYMENT_RESPONSE = "payment-response-service.php";
    public static final String RAZORPAY_PAYMENT_REQUEST = "razor-payment-request-service.php";
    public static final String JODO_PAYMENT_REQUEST = "jodo-payment-request-service.php";

    /** The product cart's payments. */
    public static class PaymentEndpoints {
        public static final String INITIATE_PAYMENT = "productPaymentRequest.php";
        public static final String CONFIRM_PAYMENT = "productPaymentResponse.php";
    }
}
