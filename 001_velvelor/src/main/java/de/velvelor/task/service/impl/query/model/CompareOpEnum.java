/*
 * Comparison operators with their textual symbols. fromSymbol and isCompOpChar read lookup tables
 * that are built once from all constants.
 */
package de.velvelor.task.service.impl.query.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum CompareOpEnum
{
    CONTAINS(":"), NOT_CONTAINS("!:"),

    EQUALS("="), NOT_EQUALS("!="),

    GT(">"), GT_EQUALS(">="),

    LT("<"), LT_EQUALS("<=");

    /**
     * Returns null for an unknown symbol such as "=>".
     */
    public static CompareOpEnum fromSymbol(String symbol)
    {
        return SYMBOL_TO_ENUM.get(symbol);
    }

    /**
     * True for any character occurring in some symbol, which means ':', '!', '=', '>' or '<'.
     */
    public static boolean isCompOpChar(char c)
    {
        return COMP_OP_CHARS.contains(Character.valueOf(c));
    }

    /**
     * Joins the symbols, not the names, giving ":,!:,=,!=,>,>=,<,<=".
     */
    public static String valuesAsString()
    {
        StringBuilder sb = new StringBuilder();
        for (CompareOpEnum e : CompareOpEnum.values())
        {
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append(e);
        }
        return sb.toString();
    }

    private static final Map<String, CompareOpEnum> SYMBOL_TO_ENUM = new HashMap<>();
    private static final Set<Character>             COMP_OP_CHARS  = new HashSet<>();
    /**
     * Enum constants are created before this block runs, so values() is fully populated here.
     */
    static
    {
        for (CompareOpEnum e : CompareOpEnum.values())
        {
            SYMBOL_TO_ENUM.put(e.getSymbol(), e);
            for (int i = 0; i < e.getSymbol().length(); i++)
            {
                COMP_OP_CHARS.add(e.getSymbol().charAt(i));
            }
        }
    }

    private final String symbol;

    private CompareOpEnum(String symbol)
    {
        this.symbol = symbol;
    }

    public String getSymbol()
    {
        return symbol;
    }

    /**
     * Returns the symbol, so string concatenation and toString output show "=" rather than EQUALS.
     */
    @Override
    public String toString()
    {
        return String.valueOf(symbol);
    }
}
