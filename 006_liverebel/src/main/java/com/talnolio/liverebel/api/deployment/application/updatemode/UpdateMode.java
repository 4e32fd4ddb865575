/*
 * Common contract for all update modes: each exposes a fixed name and double-dispatches to a
 * Visitor, which has one visit overload per mode type.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

public interface UpdateMode {

  public String getName();

  void accept(Visitor visitor);

  public static interface Visitor {
    void visit(Offline offlineUpdateMode);

    void visit(RollingRestart rollingUpdateMode);

    void visit(Hotpatch hotpatchUpdateMode);

    void visit(RollingUpdate rollingUpdateUpdateMode);

    void visit(AllAtOnceUpdate updateMode);

    void visit(RollingUpdateNoDrain rollingUpdateNoDrain);
  }
}
