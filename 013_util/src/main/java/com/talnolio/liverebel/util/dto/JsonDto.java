package com.talnolio.liverebel.util.dto;

/**
 * BaseJsonDto implements this with a public final id field.
 */
public interface JsonDto {

    /**
     * @return entity ID.
     */
    String getId();
}
