/*
 * Base for modules, adding a display name and a ModuleType to the id.
 */
package com.talnolio.liverebel.util.dto;

public abstract class ModuleJsonDto extends BaseJsonDto {

    public final String name;
    public final ModuleType type;

    public ModuleJsonDto(String id, String name, ModuleType type) {
        super(id);
        this.name = name;
        this.type = type;
    }

    /**
     * There are two kinds: database modules and static content modules.
     */
    public static enum ModuleType {
        DATABASE_MODULE,
        STATIC_CONTENT_MODULE
    }
}
