/*
 * An event with a fixed level and description, plus a comment returned by getEffect and a reverse
 * link, both set through fluent builders that return this. symmetrical makes the event its own
 * reverse, and reverse(other) links two events both ways.
 */
package com.talnolio.liverebel.diff.result.impl;

import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.Level;

public class EventImpl implements Event {

    private final Level level;
    private final String description;

    private String comment;
    private Event reverse;

    public EventImpl(Level level, String description) {
        this.level = level;
        this.description = description;
    }

    public EventImpl comment(String comment) {
        this.comment = comment;
        return this;
    }

    public EventImpl symmetrical() {
        this.reverse = this;
        return this;
    }

    /**
     * Sets this event's reverse first. For another EventImpl, it then throws IllegalStateException
     * if that event already has a reverse, and otherwise points that event back here; any other
     * Event type is linked one way only.
     */
    public EventImpl reverse(Event reverse) {
        this.reverse = reverse;

        if (reverse instanceof EventImpl) {
            EventImpl r = (EventImpl)reverse;
            if (r.reverse != null) {
                throw new IllegalStateException("Reverse event has already been set for " + reverse);
            }
            r.reverse = this;
        }

        return this;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getEffect() {
        return comment;
    }

    @Override
    public Event getReverse() {
        return reverse;
    }

    @Override
    public String toString() {
        // Only the reverse's description is shown, since linked events refer to each other.
        return "EventImpl [level=" + level + ", description=" + description + ", comment=" + comment + ", reverse=" + (reverse == null ? null : reverse.getDescription()) + "]";
    }

}
