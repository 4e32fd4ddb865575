/*
 * A running update stage whose waitFor() hands back an UpdateInfo.
 */
package com.talnolio.liverebel.api.update;

public interface RunningUpdate extends UpdateContext {

    UpdateInfo waitFor();
}
