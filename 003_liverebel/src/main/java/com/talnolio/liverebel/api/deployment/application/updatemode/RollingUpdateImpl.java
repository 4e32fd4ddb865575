/*
 * Rolling update mode with a one-hour default timeout in seconds. withTimeout overwrites it only
 * for values of zero or more and returns this, and equals and hashCode both depend on the name
 * constant plus the current timeout.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

class RollingUpdateImpl implements RollingUpdate {

    private int timeout = 60 * 60; // 60 minutes

    public RollingUpdate withTimeout(int seconds) {
        // For example, withTimeout(-1) keeps 3600, while withTimeout(0) stores 0.
        if (seconds >= 0) {
            timeout = seconds;
        }
        return this;
    }

    public String getName() {
        return NAME;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateMode that = (UpdateMode) o;

        return NAME.equals(that.getName()) && getTimeout() == that.getTimeout();
    }

    @Override
    public int hashCode() {
        return 31 * NAME.hashCode() + getTimeout();
    }

}
