/*
 * Unchecked wrapper that DbManager throws for two other H2 error codes met while opening the
 * database.
 */
package de.velvelor.base.db;

public class DbCorruptedException extends RuntimeException {
    public DbCorruptedException(Throwable cause) {
        super(cause);
    }
}
