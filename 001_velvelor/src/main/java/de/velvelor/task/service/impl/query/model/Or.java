/*
 * Matches if any child expression matches, stopping at the first true child. With no children it
 * returns false.
 */
package de.velvelor.task.service.impl.query.model;

import de.velvelor.base.util.XCollectionUtils;

public class Or<T_ENTITY> extends AbstractConjoiner<T_ENTITY>
{
    @Override
    public boolean evaluate(T_ENTITY entity, PropertyResolver<T_ENTITY> propertyResolver)
    {
        if (XCollectionUtils.isNotEmpty(expressions))
        {
            for (Expression<T_ENTITY> term : expressions)
            {
                if (term.evaluate(entity, propertyResolver))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
