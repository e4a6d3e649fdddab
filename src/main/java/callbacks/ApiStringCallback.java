package callbacks;

/**
 * Receives the body of a server reply, or "" when the request failed.
 */
public interface ApiStringCallback {
    void onResult(String response);
}
