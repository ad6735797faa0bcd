package engine.core;

/**
 * What a Connection answers.
 */
public interface ResponseListener {

    public void handleResponse(String responseText);

    public void showError(String errorMessage);

    // The reply that a cached connection gives to the listener's next request.
    public String nextPayload();
}
