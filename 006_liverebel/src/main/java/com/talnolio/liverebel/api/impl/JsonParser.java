/*
 * Turns REST response text into json-simple objects, object lists or string lists, and converts
 * syntax errors into the API's own ParseException, which carries the raw response. When verbose is
 * set, the underlying stack trace is printed before the rethrow. Shape mismatches surface
 * differently per method: IllegalArgumentException for the object and list checks, and the API
 * ParseException for string arrays.
 */
package com.talnolio.liverebel.api.impl;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;
import java.util.List;

public class JsonParser {

  private final boolean verbose;

  public JsonParser(boolean verbose) {
    this.verbose = verbose;
  }

  public List<JSONObject> parseJSONArray(String response) {
    JSONParser p = new JSONParser();
    try {
      Object o = p.parse(response);
      // Any JSON array passes this check because JSONArray is a List; its elements are not checked
      // to be objects.
      if (!(o instanceof List<?>)) {
        throw new IllegalArgumentException("not a JSON object list: " + o);
      }
      return (List) o;
    }
    catch (ParseException e) {
      if (verbose) {
        e.printStackTrace();
      }
      throw new com.talnolio.liverebel.api.ParseException(response, e.toString());
    }
  }

  public JSONObject parseJSONObject(String response) {
    JSONParser p = new JSONParser();
    try {
      // First parsing to test if it's an object or not
      Object o = p.parse(response);
      // The literal null parses to null, and that null is passed on to the caller instead of an
      // exception.
      if (o == null) {
        return null;
      }
      if (!(o instanceof JSONObject)) {
        throw new IllegalArgumentException("not a JSON object: " + o);
      }
      return (JSONObject)p.parse(response);
    }
    catch (ParseException e) {
      if (verbose) {
        e.printStackTrace();
      }
      throw new com.talnolio.liverebel.api.ParseException(response, e.toString());
    }
  }

  public List<String> parseArrayOfString(String json) {
    JSONParser parser = new JSONParser();
    JSONArray array;
    try {
      // A top level that is not an array, such as an object, fails this cast and is reported as a
      // shape error rather than a syntax error.
      array = (JSONArray)parser.parse(json);
    }
    catch (ClassCastException cce) {
      if (verbose) {
        cce.printStackTrace();
      }
      throw new com.talnolio.liverebel.api.ParseException(json, "Expected arrays of strings as response");
    }
    catch (ParseException pe) {
      if (verbose) {
        pe.printStackTrace();
      }
      throw new com.talnolio.liverebel.api.ParseException(json, "Invalid JSON response");
    }
    List<String> result = new ArrayList<String>();
    // Every element must be a string; a single number or null rejects the whole response, while an
    // empty array yields an empty list.
    for (Object o : array) {
      if (o instanceof String) {
        result.add((String)o);
      }
      else {
        throw new com.talnolio.liverebel.api.ParseException(json, "Expected arrays of strings as response");
      }
    }
    return result;
  }

}
