package com.talnolio.liverebel.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talnolio.liverebel.util.dto.ConflictDto;

/**
 * The Command Center refused the request because it conflicts with its current state (HTTP 409).
 */
public class Conflict extends RuntimeException {
  public Conflict(String message) {
    super(message);
  }

  /**
   * The error text of an answer in the server's conflict form ({@link ConflictDto}), else the whole
   * answer.
   */
  public String getErrorMessage() {
    try {
      ConflictDto dto = new Gson().fromJson(getMessage(), ConflictDto.class);
      if (dto != null && dto.messages != null && dto.messages.error != null) {
        return dto.messages.error;
      }
    } catch (JsonParseException e) {
      // not in the conflict form
    }
    return getMessage();
  }
}
