package de.velvelor.base.util;

import java.util.Collection;

/**
 * Failures throw IllegalStateException rather than using the assert keyword, so these checks run
 * whether or not -ea is enabled.
 */
public class XCollectionAssert {

    /**
     * Expects that the provided <code>actual</code> collection is <code>empty</code> and <code>not null</code>.
     * 
     *  @param actual Collection to assert
     *  @throws IllegalStateException if <code>actual</code> is <code>null</code>
     *  @throws IllegalStateException if <code>actual</code> collections size is not <code>0</code>
     */
    public static void assertEmptyNotNull(Collection<?> actual) {
        if (actual == null) {
            throw new IllegalStateException("expected empty collection but was null");
        }
        // The message embeds the collection's toString, which can be long for large collections.
        if (actual.size() > 0) {
            throw new IllegalStateException("expected empty collection but was '" + actual + "'");
        }
    }

    /**
     * Expects that the provided collections have the same size.
     * 
     *  @param expected Collection with size
     *  @param actual Collection to assert
     *  @throws IllegalStateException if <code>expected</code> is <code>null</code> but not <code>actual</code>
     *  @throws IllegalStateException if <code>actual</code> is <code>null</code> but not <code>expected</code>
     *  @throws IllegalStateException if collections sizes differ 
     */
    public static void assertSameSize(Collection<?> expected, Collection<?> actual) {
        // Two nulls pass. Only sizes are compared, so [a, b] and [c, d] also pass.
        if (expected == null && actual != null) {
            throw new IllegalStateException("expected null but found collection '" + actual + "'");
        }
        if (expected != null && actual == null) {
            throw new IllegalStateException("expected collection '" + expected + "' but found null");
        }
        if (expected != null && actual != null && expected.size() != actual.size()) {
            throw new IllegalStateException(
                    "expected collection size '" + expected.size() + "' but was '" + actual.size() + "'");
        }
    }

    private XCollectionAssert() {
        // prevent instantiation
    }

}
