/*
 * Callback interface for stream consumers: subscription handle, values, error, completion.
 */
package app.events;

public interface Subscriber<T> {
    void onError(Throwable error);

    void onComplete();

    void onNext(T value);

    void onSubscribe(Subscription subscription);
}
