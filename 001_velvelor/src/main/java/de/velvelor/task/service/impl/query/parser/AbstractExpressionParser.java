/*
 * Turns a query string into a tree of expressions. parse walks the trimmed text term by term and
 * joins the terms with explicit conjoiner symbols, or with an implicit AND when only blanks
 * separate them, so that AND binds tighter than OR. Each term is one of three kinds: a
 * parenthesised sub-query parsed recursively, a quoted or bare text search built by the subclass
 * through createTextSearchExpression, or a compare expression handed to the shared
 * CompareExpressionParser. One ParserContext carries the cursor through every step, and the
 * lookahead helpers rewind it so a bare word can be reread as a property name.
 */
package de.velvelor.task.service.impl.query.parser;

import de.velvelor.application.i18n.Messages;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.task.service.impl.query.model.AbstractConjoiner;
import de.velvelor.task.service.impl.query.model.And;
import de.velvelor.task.service.impl.query.model.CompareOpEnum;
import de.velvelor.task.service.impl.query.model.ConjoinerFactory;
import de.velvelor.task.service.impl.query.model.Expression;
import de.velvelor.task.service.impl.query.model.Or;

import java.text.DateFormat;

public abstract class AbstractExpressionParser<T_ENTITY> {
    /**
     * One compare parser serves every term and every nested sub-query, since the recursive calls
     * to parse run on this same instance.
     */
    private final CompareExpressionParser<T_ENTITY> compExpParser;
    
    
    /**
     * Both arguments are checked only by assertions; they go to the compare parser, which uses
     * them to resolve property types and date values.
     */
    public AbstractExpressionParser(final PropertyRegistry propertyRegistry, final DateFormat dateFormat) {
        assert propertyRegistry != null;
        assert dateFormat != null;
        compExpParser = new CompareExpressionParser<T_ENTITY>(propertyRegistry, dateFormat);
    }


    /**
     * Builds the tree left to right, keeping root as the top node and lastConj as the conjoiner
     * that receives the next term. For example, with a & b | c, And{a} first becomes root; the |
     * then closes it into Or{And{a,b}}, and c joins that Or. With a | b & c, And{b,c} becomes a
     * child of Or{a, ...}. A single term with no conjoiner is returned as the root itself.
     */
    public Expression<T_ENTITY> parse(String query) throws ParseException {
        query = assertNotEmptyAndTrim(query);
        ParserContext ctx = new ParserContext(query);

        AbstractConjoiner<T_ENTITY> conj;
        Expression<T_ENTITY> term;
        Expression<T_ENTITY> root = null;
        AbstractConjoiner<T_ENTITY> lastConj = null;
        
        while(ctx.hasMore()) {
            term = parseTerm(ctx);
            
            if (ctx.hasMore()) {
                // not at end of query, so at least one conjoiner must be specified
                conj = parseConjoiner(ctx);

                if (lastConj == null) {
                    // no previous conjoiner, so this must be the first term of the query
                    addExpression(conj, term);
                    lastConj = conj;
                    root = conj;
                } else if (conj instanceof Or) {
                    // An OR ends the current AND chain: the term closes lastConj, and the whole
                    // tree so far becomes a child of the new Or, merged in if root is already an
                    // Or. The new Or is then both root and receiver.
                    addExpression(lastConj, term);
                    addExpression(conj, root);
                    
                    lastConj = conj;
                    root = conj;
                } else {
                    // An AND binds tighter: the term goes into a new And, which merges into
                    // lastConj when that is also an And, or otherwise is nested under the Or and
                    // becomes the new receiver.
                    addExpression(conj, term);
                    boolean merged = addExpression(lastConj, conj);
                    lastConj = merged ? lastConj : conj;
                }
            } else {
                // The final term either is the whole result, when no conjoiner was seen, or closes
                // the pending conjoiner.
                if (lastConj == null) {
                    root = term;
                } else {
                    addExpression(lastConj, term);
                }
            }
        } 
            
        // A query ending in a conjoiner, such as 'a &', leaves the loop right after consuming it.
        // The increment moves the error span past the end, so the message shows 'a &[]'.
        AbstractConjoiner<T_ENTITY> c = ConjoinerFactory.fromSymbol(ctx.query.charAt(ctx.parseIdx - 1));
        if (c != null) {
            ctx.parseIdx++;
            throw new ParseException(ctx, Messages.SEARCH_PARSER_UNEXPECTED_END_OF_QUERY);
        }

        return root;
    }


    /**
     * Subclasses build the text-search term; undelimited is true for a bare word and false for a
     * quoted value.
     */
    protected abstract Expression<T_ENTITY> createTextSearchExpression(String value, boolean undelimited);


    /**
     * @return true when the expressions of {@code exp} were merged into {@code conj},
     *         false when {@code exp} itself was added
     */
    private boolean addExpression(final AbstractConjoiner<T_ENTITY> conj, final Expression<T_ENTITY> exp) {
        // A matching runtime class means exp is a conjoiner of the same kind, and the cast relies
        // on that check. Its children are flattened into conj instead of nested, so And{x} added
        // to And{a} gives And{a, x}.
        if(conj.getClass() == exp.getClass()) {
            conj.addExpressions(((AbstractConjoiner<T_ENTITY>)exp).getExpressions());
            return true;
        } else {
            conj.addExpression(exp);
            return false;
        }
    }
    
    
    private String assertNotEmptyAndTrim(final String query) throws ParseException {
        // A null or all-blank query is rejected without a position, since there is no text to
        // mark.
        String queryTrimmed = query != null ? query.trim() : "";
        if (queryTrimmed.length() == 0) {
            throw new ParseException(Messages.SEARCH_PARSER_EMPTY_QUERY);
        }
        return queryTrimmed;
    }
    
    
    /**
     * preserves the current parse index
     */
    private boolean nextCharIsCompOp(final ParserContext ctx) {
        boolean nextCharIsCompOp = false;
        // Skipping blanks moves the cursor, so the index is saved and restored and callers see the
        // position unchanged.
        int origParseIdx = ctx.parseIdx;
        
        ctx.skipBlanks();
        
        if (ctx.hasMore()) {
            nextCharIsCompOp = CompareOpEnum.isCompOpChar(ctx.read());
        }

        ctx.parseIdx = origParseIdx;
        
        return nextCharIsCompOp;
    }


    private AbstractConjoiner<T_ENTITY> parseConjoiner(final ParserContext ctx) throws ParseException {
        // The count of skipped blanks decides whether a missing conjoiner is an implicit AND: 'a
        // b' becomes a AND b, while 'a(b)' and 'a )' fail as a missing conjoiner.
        int skipted = ctx.skipBlanks();
        AbstractConjoiner<T_ENTITY> conj = null;
        char c = ctx.consume();

        if (ParserUtil.isConjoiner(c)) {
            conj = ConjoinerFactory.fromSymbol(c);
        } else if (skipted > 0 && (!ParserUtil.isReservedSymbol(c) || (ParserUtil.isStringDelimiter(c) || '(' == c))) {
            // Implizites AND
            conj = new And<T_ENTITY>();
            // Nicht aktuelles Zeichen konsumieren
            ctx.parseIdx--;
        } else {
            throw new ParseException(ctx, Messages.SEARCH_PARSER_MISSING_CONJOINER, "&, |", c);
        }
        return conj;
    }


    private Expression<T_ENTITY> parseTerm(final ParserContext ctx) throws ParseException {
        ctx.skipBlanks();
        
        // The parenthesised text is cut out with nesting respected and parsed by a fresh call to
        // parse. Positions in its errors therefore refer to the sub-string, and '()' fails as an
        // empty query.
        if (ctx.read() =='(') {
        	String subExpression = ParserUtil.parseDelimitedString(ctx, '(', ')');
        	return parse(subExpression);
        }

        if (ctx.read() == ParserUtil.STRING_VALUE_DELIMITER) {
            String value = ParserUtil.parseDelimitedString(ctx, ParserUtil.STRING_VALUE_DELIMITER, ParserUtil.STRING_VALUE_DELIMITER);
            return createTextSearchExpression(value, false);
        }
        
        // A bare word is a text search unless the next non-blank character is a compare-operator
        // character. In that case null comes back with the cursor rewound for the compare parser.
        String stringValue = tryParseUndelimitedString(ctx);
        if (stringValue != null) {
            return createTextSearchExpression(stringValue, true);
        }
        
        // the next term is a compare expression
        return compExpParser.parse(ctx);
    }


    private String tryParseUndelimitedString(final ParserContext ctx) throws ParseException {
        int origParseIdx = ctx.parseIdx;
        String value = ParserUtil.parseUndelimitedString(ctx);

        // Rewinding to origParseIdx lets the compare parser reread the word as the property name.
        if (XStringUtils.isNotEmpty(value) && nextCharIsCompOp(ctx)) {
            // string of undelimited values is followed by a compare operator
            // so we have a compare expression
            ctx.parseIdx = origParseIdx;
            return null;
        }

        // An empty word means the term starts with a reserved character that cannot begin a term,
        // such as a conjoiner, ')' or a compare operator.
        if (XStringUtils.isEmpty(value)) {
            throw new ParseException(ctx, Messages.SEARCH_PARSER_MISSING_TERM);
        }
        
        return value;
    }
}
