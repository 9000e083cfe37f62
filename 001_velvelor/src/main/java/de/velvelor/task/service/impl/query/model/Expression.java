/*
 * Tests whether an entity matches, reading its properties through the resolver.
 */
package de.velvelor.task.service.impl.query.model;

public interface Expression<T_ENTITY>
{
    boolean evaluate(T_ENTITY entity, PropertyResolver<T_ENTITY> propertyResolver);
}
