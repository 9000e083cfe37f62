package de.velvelor.base.tree;

/**
 * The exception which is thrown when a circular reference has been detected.
 */
public class CircularReferenceException extends RuntimeException {

    /** Constructor. */
    public CircularReferenceException() {
    }


    /**
     * Constructor.
     * 
     * @param msg
     *            the detail message
     */
    public CircularReferenceException(String msg) {
        // Unchecked, so tree operations can throw it without declaring it.
        super(msg);
    }
}
