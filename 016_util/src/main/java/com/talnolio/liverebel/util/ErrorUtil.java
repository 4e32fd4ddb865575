/*
 * Rethrows any throwable as unchecked: errors and runtime exceptions pass through as they are, an
 * InvocationTargetException is replaced by the exception it carries, and other checked exceptions
 * are wrapped in RuntimeException.
 */
package com.talnolio.liverebel.util;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ErrorUtil {

  private static final Logger log = LoggerFactory.getLogger(ErrorUtil.class);
  
  /**
   * Every path throws, and the RuntimeException return type lets callers write throw
   * ErrorUtil.logAndRethrow(e), so the compiler sees the statement end.
   */
  public static RuntimeException logAndRethrow(Throwable t) {
    log.debug("", t);
    throw rethrow(t);
  }

  public static RuntimeException rethrow(Throwable t) {
    if (t instanceof Error) {
      throw (Error) t;
    }
    if (t instanceof RuntimeException) {
      throw (RuntimeException) t;
    }
    if (t instanceof InvocationTargetException) {
      rethrow(((InvocationTargetException) t).getTargetException());
    }
    throw new RuntimeException(t);
  }
}
