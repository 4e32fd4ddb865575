/*
 * Stores the id in a public final field that getId also returns.
 */
package com.talnolio.liverebel.util.dto;

public abstract class BaseJsonDto implements JsonDto {

    public final String id;

    protected BaseJsonDto(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
