/*
 * Receives the result of loading an ad of type T: loaded or failed.
 */
package app.ads;

public interface AdListener<T extends AdInstance> {
  void onAdLoaded(T ad);

  void onAdFailedToLoad(T ad);
}
