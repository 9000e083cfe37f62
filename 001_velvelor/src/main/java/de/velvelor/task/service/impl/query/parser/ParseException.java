/*
 * Carries a parse error as a message resource with parameters, optionally together with the query
 * and the span where the error occurred. When a query is given, the constructor formats the
 * specific message at once and wraps it in the general parser-error message. It also adds an
 * excerpt of the query with the faulty span set in brackets. Without a query, the resource and
 * parameters are kept as passed, and getMessage formats them on demand.
 */
package de.velvelor.task.service.impl.query.parser;

import de.velvelor.application.i18n.Messages;
import de.velvelor.base.i18n.AbstractResource;
import de.velvelor.base.util.XArrayUtils;

/**
 * This exception is thrown when the query String could not be parsed.
 *
 */
public class ParseException extends Exception {
    /**
     * Number of query characters shown on each side of the marked span.
     */
    private static final int QUERY_PREVIEW_LENGHT = 25;
    
    private int errorPosEnd = -1;
    private int errorPosStart = -1;
    private Object[] messageParams;
    private AbstractResource messageRes;
    private String query;
    

    /**
     * @param ctx current parser context
     * @param message message to use
     * @param messageParams optional message parameters
     */
    public ParseException(final ParserContext ctx, final AbstractResource message, final Object... messageParams) {
        // Marks the character just before the cursor, which is the last one consumed; callers
        // adjust parseIdx beforehand to move this span.
        this(ctx.query, ctx.parseIdx - 1, ctx.parseIdx, message, messageParams);
    }


    /**
     * @param message message to use
     * @param messageParams optional message parameters
     */
    public ParseException(final AbstractResource message, final Object... messageParams) {
        // Used where there is no position to show, such as an empty query.
        this(null, -1, -1, message, messageParams);
    }

    
    public ParseException(final String query, 
                             final int errorPosStart, 
                             final int errorPosEnd, 
                             final AbstractResource messageRes,
                             final Object... messageParams) {
        this.query = query;
        this.errorPosStart = errorPosStart;
        this.errorPosEnd = errorPosEnd;
        
        if (query != null) {
            // Building the excerpt clamps errorPosStart and errorPosEnd into the shown window, so
            // the stored positions can differ from the ones passed in.
            final Object[] truncatedQuery = {getTruncatedQueryWithMarkedIdx()};
            final String message = messageRes != null ? messageRes.getString(messageParams) : null;
            this.messageRes = Messages.SEARCH_PARSER_ERROR;
            this.messageParams = XArrayUtils.addAll(truncatedQuery, message);
        } else {
            this.messageRes = messageRes;
            this.messageParams = messageParams;
        }
    }
    
    
    @Override
    public String getMessage() {
        // Returns an empty string rather than null when no resource is set.
        return messageRes != null ? messageRes.getString(messageParams) : "";
    }

    
    public Object[] getMessageParams() {
        return messageParams;
    }

    
    public AbstractResource getMessageRes() {
        return messageRes;
    }

    
    String getTruncatedQueryWithMarkedIdx() {
        // For a 100-character query with span 50 to 52, the result is characters 25 to 50, then
        // '[', the span, ']' and characters 52 to 77. Spans past the end are clamped, so 'a &'
        // with span 3 to 4 becomes 'a &[]'.
        int beginIdx = errorPosStart - QUERY_PREVIEW_LENGHT;
        if (beginIdx < 0) {
            beginIdx = 0;
        }
        
        int endIdx = errorPosEnd + QUERY_PREVIEW_LENGHT;
        if (endIdx > query.length()) {
            endIdx = query.length();
        }
        
        if (errorPosStart < beginIdx) {
            errorPosStart = beginIdx;
        } else if (errorPosStart >endIdx) {
            errorPosStart = endIdx;
        }
        
        if (errorPosEnd < beginIdx) {
            errorPosEnd = beginIdx;
        } else if (errorPosEnd >endIdx) {
            errorPosEnd = endIdx;
        }
        
        final StringBuilder sb = new StringBuilder();
        sb.append(query.substring(beginIdx, errorPosStart));
        sb.append("[");
        sb.append(query.substring(errorPosStart, errorPosEnd));
        sb.append("]");
        sb.append(query.substring(errorPosEnd, endIdx));
        return sb.toString();
    }
}
