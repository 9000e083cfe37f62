/*
 * Checked exception for a failed authorization, with or without a message.
 */
package de.velvelor.google.exception;

public class AuthorizationFailedException extends Exception {

    public AuthorizationFailedException() {
    }

    public AuthorizationFailedException(final String message) {
        super(message);
    }

}
