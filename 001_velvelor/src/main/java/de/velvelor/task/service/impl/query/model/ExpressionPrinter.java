/*
 * Renders an expression tree as indented multi-line text. asTree starts with an empty line, then
 * printExpression recurses. A conjoiner prints its upper-cased class name, with each child one
 * level (three spaces) deeper, and a comparison prints its toString. For example, AND over [a=1]
 * and OR([b=2]) prints "AND", "   [a=1]", "   OR", "      [b=2]".
 */
package de.velvelor.task.service.impl.query.model;

import de.velvelor.base.util.XCollectionUtils;

public class ExpressionPrinter
{
    private static final int INDENT_PER_LEVEL = 3;

    private final Expression<?>     exp;
    /**
     * Accumulates the output of the whole tree walk and is never cleared.
     */
    private StringBuilder sb = new StringBuilder();

    public ExpressionPrinter(Expression<?> exp)
    {
        super();
        assert exp != null;
        this.exp = exp;
    }

    public String asTree()
    {
        appendLn("");
        printExpression(this.exp, 0);
        return sb.toString();
    }

    private void appendLn(String s)
    {
        sb.append(s).append("\n");
    }

    private void indent(int level)
    {
        int indent = level * INDENT_PER_LEVEL;
        for (int i = 0; i < indent; i++)
        {
            sb.append(" ");
        }
    }

    private void printCompareExp(AbstractCompareExpression<?, ?> compExp, int level)
    {
        indent(level);
        appendLn(compExp.toString());
    }

    private void printConj(AbstractConjoiner<?> conj, int level)
    {
        // An empty conjoiner prints nothing, not even its name, and contributes no lines.
        if (XCollectionUtils.isNotEmpty(conj.getExpressions()))
        {
            indent(level);
            appendLn(conj.getClass().getSimpleName().toUpperCase());
            level++;
            for (Expression<?> exp : conj.getExpressions())
            {
                printExpression(exp, level);
            }
        }
    }

    private void printExpression(Expression<?> exp, int level)
    {
        // Only the two known base types can be printed; any other Expression implementation
        // throws.
        if (AbstractConjoiner.class.isAssignableFrom(exp.getClass()))
        {
            printConj((AbstractConjoiner<?>)exp, level);
        }
        else if (AbstractCompareExpression.class.isAssignableFrom(exp.getClass()))
        {
            printCompareExp((AbstractCompareExpression<?, ?>)exp, level);
        }
        else
        {
            throw new RuntimeException("Unexpected expression type '" + exp.getClass() + "'");
        }
    }
}
