package de.velvelor.google.service.impl;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpResponseException;

import de.velvelor.base.error.AbstractRetryErrorHandler;
import de.velvelor.google.service.IGoogleTaskService;

import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.Set;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Retries calls of the Google task service that failed for a temporary reason
 * (server errors, rate limits, timeouts, resets). Calls which are not
 * idempotent are only retried when the request surely had no effect.
 */
public class GoogleTaskServiceErrorHandler extends AbstractRetryErrorHandler {

    private static final int MAX_TRIES = 3;
    private static final long RETRY_SLEEP_MS = 3000L;

    private static final Set<String> NOT_IDEMPOTENT = Set.of("insertTask", "insertList", "moveTask");
    private static final Set<String> RATE_LIMIT_REASONS = Set.of("rateLimitExceeded", "userRateLimitExceeded");

    /** Whether the method currently invoked by this thread may be repeated. */
    private final ThreadLocal<Boolean> idempotent = ThreadLocal.withInitial(() -> Boolean.TRUE);

    public GoogleTaskServiceErrorHandler(final IGoogleTaskService service, final boolean createStatistic) {
        super(service, MAX_TRIES, RETRY_SLEEP_MS, createStatistic);
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        idempotent.set(!NOT_IDEMPOTENT.contains(method.getName()));
        try {
            return super.invoke(proxy, method, args);
        } finally {
            idempotent.remove();
        }
    }

    @Override
    protected boolean isRetryError(final Throwable t) {
        if (t instanceof HttpResponseException) {
            final int status = ((HttpResponseException) t).getStatusCode();
            // rejected before processing: always safe to repeat
            if (status == 429 || status == 403 && isRateLimit(t)) {
                return true;
            }
            return status >= 500 && idempotent.get();
        }
        // the connection was never established
        if (t instanceof ConnectException || t instanceof ConnectTimeoutException) {
            return true;
        }
        // timeouts and resets: the request may have been processed
        return idempotent.get()
                && (t instanceof InterruptedIOException || t instanceof SocketException
                        || t instanceof NoHttpResponseException);
    }

    private static boolean isRateLimit(final Throwable t) {
        if (!(t instanceof GoogleJsonResponseException)) {
            return false;
        }
        final GoogleJsonError details = ((GoogleJsonResponseException) t).getDetails();
        return details != null && details.getErrors() != null
                && details.getErrors().stream().anyMatch(e -> RATE_LIMIT_REASONS.contains(e.getReason()));
    }

}
