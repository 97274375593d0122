/*
 * Declares an empty interface; implementers gain no methods from it.
 */
package app.subtitle;

public interface SubtitleCallback {
}
