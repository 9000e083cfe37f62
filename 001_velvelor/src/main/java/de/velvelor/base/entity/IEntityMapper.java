/*
 * Contract for moving entities to and from JDBC. mapFromEntity fills a statement's parameters,
 * mapToEntity reads the current row, and mapResultSet drives a whole ResultSet through
 * mapToEntity. The static helpers convert dates, enums and nullable longs, turning null into null
 * in both directions.
 */
package de.velvelor.base.entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface IEntityMapper<T extends AbstractEntity> {
    
    void mapFromEntity(T entity, PreparedStatement statement) throws SQLException;
    
    /**
     * Advances rs from its current position past the last row, creating one entity per row. A
     * result with no rows gives an empty list, not null.
     */
    default List<T> mapResultSet(ResultSet rs) throws SQLException {
        assert rs != null;
        
        List<T> result = new ArrayList<>();
        
        while (rs.next()) {
            result.add(mapToEntity(rs));
        }
        
        return result;
    }
    
    /**
     * Reads only the row rs currently points at. mapResultSet moves the cursor, so this method
     * must not.
     */
    T mapToEntity(ResultSet rs) throws SQLException;
    
    static Date fromSqlDate(java.sql.Date sqlDate) {
        return sqlDate != null ? new Date(sqlDate.getTime()) : null;
    }

/**
     * Transforms a {@code Timestamp} into a {@code java.util.Date}. A {@code null} value is possible.
     */
    static Date fromTimestamp(Timestamp ts) {
        return (ts != null) ? new Date(ts.getTime()) : null;
    }
    
    static <E extends Enum<E>> E getEnum(ResultSet rs, final String column, final Class<E> enumClass) throws SQLException {
        assert rs != null;
        assert column != null;
        assert enumClass != null;
        
        String eString = rs.getString(column);
        // A SQL NULL gives null. A stored text that matches no constant name makes Enum.valueOf
        // throw IllegalArgumentException.
        return eString != null ? Enum.valueOf(enumClass, eString) : null;
    }
    
    static Long getLong(ResultSet rs, final String column) throws SQLException {
        assert rs != null;
        assert column != null;
        
        // getLong returns 0 for a SQL NULL, so wasNull is what tells a NULL column apart from a
        // stored 0.
        long l = rs.getLong(column);
        if (rs.wasNull()) {
            return null;
        }
        
        return Long.valueOf(l);
    }
    
    static void setEnum(PreparedStatement s, int idx, Enum<?> e) throws SQLException {
        assert s != null;
        
        // Writes e.toString(). getEnum reads it back with Enum.valueOf, so a round trip depends on
        // toString returning the constant name.
        s.setString(idx, (e != null ? e.toString() : null));
    }
    
    static void setLong(PreparedStatement s, int idx, Long l) throws SQLException {
        assert s != null;
        
        // setObject with BIGINT writes a SQL NULL for a null Long and avoids unboxing it.
        s.setObject(idx, l, Types.BIGINT);
    }
    
    static java.sql.Date toSqlDate(Date d) {
        return d != null ? new java.sql.Date(d.getTime()) : null;
    }
    
/**
     * Transforms a {@code java.util.Date} into a {@code Timestamp}. A {@code null} value is possible.
     */
    static Timestamp toTimestamp(Date d) {
        return (d != null) ? new Timestamp(d.getTime()) : null;
    }
    
}
