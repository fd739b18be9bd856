/*
 * Lets a caller poll whether something has become ready; GVideoPlayer reports whether its stream
 * is prepared.
 */
package app.core;

public interface ReadyChecker {
    boolean isReady();
}
