/*
 * Factory helpers that build or immediately throw unchecked exceptions for fatal states, plus a
 * helper that reports an unhandled switch case with the offending value in its message.
 */
package de.velvelor.base.error;

// -------------------------------------------------------------
public final class Emergency {

    // -------------------------------------------------------------
    public static RuntimeException create(String message) {
        return create(message, null);
    }

    // -------------------------------------------------------------
    public static RuntimeException create(String message, Throwable e) {
        return new RuntimeException(message, e);
    }

    // -------------------------------------------------------------
    public static void now(String message) {
        now(message, null);
    }

    // -------------------------------------------------------------
    public static void now(String message, Throwable e) {
        // Declared void yet always throws, so the compiler still needs a return or throw after a
        // call to it.
        throw create(message, e);
    }

    // -------------------------------------------------------------
    public static void unexpectedValueInSwitch(Object value) {
        throw new IllegalArgumentException("Unexpected value in switch '" + value + "'");
    }
}
