package de.velvelor.task.service.impl.query.sql;

/**
 * Map a property name to a sql column name.
 * 
 */
public interface IPropertyToColumnMapper {

    /**
     * The returned name is appended verbatim into the SQL text, with no quoting added.
     */
    String map(String property);

}
