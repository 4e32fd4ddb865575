/*
 * Gson exclusion strategy that keeps File fields out of automatic JSON serialization and later
 * writes them by hand as references to uploaded files. As Gson inspects fields, shouldSkipField
 * records each skipped File field name in a set. serializeSkippedFields must run after that: it
 * walks the set, uploads each file through the internal operations and adds the returned reference
 * under the field's name. Only the two named file fields are handled.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.CCInternalOperations;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.JsonObject;
import com.talnolio.liverebel.util.dto.AppParamsBaseDto;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

class SkipFilesExclusionStrategy implements ExclusionStrategy {
  /**
   * This set grows with every File field Gson checks and is never cleared. A name seen twice is
   * stored once.
   */
  private final Set<String> skippedFields = new HashSet<String>();
  private final CCInternalOperations internalOps;

  public SkipFilesExclusionStrategy(CCInternalOperations internalOps) {
    this.internalOps = internalOps;
  }

  @Override
  public boolean shouldSkipClass(Class<?> clazz) {
    return false;
  }

  @Override
  public boolean shouldSkipField(final FieldAttributes f) {
    final Class<?> declaredClass = f.getDeclaredClass();
    // Only the exact File type matches. A File field declared on any class other than
    // AppParamsBaseDto fails fast instead of being silently dropped.
    if (declaredClass.equals(File.class)) {
      if (f.getDeclaringClass() != AppParamsBaseDto.class) {
        throw new RuntimeException("Found File field " + f.getName() + " that is not in base class - " +
                "exclude it from automatic serialization and take care of manual serialization!");
      }
      // remembered so that serializeSkippedFields can upload the file and write its reference
      skippedFields.add(f.getName());
      return true;
    }
    return false;
  }

  public void serializeSkippedFields(final JsonObject jsonObj, final AppParamsBaseDto dto) {
    // Any recorded name other than the two known ones throws, so a new File field in the base
    // class needs its own branch here.
    for (String skippedFiledName : skippedFields) {
      if (skippedFiledName.equals("scriptDescriptionFile")) {
        addFileRef(jsonObj, skippedFiledName, dto.scriptDescriptionFile);
      } else if (skippedFiledName.equals("scriptEntriesArchive")) {
        addFileRef(jsonObj, skippedFiledName, dto.scriptEntriesArchive);
      } else {
        throw new RuntimeException("Manual serialization for field " + skippedFiledName + " is unimplemented!");
      }
    }
  }

  private void addFileRef(final JsonObject jsonObj, final String filedName, final File file) {
    // A null file leaves the property out of the JSON and uploads nothing.
    if (file == null) {
      return;
    }

    try {
      String fileRef = uploadFileAndGetRef(file);
      jsonObj.addProperty(filedName, fileRef);
    } catch (RuntimeException e) {
      throw new RuntimeException("Failed to upload file " + file.getAbsolutePath() + " to Command Center before creating deployment", e);
    }
  }

  private String uploadFileAndGetRef(final File file) {
    return internalOps.uploadTmpFile(file);
  }
}
