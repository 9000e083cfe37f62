package de.velvelor.base.util;

import de.velvelor.base.util.XLogUtils.LogLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;

public class XArrayUtils {

    /**
     * Adds elements to an existing array.
     * 
     * @param a Array to extend
     * @param e Element to add to array
     * @return either the extended array <code>a+e</code> or <code>a</code> or <code>e</code>
     */
    public static Object[] addAll(Object[] a, Object... e) {
        // This does not always copy. If e is null or empty, a itself is returned (possibly null);
        // if a is null or empty, e itself is returned. A new array is built only when both hold
        // elements, e.g. [1, 2] plus [3] gives [1, 2, 3].
        if (e == null || e.length == 0) {
            return a;
        }
        if (a == null || a.length == 0) {
            return e;
        }

        List<Object> l = new ArrayList<>();
        l = XCollectionUtils.addAll(l, a);
        l = XCollectionUtils.addAll(l, e);
        return l.toArray(new Object[l.size()]);
    }

    /**
     * Provides the concatenation of the 2 provided arrays.
     * 
     * @param <T> the propagated type
     * @param a1  the first array
     * @param a2  the second array
     * @return the concatenated array
     */
    public static <T> T[] concat(T[] a1, T[] a2) {
        // Throws NullPointerException if either array is null. The result keeps a1's runtime
        // component type, so an a2 element not assignable to it raises ArrayStoreException.
        // Example: lengths 2 and 3 give length 5, with a2 copied starting at index 2.
        T[] result = Arrays.copyOf(a1, a1.length + a2.length);
        System.arraycopy(a2, 0, result, a1.length, a2.length);
        return result;
    }

    /**
     * Whether the provided array is <code>empty</code> or not.
     * 
     * @param a Some array
     * @return
     *         <ul>
     *         <li><code>true</code> if array is <code>null</code> or is <code>empty</code></li>
     *         <li><code>false</code> otherwise</li>
     *         </ul>
     */
    public static boolean isEmpty(Object[] a) {
        return (a == null || a.length <= 0);
    }

    /**
     * Whether the provided array has size>0 or not.
     * 
     * @param collection Some array
     * @return
     *         <ul>
     *         <li><code>true</code> if array is <code>not null</code> and has size>0</li>
     *         <li><code>false</code> otherwise</li>
     *         </ul>
     */
    public static boolean isNotEmpty(Object[] collection) {
        return !isEmpty(collection);
    }

    /**
     * Logs content of provided array to <code>debug</code> level.
     * 
     * @param log {@link Log} where to log to
     * @param a   the array to process
     */
    public static void prettyDebug(Log log, Object[] a) {
        prettyLog(log, LogLevel.DEBUG, a);
    }

    /**
     * Logs content of provided array to given logging level.
     * 
     * @param log   {@link Log} where to log to
     * @param level to use as level for logging
     * @param a     the array to process
     */
    public static void prettyLog(Log log, LogLevel level, Object[] a) {
        if (XLogUtils.isLevelEnabled(log, level)) {
            if (a == null) {
                XLogUtils.log(log, level, "<null>");
            } else if (a.length == 0) {
                XLogUtils.log(log, level, "<empty>");
            } else {
                int i = 0;
                for (Object o : a) {
                    String value = null;
                    // Only one level of nesting is expanded. Arrays nested deeper, and primitive
                    // arrays, print via their default toString.
                    if (o instanceof Object[]) {
                        value = XArrayUtils.toString((Object[]) o);
                    } else {
                        value = String.valueOf(o);
                    }
                    // Each element goes on its own line with a zero-based index, e.g. "0 - a".
                    XLogUtils.log(log, level, i + " - " + value);
                    ++i;
                }
            }
        }
    }

    /**
     * Represent the given array in a readable format. E.g.: [a, b, c]
     *
     * @param o the array to get the string representation of
     * @return the array like string
     */
    public static String toString(Object[] o) {
        return toString(o, ", ", "[", "]");
    }

    /**
     * Represent the given array in a readable format. A typical format is: ", " as
     * seperator, "[" as start delimiter and "]" as end delimiter.
     *
     * @param o              the array to get the string representation of
     * @param seperator      to print between array elements
     * @param startDelimiter to print before first array element
     * @param endDelimiter   to print after last array element
     * @return the array like string
     */
    public static String toString(Object[] o, String seperator, String startDelimiter, String endDelimiter) {
        StringBuffer sb = new StringBuffer();
        // A null or empty array always yields "[empty]", whatever delimiters are given. Null
        // delimiters are left out, but a null separator is appended as the text "null". Example:
        // {"a", "b", "c"} with ", ", "[", "]" gives "[a, b, c]".
        if (o != null && o.length > 0) {
            int lenght = o.length;
            if (startDelimiter != null) {
                sb.append(startDelimiter);
            }
            for (int i = 0; i < lenght; i++) {
                sb.append(o[i]);
                if (i < lenght - 1) {
                    sb.append(seperator);
                }
            }
            if (endDelimiter != null) {
                sb.append(endDelimiter);
            }
        } else {
            sb.append("[empty]");
        }
        return sb.toString();
    }

    private XArrayUtils() {
        // stop initialisation
    }

}
