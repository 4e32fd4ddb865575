/*
 * Describes one entry of a version tree, such as a directory, archive, class or plain resource,
 * with its path, size, CRC, raw content and children for nested traversal.
 */
package com.talnolio.liverebel.diff.input;

import java.util.Collection;

public interface DiffResource {
    String getFullPath();

    long getSize();

    long getCrc();

    ResourceType getType();

    boolean isModule();

    boolean isManaged();

    byte[] getContent();

    Collection<? extends DiffResource> getChildren();

    boolean contentEquals(DiffResource res);
}
