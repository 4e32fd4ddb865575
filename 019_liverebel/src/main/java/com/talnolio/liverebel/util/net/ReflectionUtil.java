package com.talnolio.liverebel.util.net;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective calls of methods that some JVMs lack.
 */
class ReflectionUtil {

  /**
   * @return the method made accessible, or <code>null</code> when the class has none such
   */
  public static Method getDeclaredMethod(Class<?> klass, String name, Class<?>[] parameterTypes) {
    try {
      Method m = klass.getDeclaredMethod(name, parameterTypes);
      m.setAccessible(true);
      return m;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * @return the result, or <code>null</code> when the method is <code>null</code>
   */
  public static Object invoke(Method method, Object target, Object[] args) {
    if (method == null) {
      return null;
    }
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }
}
