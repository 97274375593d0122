package app.player.page;

/**
 * Callback receiving a string result.
 */
public interface StringCallback {
    /**
     * A single-method interface, so it can be written as a lambda.
     */
    void onResult(String value);
}
