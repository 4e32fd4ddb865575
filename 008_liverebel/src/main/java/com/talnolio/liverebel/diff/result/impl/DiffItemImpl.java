/*
 * Mutable node of a diff tree holding a path, element, direction, events and optional children,
 * with the highest Level among events and children cached in maxLevel. Only setEvents (reached
 * through setEvent and the event-taking constructors) and filter refresh that cache, so it
 * reflects the children present at that moment. getReverse mirrors the tree through
 * Direction.reverse and Event.getReverse, and filter returns a pruned copy holding only parts at
 * or above a severity.
 */
package com.talnolio.liverebel.diff.result.impl;

import com.talnolio.liverebel.diff.result.ClassElement;
import com.talnolio.liverebel.diff.result.DiffItem;
import com.talnolio.liverebel.diff.result.Direction;
import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.Level;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DiffItemImpl implements DiffItem {

    private String path;
    private String fullPath;
    private ClassElement element;
    private Direction direction;
    private Collection<Event> events;
    private Level maxLevel;

    private List<DiffItem> children;

    public DiffItemImpl() {
    }

    public DiffItemImpl(String path) {
        this.path = path;
    }

    public DiffItemImpl(String path, Direction direction, Event event) {
        this(path, direction, event, null);
    }

    public DiffItemImpl(String path, Direction direction, Event event, List<DiffItem> children) {
        this.path = path;
        this.direction = direction;
        // Children are stored before setEvent runs because findMaxLevel reads them; in the other
        // order the cached level would ignore them.
        this.children = children;
        setEvent(event);
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public ClassElement getElement() {
        return element;
    }

    public void setElement(ClassElement element) {
        this.element = element;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    @Override
    public Collection<Event> getEvents() {
        return events;
    }

    public void setEvents(Collection<Event> events) {
        this.events = events;
        maxLevel = findMaxLevel();
    }

    /**
     * A null event is ignored, leaving events and maxLevel unchanged.
     */
    public void setEvent(Event event) {
        if (event != null) {
            setEvents(Arrays.asList(event));
        }
    }

    @Override
    public List<DiffItem> getChildren() {
        return children;
    }

    @Override
    public Level getMaxLevel() {
        return maxLevel;
    }

    /**
     * Takes the highest level over the events, then over the children, returning at once on ERROR
     * and mapping NOP to null; null events give null even when children exist. Example: events
     * WARNING and INFO plus a REFACTOR child give REFACTOR.
     */
    private Level findMaxLevel() {
        if (events == null) {
            return null;
        }

        Level result = Level.NOP;

        for (Event event: events) {
            Level level = event.getLevel();
            if (level.isMax()) {
                return level;
            } else if (level.compareTo(result) > 0) {
                result = level;
            }
        }

        if (children != null) {
            for (DiffItem child: children) {
                Level level = child.getMaxLevel();
                // A child with a null level has nothing worth reporting and is skipped.
                if (level == null) {
                    continue;
                } else if (level.isMax()) {
                    return level;
                } else if (level.compareTo(result) > 0) {
                    result = level;
                }
            }
        }

        if (Level.NOP == result) {
            return null;
        }

        return result;
    }

    @Override
    public DiffItem getReverse() {
        // The copy gets the reversed direction, recursively reversed children and each event's
        // getReverse; fullPath is not carried over.
        DiffItemImpl result = new DiffItemImpl(path);

        result.element = element;
        result.direction = direction.reverse();
        
        if (children != null) {
            List<DiffItem> reverseChildren = new ArrayList<DiffItem>();
            for (DiffItem child: children) {
                reverseChildren.add(child.getReverse());
            }
            result.children = reverseChildren;
        }

        if (events != null) {
            Collection<Event> reverseEvents = new ArrayList<Event>();
            for (Event event: events) {
                reverseEvents.add(event.getReverse());
            }
            // This runs after result.children is set, so the reversed children count toward the
            // new maxLevel.
            result.setEvents(reverseEvents);
        }

        return result;
    }

    @Override
    public DiffItem filter(Level minLevel) {
        int minSeverity = minLevel.severity();
        // Dropped when maxLevel is null. For example, a WARNING item with minLevel ERROR gives 3 <
        // 5 and is dropped.
        if (maxLevel == null || maxLevel.severity() < minSeverity) {
            return null;
        }

        // The copy keeps only events and children at or above the threshold and recomputes
        // maxLevel, while fullPath stays null. With minLevel WARNING, events INFO and ERROR reduce
        // to ERROR alone.
        DiffItemImpl result = new DiffItemImpl();
        result.path = path;
        result.element = element;
        result.direction = direction;
        result.events = filterEvents(events, minSeverity);
        // Children are kept or dropped whole by their own maxLevel, and the events inside them are
        // not filtered.
        result.children = filterItems(children, minSeverity);
        result.maxLevel = result.findMaxLevel();

        return result;
    }

    @Override
    @SuppressFBWarnings(value = "RV_ABSOLUTE_VALUE_OF_HASHCODE", justification = "Kaarel: I think there is no problem if there is an overflow or underflow because it will be deterministic and the hash value won't change")
    public int getDescriptor() {
        // Joins path, element text, direction name, event count, maxLevel and child count, then
        // returns the absolute value of the string's hashCode. Element, direction and events must
        // be non-null here, and a null maxLevel appends the text null.
        String rtrn = path;
        rtrn += element.toString();
        rtrn += direction.name();
        rtrn += events.size();
        rtrn += maxLevel;
        rtrn += (children != null ? children.size() : "");

        return Math.abs(rtrn.hashCode());
    }

    @Override
    public String getDescription() {
        StringBuffer buf = new StringBuffer();
        buf.append(getPath());
        buf.append(" : ");
        buf.append(getElement());

        return buf.toString();
    }

    /**
     * Order is kept, and null input stays null rather than becoming an empty list.
     */
    private static List<Event> filterEvents(Collection<Event> events, int minSeverity) {
        if (events == null) {
            return null;
        }
        List<Event> result = new ArrayList<Event>();
        for (Event event: events) {
            if (event.getLevel().severity() >= minSeverity) {
                result.add(event);
            }
        }
        return result;
    }

    private static List<DiffItem> filterItems(Collection<DiffItem> items, int minSeverity) {
        if (items == null) {
            return null;
        }
        List<DiffItem> result = new ArrayList<DiffItem>();
        for (DiffItem item: items) {
            // Each child needs a non-null maxLevel here, because its severity is read directly.
            if (item.getMaxLevel().severity() >= minSeverity) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public String getFullPath() {
        return fullPath;
    }

    @Override
    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

}
