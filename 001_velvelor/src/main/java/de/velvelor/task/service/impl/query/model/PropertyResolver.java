/*
 * Supplies an entity's property by name, with the return type inferred by the caller.
 */
package de.velvelor.task.service.impl.query.model;

public interface PropertyResolver<T_ENTITY>
{
    public <T_PROPERTY> T_PROPERTY getPropertyValue(T_ENTITY entity, String property);
}
