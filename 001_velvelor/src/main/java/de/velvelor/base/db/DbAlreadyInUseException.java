/*
 * Unchecked wrapper that DbManager throws for one specific H2 error code met while opening the
 * database.
 */
package de.velvelor.base.db;

public class DbAlreadyInUseException extends RuntimeException {
    public DbAlreadyInUseException(Throwable cause) {
        super(cause);
    }
}
