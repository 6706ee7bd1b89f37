package com.pelnomex.devotionalv2;

/**
 * Answer to a DevotionalRequest, called on the main thread.
 */
public interface DevotionalRequestHandler {
    void handleSuccess(String message);

    void handleFailure(String message);
}
