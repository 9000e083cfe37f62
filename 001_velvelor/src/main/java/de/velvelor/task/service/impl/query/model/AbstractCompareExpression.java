/*
 * Base for leaf comparisons in a query expression tree: it holds a property name, an operator, a
 * comparison value and an invert flag. The final evaluate rejects empty values paired with
 * anything but EQUALS or NOT_EQUALS, then hands the entity and resolver to the subclass's
 * doEvaluate and negates the result when invert is set. Subclasses declare their allowed operators
 * through getValidCompareOps, which supports consults.
 */
package de.velvelor.task.service.impl.query.model;

import de.velvelor.base.util.XDateUtils;
import de.velvelor.base.util.XStringUtils;

import java.util.Date;
import java.util.Set;

public abstract class AbstractCompareExpression<T_ENTITY, T_PROPERTY> implements Expression<T_ENTITY>
{
    protected CompareOpEnum  compareOp; 
    
    protected boolean        invert;
    
    protected String         property;
    
    protected T_PROPERTY     value;
    
    public AbstractCompareExpression()
    {
        super();
    }
    
    public AbstractCompareExpression(String attribute, CompareOpEnum compareOp, T_PROPERTY value)
    {
        this.property = attribute;
        this.compareOp = compareOp;
        this.value = value;
    }
    
    /**
     * Final, so the empty-value check always runs before any subclass logic; doEvaluate is called
     * once in either branch, and an inverted expression returns exactly the opposite of the plain
     * one.
     */
    @Override
    public final boolean evaluate(T_ENTITY entity, PropertyResolver<T_ENTITY> propertyResolver)
    {
        assertEqualsCompOpForEmptyValue();
        
        return invert ? !doEvaluate(entity, propertyResolver) : doEvaluate(entity, propertyResolver);
    }

    public CompareOpEnum getCompareOp()
    {
        return compareOp;
    }

    public String getProperty()
    {
        return property;
    }

    public abstract Set<CompareOpEnum> getValidCompareOps();
    
    public T_PROPERTY getValue()
    {
        return value;
    }
    
    public boolean isInvert()
    {
        return invert;
    }

    public void setCompareOp(CompareOpEnum compareOp)
    {
        this.compareOp = compareOp;
    }

    public void setInvert(boolean invert)
    {
        this.invert = invert;
    }
    
    public void setProperty(String property)
    {
        this.property = property;
    }

    /**
     * The cast is unchecked and erased at runtime, so a value of the wrong type is accepted here
     * and only fails later where doEvaluate uses it.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value)
    {
        this.value = (T_PROPERTY)value;
    }

    /**
     * evaluate does not call this; operators outside the set reach the subclass switch instead.
     */
    public boolean supports(CompareOpEnum compareOp)
    {
        return getValidCompareOps().contains(compareOp);
    }
    
    /**
     * Builds "[", an optional "!", the property, the operator symbol and the value, e.g.
     * "[!name=foo]"; Date values go through XDateUtils.format.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();

        builder.append("[");
        if (invert)
        {
            builder.append("!");
        }

        builder.append(property);
        builder.append(compareOp);

        if (value instanceof Date)
        {
            builder.append(XDateUtils.format((Date)value));
        }
        else
        {
            builder.append(value);
        }

        builder.append("]");

        return builder.toString();
    }

	/**
	 * A null value, or a String value that XStringUtils counts as empty, is allowed only with
	 * EQUALS or NOT_EQUALS; with GT, CONTAINS and the others it throws, so those branches always
	 * see a non-empty value.
	 */
	protected void assertEqualsCompOpForEmptyValue()
	{
		if ((value == null || isEmptyStringValue()) && compareOp != CompareOpEnum.EQUALS && compareOp != CompareOpEnum.NOT_EQUALS)
		{
			throw new RuntimeException("An empty value can only be used with the equals compare operator!");
		}
	}

    private boolean isEmptyStringValue()
	{
		if (value instanceof String)
		{
			return XStringUtils.isEmpty((String) value);
		}
		return false;
	}

    protected abstract boolean doEvaluate(T_ENTITY entity, PropertyResolver<T_ENTITY> propertyResolver); 
}
