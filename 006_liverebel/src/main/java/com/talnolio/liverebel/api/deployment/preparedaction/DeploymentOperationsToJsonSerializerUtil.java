/*
 * Turns a collection of operations into one JSON array string. Each operation is validated and
 * converted to its parameter DTO in iteration order. DTOs that extend AppParamsBaseDto go through
 * a Gson configured with SkipFilesExclusionStrategy, and other DTOs use a plain Gson. The first
 * invalid operation throws before any JSON is returned, and an empty collection yields "[]".
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.Operation;
import com.talnolio.liverebel.util.dto.AppParamsBaseDto;

import java.util.Collection;

class DeploymentOperationsToJsonSerializerUtil {
  
  static <P, T extends Operation<P>> String buildJson(Deployment deployment, Collection<T> ops, CCInternalOperations internalOps) {
    JsonArray jsonArray = new JsonArray();

    for (Operation<P> op : ops) {
      // validate runs before toDto so that an incomplete operation fails with its own
      // IllegalStateException instead of breaking inside toDto.
      op.validate();
      P dto = op.toDto();
      if (dto instanceof AppParamsBaseDto) {
        jsonArray.add(appParamsBaseDtoToJsonObject(deployment, (AppParamsBaseDto) dto, internalOps));
      } else {
        jsonArray.add(toJsonObject(deployment, dto, internalOps));
      }
    }

    return new Gson().toJson(jsonArray);
  }

  /**
   * Converts operation parameters object into json object
   * 
   * @param deployment - deployment object to be used in error messages
   * @param dto - parameters object describing the operation to be converted
   * @return JsonObject containing parameters of the operation to be performed on this deployment
   */
  private static JsonObject toJsonObject(Deployment deployment, Object dto, CCInternalOperations internalOps) {
    Gson gson = new GsonBuilder().create();
    try {
      // The cast assumes the DTO serializes to a JSON object. A ClassCastException is a
      // RuntimeException, so it is wrapped below together with any Gson failure.
      JsonObject jo = (JsonObject) gson.toJsonTree(dto);
      return jo;
    } catch (RuntimeException e) {
      // The deployment is used only to name it in this message.
      throw new RuntimeException("Failed to create json containing information needed to operate on deployment '"
          + deployment.getName() + "'", e);
    }
  }
  
  private static JsonObject appParamsBaseDtoToJsonObject(Deployment deployment, AppParamsBaseDto dto, 
      CCInternalOperations internalOps) {
    // A new strategy is built for each DTO around the given internal operations. The same instance
    // is then used both to exclude fields and to write them back.
    SkipFilesExclusionStrategy skipFilesExclusionStrategy = new SkipFilesExclusionStrategy(internalOps);
    Gson gson = new GsonBuilder().setExclusionStrategies(skipFilesExclusionStrategy).create();
    try {
      JsonObject jsonObj = (JsonObject) gson.toJsonTree(dto);
      // Runs after toJsonTree, adding the fields the strategy excluded into the already-built
      // object.
      skipFilesExclusionStrategy.serializeSkippedFields(jsonObj, dto);
      return jsonObj;
    } catch (RuntimeException e) {
      throw new RuntimeException("Failed to create json containing information needed to operate on deployment '"
          + deployment.getName() + "'", e);
    }
  }

}
