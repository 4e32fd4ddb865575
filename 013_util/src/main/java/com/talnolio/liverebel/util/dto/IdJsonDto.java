/*
 * A concrete JSON DTO that carries nothing but an id.
 */
package com.talnolio.liverebel.util.dto;

public class IdJsonDto extends BaseJsonDto {

    public IdJsonDto(String id) {
        super(id);
    }
}
