/*
 * An unchecked exception, so it can be passed to a listener or thrown without being declared.
 */
package com.zaltelio.service;

public class ZaltelioException extends RuntimeException {
    public ZaltelioException(String message) {
        super(message);
    }
}
