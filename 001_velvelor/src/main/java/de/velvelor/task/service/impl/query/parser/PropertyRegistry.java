/*
 * Names the queryable properties and their types; null means unknown.
 */
package de.velvelor.task.service.impl.query.parser;

import java.util.Set;

public interface PropertyRegistry {
    public Set<String> getAllProperties();
    
    public Class<?> getPropertyType(String propertyName);
}
