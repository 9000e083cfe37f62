package de.velvelor.base;

import de.velvelor.base.error.ErrorUtils;
import de.velvelor.base.util.XInvocationHandlerUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handler to put as proxy to a service for trace.
 * 
 */
public class TraceHandler implements InvocationHandler {
  private static final Log LOG = LogFactory.getLog(TraceHandler.class);
  /**
   * At most this many arguments are written to the log; any further arguments are left out of the
   * line.
   */
  private static final int PARAMETER_TRESHHOLD = 3;

  private Object target;

  /**
   * Put a handler for given object to this object.
   * 
   * @param service Service
   * @param interfaces Types to put proxy for
   * @return New instance that is a proxy for given instance
   */
  @SuppressWarnings("unchecked")
  public static <I> I addProxy(Object service, Class<?>... interfaces) {
    return XInvocationHandlerUtil.add(service, new TraceHandler(service), interfaces);
  }

  /**
   * Put a handler for given object to this object.
   * 
   * @param service Service
   * @param type Type to put proxy for
   * @return New instance that is a proxy for given instance
   */
  public static <I, S extends I> I addProxy(S service, Class<I> type) {
    // Wraps the single type in an array so the call goes to the varargs overload.
    return addProxy(service, new Class<?>[] {type});
  }

  /**
   * Constructor.
   * 
   * @param object Object to put a handler to
   */
  public TraceHandler(Object object) {
    target = object;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // Both values are set only when debug is enabled and are read only by the second debug block.
    long start = 0;
    String classAndMethodName = null;

    if (LOG.isDebugEnabled()) {
      classAndMethodName = target.getClass().getSimpleName() + "." + method.getName();
      // Index of an argument to mask, or -1 for none. Example: authenticate(user, secret) logs
      // "Svc.authenticate (user, xxx)".
      int hideParameter = hideMethodParameter(method.getName());
      StringBuffer s = new StringBuffer(classAndMethodName + " (");
      if (args != null) {
        for (int i = 0; i < args.length && i < PARAMETER_TRESHHOLD; i++) {
          if (i != 0) {
            s.append(", ");
          }
          if (i != hideParameter) {
            s.append(args[i]);
          } else {
            s.append("xxx"); // hide sensitive parameter
          }
        }
      }
      s.append(")");
      start = System.currentTimeMillis();
      LOG.debug(s.toString());
    }

    Object result = null;
    try {
      result = method.invoke(target, args);
    } catch (Exception e) {
      // Exceptions from the reflective call pass through ErrorUtils.unwrap before being rethrown
      // to the proxy's caller.
      throw ErrorUtils.unwrap(e);
    }

    // Only normal returns are logged with their time. A thrown exception skips this line.
    if (LOG.isDebugEnabled()) {
      long timeTaken = System.currentTimeMillis() - start;
      LOG.debug(classAndMethodName + " (" + timeTaken + "ms) <- " + result);
    }
    return result;
  }

  private int hideMethodParameter(String methodName) {
    if ("authenticate".equals(methodName)) {
      return 1;
    }
    return -1;
  }

}
