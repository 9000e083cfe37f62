package de.velvelor.google.service.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helper class to parse google form attributes from html code. */
public class GoogleTaskAuthParseHelper {

    /**
     * Get the action attribute value of the form tag with the given id.
     * 
     * @param formId
     * @param html
     * @return
     */
    public static String parseFormActionById(String formId, String html) {
        // Example: for <form id="connect-approve" action="/x"> with formId "connect-approve" this
        // returns "/x". formId goes unescaped into a regex, so a '.' in it matches any character.
        return parseTagAttributeValue("form", "id", formId, "action", html);
    }

    /**
     * Get the value attribute value of the <input> tag with the given id.
     * 
     * @param tagId
     * @param html
     * @return
     */
    public static String parseInputTagValueById(String tagId, String html) {
        return parseTagAttributeValue("input", "id", tagId, "value", html);
    }

    /**
     * Get the value attribute value of the <input> tag with the given name.
     * 
     * @param tagName
     * @param html
     * @return
     */
    public static String parseInputTagValueByName(String tagName, String html) {

        return parseTagAttributeValue("input", "name", tagName, "value", html);
    }

    /**
     * Get all hidden input fields with a name and a value attribute as map
     * (name, value)
     * 
     * @param html
     * @return
     */
    public static Map<String, String> parseInputTagValues(String html) {
        assert html != null;

        Map<String, String> values = new HashMap<String, String>();

        // Each match is one whole opening tag. Its attributes are then searched separately, so
        // their order in the tag doesn't matter.
        final Matcher inputMatcher = tagPattern("input").matcher(html);
        while (inputMatcher.find()) {
            final String input = inputMatcher.group(0);

            // only hidden input fields
            if (!attrValuePattern("type", "hidden").matcher(input).find()) {
                continue;
            }

            // get name
            final Matcher nameMatcher = attrValuePattern("name", null).matcher(input);
            if (!nameMatcher.find()) {
                continue;
            }
            // Group 1 is the opening quote and group 2 the text up to the next quote. Hidden
            // inputs without a name are skipped. For a repeated name the later value replaces the
            // earlier one.
            final String name = nameMatcher.group(2);

            // get value
            final Matcher valueMatcher = attrValuePattern("value", null).matcher(input);
            // An input without a value attribute is left out of the map rather than mapped to
            // null.
            if (valueMatcher.find()) {
                values.put(name, valueMatcher.group(2));
            }
        }

        return values;
    }
    
    /** Get the value of the given value attribute of the html tag with the
     ** given tag name where the id attribute matches the given id.
     * 
     * @param tagName
     * @param idAttrName
     * @param idAttrValue
     * @param valueAttrName
     * @param html
     * @return
     */
    public static String parseTagAttributeValue(String tagName, String idAttrName, String idAttrValue, String valueAttrName, String html) {
        assert tagName != null;
        assert idAttrName != null;
        assert idAttrValue != null;
        assert valueAttrName != null;
        assert html != null;

        final Matcher tagMatcher = tagPattern(tagName).matcher(html);
        while (tagMatcher.find()) {
            final String tag = tagMatcher.group(0);
            if (!attrValuePattern(idAttrName, idAttrValue).matcher(tag).find()) {
                continue;
            }

            final Matcher valueAttrMatcher = attrValuePattern(valueAttrName, null).matcher(tag);
            if (valueAttrMatcher.find()) {
                // The first tag that has a matching id and a value attribute wins. The method
                // returns null when no tag matches.
                return valueAttrMatcher.group(2);
            }
        }

        return null;
    }

    /**
     * Get the pattern for the attribute name and (a part of) the belonging
     * attribute value.
     * 
     * @param attrName
     * @param value if not set, any value will match
     * @return
     */
    private static Pattern attrValuePattern(final String attrName, final String value) {
        final StringBuilder sb = new StringBuilder();

        // " *?" allows spaces around '='. The closing quote may be of either kind, so value="it's"
        // yields "it".
        sb.append(attrName + " *?= *?(\"|')");
        if (value == null) {
            sb.append("(.*?)");
        } else {
            sb.append(value);
        }
        sb.append("(\"|')");

        // DOTALL allows to match multilined tags
        // CASE_INSENSITIVE allows to match e.g. input as INPUT or Input
        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /**
     * Create a pattern which matches an opening tag with the given name up to
     * its closing bracket (&gt;). The tag name must be a whole word, so e.g.
     * "input" doesn't match "<input-field type="checkbox"/>".
     * 
     * @param tagName the html tag name without the opening bracket (<).
     * @return the pattern.
     */
    private static Pattern tagPattern(final String tagName) {
        // The lazy ".*?>" ends at the first '>', so a '>' inside a quoted attribute value cuts the
        // tag short.
        return Pattern.compile("<" + tagName + "\\b.*?>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    private GoogleTaskAuthParseHelper() {
    }
}
