/*
 * Turns a batch of deployment operations into one JSON array string for the server requests sent
 * by the prepared-action classes. buildJson validates each operation, takes its DTO and serializes
 * it with Gson. DTOs of type AppParamsBaseDto go through a SkipFilesExclusionStrategy built from
 * the internal operations, which leaves some fields out of Gson's pass and writes them into the
 * result afterwards itself. The deployment is used only to name it in the error raised when
 * serialization fails.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.Operation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnolio.liverebel.util.dto.AppParamsBaseDto;

import java.util.Collection;

public class DeploymentOperationsToJsonSerializer {

  private final CCInternalOperations internalOps;
  private final Deployment deployment;

  public DeploymentOperationsToJsonSerializer(CCInternalOperations internalOps, Deployment deployment) {
    this.internalOps = internalOps;
    this.deployment = deployment;
  }

  <P, T extends Operation<P>> String buildJson(Collection<T> ops) {
    // Each operation is validated and converted in collection order, so the array keeps that
    // order. An empty collection yields "[]", and a failing validate() stops the method before
    // anything is returned.
    JsonArray jsonArray = new JsonArray();
    for (Operation<P> op : ops) {
      op.validate();
      P dto = op.toDto();
      // AppParamsBaseDto values take the path with the skip-files strategy; any other DTO is
      // serialized with a plain Gson.
      if (dto instanceof AppParamsBaseDto) {
        jsonArray.add(appParamsBaseDtoToJsonObject((AppParamsBaseDto) dto));
      } else {
        jsonArray.add(toJsonObject(dto));
      }
    }

    return new Gson().toJson(jsonArray);
  }

  private JsonObject toJsonObject(Object dto) {
    Gson gson = new GsonBuilder().create();
    try {
      // The cast assumes the DTO serializes to a JSON object. A ClassCastException, like any other
      // Gson runtime failure, is caught below and rethrown with the deployment name.
      return (JsonObject) gson.toJsonTree(dto);
    } catch (RuntimeException e) {
      throw new RuntimeException("Failed to create json containing information needed to operate on deployment '" + deployment.getName() + "'", e);
    }
  }

  private JsonObject appParamsBaseDtoToJsonObject(AppParamsBaseDto dto) {
    // A new strategy is made per DTO because the same instance first excludes fields during
    // toJsonTree and then writes them through serializeSkippedFields. That second call must come
    // after the tree exists.
    SkipFilesExclusionStrategy skipFilesExclusionStrategy = new SkipFilesExclusionStrategy(internalOps);
    Gson gson = new GsonBuilder().setExclusionStrategies(skipFilesExclusionStrategy).create();
    try {
      JsonObject jsonObj = (JsonObject) gson.toJsonTree(dto);
      skipFilesExclusionStrategy.serializeSkippedFields(jsonObj, dto);
      return jsonObj;
    } catch (RuntimeException e) {
      throw new RuntimeException("Failed to create json containing information needed to operate on deployment '" + deployment.getName() + "'", e);
    }
  }
}
