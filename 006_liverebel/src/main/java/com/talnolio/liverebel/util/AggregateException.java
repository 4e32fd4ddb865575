/*
 * Collects several throwables into one unchecked exception so the caller can decide at the end
 * whether anything needs to be thrown. Callers create it, possibly with initial errors, call add
 * for each failure as it happens, and then call throwIfNotEmpty. The errors list is the only
 * state, and it drives throwing, getMessage and the printed stack traces. When exactly one error
 * was collected, that error itself surfaces instead of the aggregate, so callers see the same
 * exception they would have seen without aggregation.
 */
package com.talnolio.liverebel.util;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 'technical base exception' that permits to bundle several exceptions into one.<br>
 * Contains convenience methods for <code>throw</code>ing an <code>Exception</code> if there is any. If there's only
 * one <code>Exception</code> in {@link #errors}, that <code>Exception</code> will be thrown and not <code>this</code>
 * <code>AggregateException</code>, else <code>this</code> <code>AggregateException</code> will be thrown.
 */
public class AggregateException extends RuntimeException {
  //
  // Fields
  //

  private List<Throwable> errors = new ArrayList<Throwable> ();


  //
  // Constructors
  //

  public AggregateException (Throwable... errors) {

    // A null varargs array, as from an explicit null argument, leaves the list empty. Null
    // elements inside a non-null array are still added, unlike in add.
    if (errors != null) {
      this.errors.addAll (Arrays.asList (errors));
    }
  }


  //
  // Public methods
  //

  /**
   * Add the specified <code>Throwable</code> to <code>this</code> <code>AggregateException</code>.
   * 
   * @param throwable the <code>Throwable</code> to add (<code>null</code> value is not added)
   * @return <code>this</code> <code>AggregateException</code>
   */
  public AggregateException add (Throwable throwable) {
    // Nulls are dropped, so a caller can pass a possibly absent failure without checking it first.
    if (throwable != null) {
      errors.add (throwable);
    }
    // Returning this allows chaining, e.g. agg.add(a).add(b).throwIfNotEmpty().
    return this;
  }

  /**
   * Throws the first cause when there is only one cause (wrapped in a <code>RuntimeException</code> if it is
   * checked). Otherwise sets the cause and throws <code>this</code> <code>AggregateException</code>.
   * 
   * @throws RuntimeException
   */
  public void throwIfNotEmpty () throws RuntimeException {

    // With no errors the method returns normally, so it can be called unconditionally after
    // collecting.
    if (hasErrors()) {

      Throwable firstCause = errors.get (0);

      // Exactly one cause - throw that cause, wrapping it only if it is not a RuntimeException
      if (errors.size () == 1) {
        if (firstCause instanceof RuntimeException) {
          throw (RuntimeException) firstCause;
        } else {
          // A checked throwable is wrapped so that no throws clause is needed for it; the original
          // stays reachable as the cause.
          throw new RuntimeException (firstCause);
        }
      }

      // More than one cause - set cause on this and throw
      initCause (firstCause);
      // The initCause call above succeeds only once per instance, so with two or more errors this
      // method can be called once; a repeat call fails inside initCause with
      // IllegalStateException. Setting the first error as the cause makes chained traces show it.
      throw this;
    }
  }

  /**
   * @return <code>true</code> when {@link #errors} contains any <code>Throwable</code>s
   */
  public boolean hasErrors () {
    return !errors.isEmpty ();
  }

  /**
   * Both print overloads go through formatStackTrace, so printing shows every collected trace
   * instead of this exception's own trace.
   */
  @Override
  public void printStackTrace (PrintStream s) {
    s.print (formatStackTrace ());
  }

  @Override
  public void printStackTrace (PrintWriter s) {
    s.print (formatStackTrace ());
  }


  //
  // Private methods
  //

  /**
   * Formats the stacktraces of the exceptions within this <code>AggregateException</code> into a <code>String</code>
   * that can be printed.
   * 
   * @return <code>this</code> <code>AggregateException</code>'s collected exceptions' stacktrace in a <code>String</code>
   */
  private String formatStackTrace () {

    // The cases mirror getMessage. No errors gives a fixed note, and one error gives that error's
    // trace unchanged. Two errors give the header "containing 2 throwables", then "Exception 1 out
    // of 2:" and "Exception 2 out of 2:", each followed by a full trace.
    int total = errors.size ();
    if (total == 0) {
      return "<AggregateException doesn't contain any exceptions>";
    }

    if (total == 1) {
      return ExceptionUtils.getStackTrace (errors.get (0));
    }

    int i = 0;
    StringBuilder sb = new StringBuilder ("AggregateException containing " + total + " throwables:\n");
    for (Throwable t : errors) {
      // The pre-increment makes the numbering start at 1.
      sb.append ("Exception ").append (++i).append (" out of ").append (total).append (":\n");
      sb.append (ExceptionUtils.getStackTrace (t)).append ('\n');
    }
    return sb.toString ();
  }


  //
  // Overrided methods
  //

  @Override
  public String getMessage () {

    int total = errors.size ();
    if (total == 0) {
      return "<AggregateException doesn't contain any exceptions>";
    }

    if (total == 1) {
      return getExceptionMessage (errors.get (0));
    }

    int i = 0;
    StringBuilder sb = new StringBuilder ("AggregateException containing " + total + " throwables:\n");
    for (Throwable t : errors) {
      sb.append ("Exception ").append (++i).append (" out of ").append (total).append (": ");
      // Each message sits on its own line after "N out of total: ", with no stack traces, so the
      // message stays short.
      sb.append (getExceptionMessage (t)).append ('\n');
    }
    return sb.toString ();
  }


  private String getExceptionMessage (Throwable t) {
    // Blank covers null, empty and whitespace-only messages. Such an entry shows its class name
    // instead, e.g. "<java.lang.IllegalStateException with no message>".
    if (StringUtils.isBlank (t.getMessage ())) {
      return String.format ("<%s with no message>", t.getClass ().getName ());
    }

    return t.getMessage ();
  }
}
