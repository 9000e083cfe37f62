package de.velvelor.task.service.impl.query.model;

/**
 * Maps '&' to a new And and '|' to a new Or; any other character returns null.
 */
public class ConjoinerFactory
{
    public static <T_ENTITY> AbstractConjoiner<T_ENTITY> fromSymbol(char c)
    {
        switch (c)
        {
            case '&':
                return new And<T_ENTITY>();
            case '|':
                return new Or<T_ENTITY>();
            default:
                return null;
        }
    }

    private ConjoinerFactory()
    {
        // do not instantiate
    }
}
