/*
 * Default all-at-once update mode holding a mutable timeout in seconds that starts at 30 and is
 * changed fluently by withTimeout. Equality and hashing combine the fixed name with that timeout.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

class AllAtOnceUpdateImpl implements AllAtOnceUpdate {

    private int timeout = 30;

    public AllAtOnceUpdateImpl withTimeout(int seconds) {
        // Negative values are ignored, so withTimeout(-5) keeps 30, while withTimeout(0) stores
        // zero.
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

        return NAME.equals(that.getName()) && getTimeout() == that.getTimeout() ;
    }

    @Override
    public int hashCode() {
        return 31 * NAME.hashCode() + getTimeout();
    }

}
