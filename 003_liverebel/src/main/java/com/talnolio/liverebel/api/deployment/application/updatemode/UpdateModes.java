package com.talnolio.liverebel.api.deployment.application.updatemode;

public final class UpdateModes {

    private UpdateModes() {
    }

    public static Offline newOffline() {
        return new OfflineImpl();
    }

    public static RollingRestart newRolling() {
        return new RollingRestartImpl();
    }

    public static RollingUpdate newRollingUpdate() {
        return new RollingUpdateImpl();
    }

    public static AllAtOnceUpdate newAllAtOnceUpdate() {
        return new AllAtOnceUpdateImpl();
    }

    /**
     * Will return new default update mode instance basing on using JSON name
     * @param updateModeName UpdateMode name used in JSON communication
     * @return default implementation of specific update mode
     */
    public static UpdateMode getUpdateMode(String updateModeName){
        // A null name throws NullPointerException here, not IllegalArgumentException. Each match
        // returns a new instance with its default timeout, never a shared one.
        if (updateModeName.equals(Offline.NAME)) {
            return newOffline();
        } else if (updateModeName.equals(RollingRestart.NAME)) {
            return newRolling();
        } else if (updateModeName.equals(RollingUpdate.NAME)) {
            return newRollingUpdate();
        } else if (updateModeName.equals(AllAtOnceUpdate.NAME)) {
            return newAllAtOnceUpdate();
        }

        // Names are matched exactly and case-sensitively; any other string ends here.
        throw new IllegalArgumentException("Unknown UpdateMode for name '" + updateModeName + "'");
    }
}
