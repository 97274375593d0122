/*
 * Handle a subscriber uses to request more values or cancel.
 */
package app.events;

public interface Subscription {
    void cancel();

    void request(long count);
}
