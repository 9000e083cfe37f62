/*
 * Mutable slot for one shared JDBC connection: anyone can read it, but only classes in this
 * package can replace it.
 */
package de.velvelor.base.db;

import java.sql.Connection;

public class DbConnectionHolder {
    private Connection c;

    public Connection getConnection() {
        return this.c;
    }

    void setConnection(Connection c) {
        this.c = c;
    }
}
