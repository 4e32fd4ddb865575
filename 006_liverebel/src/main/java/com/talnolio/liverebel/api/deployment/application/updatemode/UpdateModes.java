/*
 * Static entry points return mutable builders, one per update mode. Each builder keeps a default,
 * lets callers override it through a chained setter, and its build() wraps the current value in a
 * new immutable mode object. Builders can be reused, since every build() call creates a fresh
 * instance from the value held at that moment. The three generic interfaces let builders share
 * setter names while still returning their own type for chaining.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

public final class UpdateModes {

  /**
   * Do update in offline mode with connection timeout = 30 seconds
   *
   * @return {@link UpdateModes.OfflineModeBuilder}
   */
  public static OfflineModeBuilder newOffline() {
    return new OfflineModeBuilder();
  }

  /**
   * Do update in rolling mode with session draining timeout = 1 hour
   *
   * @return {@link UpdateModes.RollingRestartModeBuilder}
   */
  public static RollingRestartModeBuilder newRolling() {
    return new RollingRestartModeBuilder();
  }

  /**
   * Do update in hotpatch mode with request timeout = 30 seconds
   *
   * @return {@link UpdateModes.HotpatchModeBuilder}
   */
  public static HotpatchModeBuilder newHotpatch() {
    return new HotpatchModeBuilder();
  }

  /**
   * Do update in rolling update mode with session draining timeout = 1 hour
   *
   * @return {@link UpdateModes.RollingUpdateModeBuilder}
   */
  public static RollingUpdateModeBuilder newRollingUpdate() {
    return new RollingUpdateModeBuilder();
  }

  /**
   * Do update in all at once mode with connection timeout = 30 seconds
   *
   * @return {@link UpdateModes.AllAtOnceUpdateModeBuilder}
   */
  public static AllAtOnceUpdateModeBuilder newAllAtOnceUpdate() {
    return new AllAtOnceUpdateModeBuilder();
  }

  /**
   * Do update in rolling update no drain mode with default number of nodes = 1
   *
   * @return {@link UpdateModes.RollingUpdateNoDrainModeBuilder}
   */
  public static RollingUpdateNoDrainModeBuilder newRollingUpdateNoDrain() {
    return new RollingUpdateNoDrainModeBuilder();
  }

  /**
   * The mode of the given JSON name with its default timeout, or with the given one (seconds).
   */
  public static UpdateMode getUpdateMode(String updateModeName, Integer timeoutSeconds) {
    int timeout = timeoutSeconds == null ? -1 : timeoutSeconds;
    if (Offline.NAME.equals(updateModeName)) {
      return newOffline().withConnectionTimeout(timeout).build();
    } else if (RollingRestart.NAME.equals(updateModeName)) {
      return newRolling().withSessionDrainTimeout(timeout).build();
    } else if (Hotpatch.NAME.equals(updateModeName)) {
      return newHotpatch().withRequestTimeout(timeout).build();
    } else if (RollingUpdate.NAME.equals(updateModeName)) {
      return newRollingUpdate().withSessionDrainTimeout(timeout).build();
    } else if (AllAtOnceUpdate.NAME.equals(updateModeName)) {
      return newAllAtOnceUpdate().withConnectionTimeout(timeout).build();
    } else if (RollingUpdateNoDrain.NAME.equals(updateModeName)) {
      return newRollingUpdateNoDrain().build();
    }
    throw new IllegalArgumentException("Unknown UpdateMode for name '" + updateModeName + "'");
  }

  /**
   * Example: newOffline().withConnectionTimeout(-5).build() keeps 30, while
   * withConnectionTimeout(0) yields a zero timeout.
   */
  public static class OfflineModeBuilder implements ConnectionTimeoutingMode<OfflineModeBuilder> {
    private int timeout = 30;

    public OfflineModeBuilder withConnectionTimeout(int seconds) {
      // Negative values are ignored silently rather than rejected, so the previous value,
      // initially the default, stays in place.
      if (seconds >= 0) {
        this.timeout = seconds;
      }

      return this;
    }

    public Offline build() {
      return new OfflineImpl(timeout);
    }
  }

  /**
   * Shares its setter name with RollingUpdateModeBuilder through SessionDrainingMode, but builds a
   * different mode type.
   */
  public static class RollingRestartModeBuilder implements SessionDrainingMode<RollingRestartModeBuilder> {
    private int timeout = 3600;

    public RollingRestartModeBuilder withSessionDrainTimeout(int seconds) {
      if (seconds >= 0) {
        this.timeout = seconds;
      }

      return this;
    }

    public RollingRestart build() {
      return new RollingRestartImpl(timeout);
    }
  }

  /**
   * Hotpatch is the only mode whose builder exposes a request timeout; the same rule of ignoring
   * negative values applies.
   */
  public static class HotpatchModeBuilder implements RequestTimeoutingMode<HotpatchModeBuilder> {
    private int timeout = 30;

    public HotpatchModeBuilder withRequestTimeout(int seconds) {
      if (seconds >= 0) {
        this.timeout = seconds;
      }

      return this;
    }

    public Hotpatch build() {
      return new HotpatchImpl(timeout);
    }
  }

  public static class RollingUpdateModeBuilder implements SessionDrainingMode<RollingUpdateModeBuilder> {
    private int timeout = 3600;

    public RollingUpdateModeBuilder withSessionDrainTimeout(int seconds) {
      if (seconds >= 0) {
        this.timeout = seconds;
      }

      return this;
    }

    public RollingUpdate build() {
      return new RollingUpdateImpl(timeout);
    }
  }

  public static class AllAtOnceUpdateModeBuilder implements ConnectionTimeoutingMode<AllAtOnceUpdateModeBuilder> {
    private int timeout = 30;

    public AllAtOnceUpdateModeBuilder withConnectionTimeout(int seconds) {
      if (seconds >= 0) {
        this.timeout = seconds;
      }

      return this;
    }

    public AllAtOnceUpdate build() {
      return new AllAtOnceUpdateImpl(timeout);
    }
  }

  /**
   * No timeout interface applies here; any int, including zero or a negative number, is passed
   * straight to the built mode.
   */
  public static class RollingUpdateNoDrainModeBuilder {
    private int numberOfNodes = 1;

    public RollingUpdateNoDrainModeBuilder withNumberOfNodes(int numberOfNodes) {
      this.numberOfNodes = numberOfNodes;
      return this;
    }

    public RollingUpdateNoDrain build() {
      return new RollingUpdateNoDrainImpl(numberOfNodes);
    }

  }

  /**
   * T is the implementing builder itself, so withConnectionTimeout returns the concrete builder
   * and build() stays reachable in a chain.
   */
  public static interface ConnectionTimeoutingMode<T> {
    public T withConnectionTimeout(int seconds);
  }

  public static interface SessionDrainingMode<T> {
    public T withSessionDrainTimeout(int seconds);
  }

  public static interface RequestTimeoutingMode<T> {
    public T withRequestTimeout(int seconds);
  }

  /**
   * The private constructor means the class only serves its static factories.
   */
  private UpdateModes() {
  }
}
