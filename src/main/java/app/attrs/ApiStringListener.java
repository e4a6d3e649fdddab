package app.attrs;

/**
 * Receives the body of a server reply, or "" when the request failed.
 */
public interface ApiStringListener {
    void onResult(String response);
}
