/*
 * Static helpers shared by both parsers for classifying characters and for reading quoted,
 * parenthesised or bare strings from a ParserContext. Reserved symbols (the quote, the
 * parentheses, compare-operator characters and conjoiners) end property names and bare values, so
 * they define the token boundaries of the query language.
 */
package de.velvelor.task.service.impl.query.parser;

import de.velvelor.application.i18n.Messages;
import de.velvelor.task.service.impl.query.model.CompareOpEnum;
import de.velvelor.task.service.impl.query.model.ConjoinerFactory;

class ParserUtil {
    static final char STRING_VALUE_DELIMITER = '\'';
    
    static final char SUB_EXPRESSION_START_DELIMITER = '(';

    static final char SUB_EXPRESSION_END_DELIMITER = ')';

    
    static boolean isCompareOp(final String symbol) {
        return CompareOpEnum.fromSymbol(symbol) != null;
    }

    static boolean isConjoiner(final char symbol) {
        return ConjoinerFactory.fromSymbol(symbol) != null;
    }

    
    static boolean isReservedSymbol(final char symbol) {
        return isStringDelimiter(symbol)
                || isSubExpressionDelimiter(symbol)
                || CompareOpEnum.isCompOpChar(symbol)
                || isConjoiner(symbol);
    }

    static boolean isStringDelimiter(final char symbol) {
        return symbol == STRING_VALUE_DELIMITER;
    }
    static boolean isSubExpressionDelimiter(final char symbol) {
        return symbol == SUB_EXPRESSION_START_DELIMITER || symbol == SUB_EXPRESSION_END_DELIMITER;
    }

    
    /**
     * Starts on the opening delimiter and returns the text up to the matching end delimiter,
     * without either delimiter, leaving the cursor just after the end. For example, '(a (b) c)'
     * gives 'a (b) c', because the inner pair raises and then lowers nestedLevel.
     */
    static String parseDelimitedString(final ParserContext ctx, 
                                       final char startDelimiter, 
                                       final char endDelimiter) throws ParseException {
        assert ctx.hasMore() && ctx.read() == startDelimiter;
        StringBuilder value = new StringBuilder();
        
        ctx.parseIdx++;
        int startDelimiterIdx = ctx.parseIdx;
        boolean finished = false;
        int nestedLevel = 0;
        
        char c = ' ';
        while(!finished && ctx.hasMore()) {
            c = ctx.consume();
            
            if (c != endDelimiter) {
                value.append(c);
                if (c == startDelimiter) {
                    // start delimiter before end delimiter increases nested level
                    nestedLevel++;
                }
            } else if (nestedLevel == 0) {
                finished = true;
            } else {
                nestedLevel--;
                value.append(c);
            }
        }
        
        if (!finished) {
            // Resetting to just after the opening delimiter makes the error span mark the opening
            // delimiter itself.
            ctx.parseIdx = startDelimiterIdx;
            throw new ParseException(ctx, 
                                     Messages.SEARCH_PARSER_UNCLOSED_DELIMITER, 
                                     startDelimiter, 
                                     endDelimiter, 
                                     ctx);
        }

        return value.toString();
    }

    
    /**
     * Stops before a blank or reserved symbol without consuming it, so it returns an empty string
     * when the cursor already sits on one.
     */
    static String parseUndelimitedString(final ParserContext ctx) {
        StringBuilder value = new StringBuilder();
        
        char c = ' ';
        while(ctx.hasMore()) {
            c = ctx.consume();
            if (c == ' ' || isReservedSymbol(c)) {
                ctx.parseIdx--;
                break;
            }
            value.append(c);
        }
        return value.toString().trim();
    }

    
    /**
     * Tries one character first, then two; the string must not be empty, since charAt(0) is read
     * unconditionally.
     */
    static boolean startsWithCompOp(final String string) {
        assert string != null;

        String compOpCandidate = "" + string.charAt(0);
        CompareOpEnum compOp = CompareOpEnum.fromSymbol(compOpCandidate);
        if (compOp == null && string.length() > 1) {
            compOpCandidate = compOpCandidate + string.charAt(1);
            compOp = CompareOpEnum.fromSymbol(compOpCandidate);
        }

        return compOp != null;
    }
    
    
    /**
     * Prevents instantiation.
     */
    private ParserUtil() { }
}
