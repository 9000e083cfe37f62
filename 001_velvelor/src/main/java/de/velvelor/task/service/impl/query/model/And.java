package de.velvelor.task.service.impl.query.model;

import de.velvelor.base.util.XCollectionUtils;

/**
 * Evaluates to <code>true</code> only if all contained expressions evaluate to <code>true</code>.
 * Without any contained expression <code>false</code> is returned.
 */
public class And<T_ENTITY> extends AbstractConjoiner<T_ENTITY>
{
    @Override
    public boolean evaluate(T_ENTITY entity, PropertyResolver<T_ENTITY> propertyResolver)
    {
        // Stops at the first false, so later expressions are not evaluated. An empty And is false,
        // not vacuously true.
        if (XCollectionUtils.isNotEmpty(expressions))
        {
            for (Expression<T_ENTITY> expr : expressions)
            {
                if (!expr.evaluate(entity, propertyResolver))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
