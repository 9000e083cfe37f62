/*
 * Acts as a dynamic-proxy invocation handler that forwards each call to a wrapped service object
 * and repeats it when the subclass classifies the unwrapped failure as retryable. Each retryable
 * failure is logged and, if enabled, recorded in a per-call statistic entry, then the handler
 * sleeps before the next attempt, up to maxTries attempts in total. Non-retryable failures and the
 * last retryable one are rethrown unwrapped, so callers see the service's own exception rather
 * than reflection wrappers.
 */
package de.velvelor.base.error;

import de.velvelor.base.util.XThreadUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// -------------------------------------------------------------
/**
 * Handling for retry exceptions and statistics. Implement <code>isRetryError</code> for specific error handling.
 */
public abstract class AbstractRetryErrorHandler implements InvocationHandler {

    /**
     * Collects the retryable errors of one proxied call; a call that needs no retry gets no entry.
     */
    public static class StatisticEntry {

        private final Method method;
        private final List<Throwable> retryErrors = new ArrayList<>();

        // -------------------------------------------------------------
        public StatisticEntry(Method method) {
            this.method = method;
        }

        // -------------------------------------------------------------
        public Method getMethod() {
            return method;
        }

        // -------------------------------------------------------------
        public List<Throwable> getRetryErrors() {
            return retryErrors;
        }

        // -------------------------------------------------------------
        @Override
        public String toString() {
            final var sb = new StringBuilder();
            sb.append(method.getName());
            sb.append(" - ");
            sb.append("retry errors: ");
            sb.append(retryErrors);
            return sb.toString();
        }
    }

    // -------------------------------------------------------------
    private static final Log LOG = LogFactory.getLog(AbstractRetryErrorHandler.class);

    private final int maxTries;
    private final long retrySleep;
    private final Object service;

    /**
     * Stays null unless createStatistic was true; then it gains one entry per call that hit at
     * least one retryable error.
     */
    private List<StatisticEntry> statistic;

    // -------------------------------------------------------------
    public AbstractRetryErrorHandler(Object service, int maxTries, long retrySleep, boolean createStatistic) {
        assert service != null;
        this.service = service;
        this.maxTries = maxTries;
        this.retrySleep = retrySleep;

        if (createStatistic) {
            statistic = new ArrayList<>();
        }
    }

    // -------------------------------------------------------------
    public List<StatisticEntry> getStatistic() {
        return statistic;
    }

    // -------------------------------------------------------------
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Starts at attempt 1 with no statistic entry; the entry is created on the first retryable
        // failure.
        return invokeWithRetry(proxy, method, args, 1, null);
    }

    protected abstract boolean isRetryError(Throwable t);

    // -------------------------------------------------------------
    private Object invokeWithRetry(Object proxy, Method method, Object[] args, int count, StatisticEntry statEntry) throws Throwable {

        try { // NOSONAR
            return method.invoke(service, args);

        } catch (final Throwable t) {
            // Method.invoke wraps the service's exception in InvocationTargetException, so it is
            // unwrapped before classification and before rethrow.
            final var cause = ErrorUtils.unwrap(t);
            if (isRetryError(cause)) {

                LOG.error("Error invoking '" + method + "'", cause);

                statEntry = writeStatistic(statEntry, method, cause);

                // With maxTries 3, attempts 1 and 2 lead to a retry and attempt 3 gives up; a
                // maxTries of 1 or less never retries.
                if (count < maxTries) {
                    count++;
                    LOG.debug(count + ". call for " + method + "'");
                    XThreadUtils.sleep(retrySleep);
                    // The same entry is passed on, so all errors of one call accumulate in it;
                    // stack depth grows with each retry.
                    return invokeWithRetry(proxy, method, args, count, statEntry);
                }

                LOG.error("Give up after " + maxTries + " calls");
            }

            throw cause;
        }
    }

    // -------------------------------------------------------------
    private StatisticEntry writeStatistic(StatisticEntry statEntry, Method m, Throwable t) {

        // With statistics disabled this returns null, and the caller keeps passing null along.
        if (statistic == null) {
            return null;
        }

        if (statEntry == null) {
            statEntry = new StatisticEntry(m);
            statistic.add(statEntry);
        }

        statEntry.getRetryErrors().add(t);

        return statEntry;
    }

}
