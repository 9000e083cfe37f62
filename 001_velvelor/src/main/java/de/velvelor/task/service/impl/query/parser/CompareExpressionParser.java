/*
 * Parses one compare term (property, operator, value) from the shared ParserContext and turns it
 * into a typed compare expression. parse runs its steps in a fixed order: read the name, look up
 * its type in the PropertyRegistry, read the operator, read and convert the value for that type,
 * and then pick the expression class and check the operator against it. Named markers in the
 * context record where the name, operator and value start, so each error can mark the exact span.
 * Values may be quoted or bare; dates also accept keywords such as today or today+n, and booleans
 * a fixed set of words.
 */
package de.velvelor.task.service.impl.query.parser;

import de.velvelor.application.i18n.Messages;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.task.service.impl.query.model.AbstractCompareExpression;
import de.velvelor.task.service.impl.query.model.BooleanValueExpression;
import de.velvelor.task.service.impl.query.model.CompareOpEnum;
import de.velvelor.task.service.impl.query.model.CompareableValueExpression;
import de.velvelor.task.service.impl.query.model.StringValueExpression;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompareExpressionParser<T_ENTITY> {
    /**
     * Constant to define compare values as dates: tomorrow.
     */
    public static final String DATE_CONST_TOMORROW = "TOMORROW";
    
    
    /**
     * Constant to define compare values as dates: today.
     */
    public static final String DATE_CONST_TODAY = "TODAY";
    
    
    /**
     * Constant to define compare values as dates: today - 1.
     */
    public static final String DATE_CONST_YESTERDAY = "YESTERDAY";
    
    
    /**
     * Constant to define compare values as dates: today + XX.
     */
    private static final Pattern DATE_PATTERN_TODAY_PLUS_XX = Pattern.compile(DATE_CONST_TODAY + "\\+(\\d\\d?)", Pattern.CASE_INSENSITIVE);
    
    
    /**
     * Constant to define compare values as dates: today - XX.
     */
    private static final Pattern DATE_PATTERN_TODAY_MINUS_XX = Pattern.compile(DATE_CONST_TODAY + "\\-(\\d\\d?)", Pattern.CASE_INSENSITIVE);   
    
    
    /**
     * The word sets are TreeSets, so BOOLEAN_VALUES holds the true words and then the false words,
     * each group in sorted order: 1, true, y, yes, 0, false, n, no. It serves only to list the
     * accepted words in the error message.
     */
    private static final Set<String> BOOLEAN_FALSE_VALUES = new TreeSet<String>();
    
    
    private static final Set<String> BOOLEAN_TRUE_VALUES = new TreeSet<String>();

    
    private static final List<String> BOOLEAN_VALUES = new ArrayList<String>();

    
    /**
     * Formatted with the configured DateFormat to show the expected input form when a date value
     * cannot be parsed.
     */
    private static final Date EXAMPLE_DATE = XDateUtils.createDate(1997, 12, 31);
    
    /**
     * Marker names stored in the ParserContext; each marker holds the index where that part of the
     * term begins and bounds the span marked in errors.
     */
    private static final String PROPERTY_NAME_START_MARKER = "propertyNameStart";
    
    private static final String COMPOP_START_MARKER = "compOpStart";
    
    private static final String VALUE_START_MARKER = "valueStart";
    
    static {
        BOOLEAN_TRUE_VALUES.add("yes");
        BOOLEAN_TRUE_VALUES.add("y");
        BOOLEAN_TRUE_VALUES.add("true");
        BOOLEAN_TRUE_VALUES.add("1");
        BOOLEAN_FALSE_VALUES.add("no");
        BOOLEAN_FALSE_VALUES.add("n");
        BOOLEAN_FALSE_VALUES.add("false");
        BOOLEAN_FALSE_VALUES.add("0");
        
        BOOLEAN_VALUES.addAll(BOOLEAN_TRUE_VALUES);
        BOOLEAN_VALUES.addAll(BOOLEAN_FALSE_VALUES);
    }
    
    
    private final DateFormat dateFormat;

    private final PropertyRegistry propertyRegistry;

    
    
    public CompareExpressionParser(final PropertyRegistry propertyRegistry, final DateFormat dateFormat) {
        assert propertyRegistry != null;
        assert dateFormat != null;
        this.propertyRegistry = propertyRegistry;
        this.dateFormat = dateFormat;
    }

    
    /**
     * Precondition: the cursor is at the start of a property name, which AbstractExpressionParser
     * ensures by rewinding after its lookahead. The order matters: getPropertyType needs the name
     * marker, and parseValue needs both the type and the operator.
     */
    public AbstractCompareExpression<T_ENTITY, ?> parse(final ParserContext ctx) throws ParseException {
        assert ctx != null;
        
        final String propertyName = parsePropertyName(ctx);
        final Class<?> propertyType = getPropertyType(ctx, propertyName);
        final CompareOpEnum compOp = parseCompOp(ctx);
        final ParsedValue parsedValue = parseValue(ctx, propertyType, compOp);

        return createCompareExpression(ctx, propertyName, propertyType, compOp, parsedValue);
    }

    
    private void assertEqualsCompOpForBlankValue(final ParserContext ctx,
                                                     final String valueAsString,
                                                     final CompareOpEnum compOp) throws ParseException {
        // A blank value is accepted only as equal or not equal to empty; any other operator is
        // rejected, and the message names the operator and the two allowed ones.
        if (XStringUtils.isEmpty(valueAsString) && compOp != CompareOpEnum.EQUALS && compOp != CompareOpEnum.NOT_EQUALS) {
            throw new ParseException(ctx, 
                                     Messages.SEARCH_PARSER_COMPOP_WITH_EMPTY_VALUE, 
                                     compOp,
                                     CompareOpEnum.EQUALS, 
                                     CompareOpEnum.NOT_EQUALS);
        }
    }

    
    private AbstractCompareExpression<T_ENTITY, ?> createCompareExpression(final ParserContext ctx,
                                                                           final String propertyName, 
                                                                           final Class<?> propertyType, 
                                                                           final CompareOpEnum compOp, 
                                                                           final ParsedValue value) throws ParseException {
        AbstractCompareExpression<T_ENTITY, ?> exp = null;
        // String and Boolean are both Comparable, so they must be tested before the Comparable
        // branch. Unquoted string values compare ignoring case, while quoted ones keep the
        // expression's own setting.
        if (propertyType == String.class) {
            exp = new StringValueExpression<T_ENTITY>();
            if (!value.delimited) {
                ((StringValueExpression<T_ENTITY>)exp).setIgnoreCase(true);
            }
        } else if (Boolean.class == propertyType) {
            exp = new BooleanValueExpression<T_ENTITY>();
        } else if (Comparable.class.isAssignableFrom(propertyType)){
            // Values arrive already converted by stringToValue, which handles String, Boolean and
            // Date, so Date is the converted type that this branch takes.
            exp = new CompareableValueExpression<>();
        } else {
            throw new RuntimeException("Unexpected property type '" + propertyType + "'");
        }

        // The error span starts at the operator marker and runs for the symbol's length, and the
        // message lists every operator the chosen expression class accepts.
        if (!exp.supports(compOp)) {
            Set<CompareOpEnum> allCompSymbols = exp.getValidCompareOps();
            throw new ParseException(ctx.query, 
                                     ctx.getMarker(COMPOP_START_MARKER), 
                                     ctx.getMarker(COMPOP_START_MARKER) + compOp.getSymbol().length(), 
                                     Messages.SEARCH_PARSER_COMPOP_ATTRTYPE_MISSMATCH,
                                     compOp, 
                                     propertyName, 
                                     XCollectionUtils.toString(allCompSymbols, ", ", "", ""));
        }
        
        exp.setProperty(propertyName);
        exp.setCompareOp(compOp);
        exp.setValue(value.value);
        
        return exp;
    }

    
    private Class<?> getPropertyType(final ParserContext ctx, final String propertyName) throws ParseException {
        // The registry returns null for an unknown name; the error then marks from the name's
        // start to the cursor and lists all known properties.
        Class<?> propertyType = this.propertyRegistry.getPropertyType(propertyName);
        if (propertyType == null) {
            throw new ParseException(ctx.query, 
                                     ctx.getMarker(PROPERTY_NAME_START_MARKER), 
                                     ctx.parseIdx,
                                     Messages.SEARCH_PARSER_INVALID_PROPERTY,
                                     propertyName, 
                                     XCollectionUtils.toString(this.propertyRegistry.getAllProperties(), ", ", "", ""));
        }
        return propertyType;
    }

    
    private CompareOpEnum parseCompOp(final ParserContext ctx) throws ParseException {
        CompareOpEnum compOp;
        ctx.skipBlanks();
        
        // The two-character lookahead is tried first, so a two-character operator is not read as
        // its one-character prefix. Near the end of the query, lookAhead simply returns fewer
        // characters.
        compOp = CompareOpEnum.fromSymbol(ctx.lookAhead(2));
        if (compOp == null) {
            compOp = CompareOpEnum.fromSymbol(ctx.lookAhead(1));
        }
        if(compOp == null) {
            // Advancing by one makes the ParseException span cover the character at which an
            // operator was expected.
            ctx.parseIdx++;
            throw new ParseException(ctx,
                                     Messages.SEARCH_PARSER_MISSING_COMPOP, 
                                     CompareOpEnum.valuesAsString(), 
                                     ctx.lookAhead(1));
        }
        
        // The marker is set before advancing so it points at the operator's first character, which
        // later type-mismatch errors need.
        ctx.setMarker(COMPOP_START_MARKER);
        ctx.parseIdx += compOp.getSymbol().length();
        return compOp;
    }

    
    private String parsePropertyName(final ParserContext ctx) {
        ctx.skipBlanks();
        ctx.setMarker(PROPERTY_NAME_START_MARKER);
        
        char c = ' ';
        StringBuilder sb = new StringBuilder();
        // Unlike bare values, the name does not end at a blank: reading stops only at a reserved
        // symbol, which is left unconsumed, and the result is trimmed, so 'prio  =' yields 'prio'.
        while(ctx.hasMore()) {
            c = ctx.consume();
            if (ParserUtil.isReservedSymbol(c)) {
                ctx.parseIdx--;
                break;
            }
            sb.append(c);
        }
        return sb.toString().trim();
    }

    
    private ParsedValue parseValue(final ParserContext ctx,
                                   final Class<?> propertyType,
                                   final CompareOpEnum compOp) throws ParseException {
        ctx.skipBlanks();

        boolean delimited = false;
        // At the end of the query the value stays empty and is still converted, so the type's
        // rules for blank values decide whether that is an error.
        String value = "";
        ctx.setMarker(VALUE_START_MARKER);
        
        if (ctx.hasMore()) {
            // A quoted value ends at the next quote, because nesting never applies when both
            // delimiters are the same character. The delimited flag later controls case handling
            // for string comparisons.
            if (ParserUtil.isStringDelimiter(ctx.read())) {
                value = ParserUtil.parseDelimitedString(ctx, ParserUtil.STRING_VALUE_DELIMITER, ParserUtil.STRING_VALUE_DELIMITER);
                delimited = true;
            } else {
                value = ParserUtil.parseUndelimitedString(ctx);
            }
        }

        return new ParsedValue(stringToValue(ctx, value, propertyType, compOp), delimited);
    }
        
    
    private Object stringToValue(final ParserContext ctx, 
                                 final String valueAsString, 
                                 final Class<?> propertyType, 
                                 final CompareOpEnum compOp) throws ParseException {
        assert valueAsString != null;

        // Converts the raw text according to the property type; only String, Boolean and Date are
        // handled, and any other type ends in a RuntimeException.
        if (String.class == propertyType) {
            assertEqualsCompOpForBlankValue(ctx, valueAsString, compOp);
            return valueAsString;
        } else if (Boolean.class == propertyType) {
            // Boolean words are matched case-sensitively against the sets, so 'Yes' fails. The
            // error marks from the value start to the cursor and lists the accepted words.
            if (BOOLEAN_TRUE_VALUES.contains(valueAsString)) {
                return Boolean.TRUE;
            } else if (BOOLEAN_FALSE_VALUES.contains(valueAsString)) {
                return Boolean.FALSE;
            } else {
                throw new ParseException(ctx.query,
                                         ctx.getMarker(VALUE_START_MARKER),
                                         ctx.parseIdx,
                                         Messages.SEARCH_PARSER_INVALID_BOOLEAN_VALUE, 
                                         valueAsString, 
                                         XCollectionUtils.toString(BOOLEAN_VALUES, ", ", "", ""));
            }
        } else if (Date.class == propertyType) {
            assertEqualsCompOpForBlankValue(ctx, valueAsString, compOp);
                        
            // Date keywords match in any case and yield dates without the time, computed at the
            // moment the query is parsed.
            if (DATE_CONST_TODAY.equalsIgnoreCase(valueAsString)) {
                return XDateUtils.todayWithoutTime();
            } else if (DATE_CONST_TOMORROW.equalsIgnoreCase(valueAsString)) {
                return XDateUtils.tomorrowWithoutTime();
            } else if (DATE_CONST_YESTERDAY.equalsIgnoreCase(valueAsString)) {
                return XDateUtils.yesterdayWithoutTime();
            } else {
                // The patterns take one or two digits after the sign: 'today+7' gives today plus 7
                // days, and 'TODAY-12' gives twelve days back. Three digits do not match and fall
                // through to the DateFormat.
                Matcher m = DATE_PATTERN_TODAY_PLUS_XX.matcher(valueAsString);
                if (m.matches()) {
                    int days = Integer.valueOf(m.group(1));
                    return XDateUtils.add(XDateUtils.todayWithoutTime(), Calendar.DATE, days);
                }

                m = DATE_PATTERN_TODAY_MINUS_XX.matcher(valueAsString);
                if (m.matches()) {
                    int days = Integer.valueOf(m.group(1));
                    return XDateUtils.add(XDateUtils.todayWithoutTime(), Calendar.DATE, days * -1);
                }

                // Any other text goes through the configured DateFormat and is cut to the day. On
                // failure the error reports the value together with EXAMPLE_DATE formatted the
                // same way.
                try {
                    return XDateUtils.getDateWithoutTime(XDateUtils.parseSync(valueAsString, dateFormat));
                } catch (java.text.ParseException e) {
                    throw new ParseException(ctx.query,
                                             ctx.getMarker(VALUE_START_MARKER),
                                             ctx.parseIdx,
                                             Messages.SEARCH_PARSER_INVALID_DATE_VALUE, 
                                             valueAsString, 
                                             XDateUtils.formatSync(EXAMPLE_DATE, dateFormat));
                }
            }
        } else {
            throw new RuntimeException("Unexpected property type '" + propertyType + "'");
        }
    }

    
    /**
     * Pairs the converted value with whether it was quoted, so createCompareExpression can decide
     * on case handling.
     */
    private class ParsedValue {
        Object value;
        boolean delimited;
        
        public ParsedValue(final Object value, final boolean delimited) {
            this.value = value;
            this.delimited = delimited;
        }
    }
}
