/*
 * Turns response text into objects of a requested class or generic Type through one Gson instance
 * built per parser. Module DTOs are resolved by a custom deserializer that reads the JSON "type"
 * field and picks the concrete class. Parse failures become the API's ParseException carrying the
 * raw response, and the stack trace is printed first when verbose is set.
 */
package com.talnolio.liverebel.api.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.talnolio.liverebel.util.dto.DatabaseModuleJsonDto;
import com.talnolio.liverebel.util.dto.ModuleJsonDto;
import com.talnolio.liverebel.util.dto.StaticContentModuleJsonDto;

import java.lang.reflect.Type;

/**
 * Reads Command Center responses into typed objects with Gson; a version's module is read as the
 * module class its type names.
 */
public class GsonParser {

  private final boolean verbose;
  private final Gson gson = new GsonBuilder().registerTypeAdapter(ModuleJsonDto.class, new JsonDeserializer<ModuleJsonDto>() {
    @Override
    public ModuleJsonDto deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
      // Any type other than DATABASE_MODULE, including unknown values, is read as a static-content
      // module.
      boolean database = "DATABASE_MODULE".equals(json.getAsJsonObject().get("type").getAsString());
      return context.deserialize(json, database ? DatabaseModuleJsonDto.class : StaticContentModuleJsonDto.class);
    }
  }).create();

  public GsonParser(boolean verbose) {
    this.verbose = verbose;
  }

  public <T> T fromJson(String response, Class<T> type) {
    // The cast to Type selects the overload below instead of calling this method again.
    return fromJson(response, (Type) type);
  }

  public <T> T fromJson(String response, Type type) {
    try {
      return gson.fromJson(response, type);
    } catch (JsonParseException e) {
      if (verbose) {
        e.printStackTrace();
      }
      throw new com.talnolio.liverebel.api.ParseException(response, e.toString());
    }
  }
}
