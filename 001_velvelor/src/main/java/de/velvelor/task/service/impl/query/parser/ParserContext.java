/*
 * Holds the query and a mutable cursor that all parser classes share and move directly through the
 * package-visible parseIdx. It also keeps named markers that record positions for error spans.
 */
package de.velvelor.task.service.impl.query.parser;

import java.util.HashMap;
import java.util.Map;

public class ParserContext {
    final Map<String, Integer> marker = new HashMap<String, Integer>();
    int parseIdx = 0;
    String query;


    ParserContext(final String query) {
        this.query = query;
    }

    
    char consume() {
        char c = read();
        parseIdx++;
        return c;
    }


    /**
     * Throws IllegalArgumentException when the marker was never set, so code using a marker must
     * run after the matching setMarker.
     */
    int getMarker(final String name) {
        Integer idx = marker.get(name);
        if (idx == null) {
            throw new IllegalArgumentException("There is no marker named '" + name + "'");
        }
        return idx;
    }


    boolean hasMore() {
        return parseIdx < query.length();
    }


    /**
     * Read the next {@code numChars} without changing the parse idx.
     * @return The characters that could be read from the recent parse idx.
     */
    String lookAhead(final int numChars) {
        // Stops at the end of the query, so for 'a<' with parseIdx 1, lookAhead(2) gives '<'.
        StringBuilder sb = new StringBuilder();
        for(int i = parseIdx, count = 0; count < numChars && i < query.length(); count++, i++) {
            sb.append(query.charAt(i));
        }
        return sb.toString();
    }

    
    /**
     * There is no bounds check: callers test hasMore first, because String.charAt throws at the
     * end.
     */
    char read() {
        return query.charAt(parseIdx);
    }

    
    void setMarker(final String name) {
        marker.put(name, parseIdx);
    }


    /**
     * Only the space character counts as a blank; the returned count tells parseConjoiner whether
     * the terms were separated.
     */
    int skipBlanks() {
        int skipped = 0;
        while(hasMore() && read() == ' ') {
            parseIdx++;
            skipped++;
        }
        return skipped;
    }
}
