/*
 * Base for nodes that combine child expressions, which subclasses such as Or evaluate in insertion
 * order. Children live in a mutable list, and getExpressions returns that same list rather than a
 * copy.
 */
package de.velvelor.task.service.impl.query.model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractConjoiner<T_ENTITY> implements Expression<T_ENTITY>
{
    protected final List<Expression<T_ENTITY>> expressions = new LinkedList<>(); 
     
    public void addExpression(Expression<T_ENTITY> expression)
    {
        // These asserts only take effect when assertions are enabled; otherwise a null child is
        // stored.
        assert expression != null;
        this.expressions.add(expression);
    }

    public void addExpressions(List<Expression<T_ENTITY>> expressions)
    {
        assert expressions != null;
        this.expressions.addAll(expressions);
    }

    @Override
    public abstract boolean evaluate(T_ENTITY entity, PropertyResolver<T_ENTITY> propertyResolver);

    public List<Expression<T_ENTITY>> getExpressions()
    {
        return expressions;
    }
    
    /**
     * Joins children with the upper-cased class name, e.g. "([a=1] AND [b=2])"; an empty conjoiner
     * yields "", even when nested inside another.
     */
    @Override
    public String toString()
    {
        if (expressions.isEmpty())
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (Iterator<Expression<T_ENTITY>> i = expressions.iterator(); i.hasNext();)
        {
            sb.append(i.next());
            if (i.hasNext())
            {
                sb.append(" ");
                sb.append(this.getClass().getSimpleName().toUpperCase());
                sb.append(" ");
            }
        }
        sb.append(")");
        return sb.toString();
    }        
}
