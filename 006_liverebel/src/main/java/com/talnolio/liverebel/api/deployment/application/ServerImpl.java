/*
 * Holds a server's id, name and type, filled from a JSON DTO or from only an id or only a name;
 * any field not given stays null.
 */
package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.dto.ServerJsonDto;

/**
 * A server of a deployment: as the Command Center describes it, or as selected by id or by name.
 */
class ServerImpl implements Server {
    private final Long id;
    private final String name;
    private final String type;

    ServerImpl(ServerJsonDto dto) {
        // A null DTO id stays null instead of going through Long.valueOf.
        this(dto.id == null ? null : Long.valueOf(dto.id), dto.name, dto.type);
    }

    ServerImpl(Long id) {
        this(id, null, null);
    }

    ServerImpl(String name) {
        this(null, name, null);
    }

    private ServerImpl(Long id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // Shows the id when known, else the name: new ServerImpl(7L) prints 7, and a server made
        // from a name prints that name.
        return id != null ? String.valueOf(id) : name;
    }
}
