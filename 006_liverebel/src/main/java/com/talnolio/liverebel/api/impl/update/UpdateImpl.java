/*
 * Builds and launches an application version update through a chain of setter calls. Server,
 * group, script and schema settings go into state inherited from AppOperation, while the timeout
 * and mode name are kept here. Starting the update fetches the application's current deployment,
 * opens a release on it and configures one update operation with everything collected. It then
 * validates the schema ids and starts the release, with or without pausing. The script entries
 * archive file is deleted once the start attempt is over.
 */
package com.talnolio.liverebel.api.impl.update;

import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.DeploymentOperations;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.DatabaseModule;
import com.talnolio.liverebel.api.deployment.application.Schema;
import com.talnolio.liverebel.api.deployment.application.operation.UpdateOperation;
import com.talnolio.liverebel.api.deployment.application.updatemode.UpdateMode;
import com.talnolio.liverebel.api.deployment.application.updatemode.UpdateModes;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedRelease;
import com.talnolio.liverebel.api.impl.JsonParser;
import com.talnolio.liverebel.api.impl.RestConnection;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ObjectUtils;
import com.talnolio.liverebel.api.update.ConfigurableUpdate;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.api.update.PausingUpdate;
import com.talnolio.liverebel.api.update.RunningUpdate;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateImpl extends AppOperation implements ConfigurableUpdate
{
  private static final Logger log = LoggerFactory.getLogger(UpdateImpl.class);

  /**
   * Stays null until withTimeout is called, and while null the resolved update mode keeps its own
   * timeout.
   */
  private Integer timeoutSeconds;
  /**
   * Holds the mode name that UpdateModes resolves only when the release is prepared.
   * enableOffline, enableRolling and enableAutoStrategy each overwrite it, so the last call wins.
   */
  private String updateMode = "HOTPATCH";

  public UpdateImpl(
    RestConnection con,
    JsonParser parser,
    String applicationId,
    String versionId,
    DeploymentOperations deploymentOperations,
    CCInternalOperations internalOperations)
  {
    super(con, parser, applicationId, versionId, deploymentOperations, internalOperations);
  }

  @Override
  public ConfigurableUpdate on(String serverId)
  {
    _on(serverId);
    return this;
  }

  @Override
  public ConfigurableUpdate on(Collection<String> serverIds)
  {
    _on(serverIds);
    return this;
  }

  @Override
  public ConfigurableUpdate onGroup(String groupName)
  {
    _onGroup(groupName);
    return this;
  }

  @Override
  public ConfigurableUpdate onGroups(Collection<String> groupNames)
  {
    _onGroups(groupNames);
    return this;
  }

  @Override
  public ConfigurableUpdate disableScriptExecution()
  {
    _disableScriptExecution();
    return this;
  }

  @Override
  public ConfigurableUpdate setScriptExecutionDescription(File scriptDescription)
  {
    _setScriptExecutionDescription(scriptDescription);
    return this;
  }

  @Override
  public ConfigurableUpdate setScriptEntriesArchive(File scriptEntriesArchive)
  {
    _setScriptEntriesArchive(scriptEntriesArchive);
    return this;
  }

  @Override
  public ConfigurableUpdate setProxyTargetServerId(String id)
  {
    _setProxyTargetServerId(id);
    return this;
  }

  @Override
  public ConfigurableUpdate setSchemaIds(Collection<Long> schemaIds)
  {
    _setSchemaIds(schemaIds);
    return this;
  }

  @Override
  public ConfigurableUpdate withTimeout(int seconds)
  {
    timeoutSeconds = seconds;
    return this;
  }

  @Override
  public ConfigurableUpdate enableOffline()
  {
    updateMode = "OFFLINE";
    return this;
  }

  public boolean isOffline()
  {
    // The comparison ignores case because enableAutoStrategy stores whatever string the server
    // returns.
    return "OFFLINE".equalsIgnoreCase(updateMode);
  }

  public ConfigurableUpdate enableRolling()
  {
    updateMode = "ROLLING";
    return this;
  }

  public boolean isRolling()
  {
    return "ROLLING".equalsIgnoreCase(updateMode);
  }

  @Override
  public Long execute()
  {
    // Blocks on waitFor, so execute returns the job id only after the update has ended.
    RunningUpdate job = start();
    job.waitFor();
    return job.getId();
  }

  @Override
  public PausedUpdate executeWithPause()
  {
    return startWithPause().waitForPause();
  }

  @Override
  public RunningUpdate start()
  {
    // Passing false means the operation is configured to run without pausing.
    PreparedRelease preparedRelease = prepareRelease(false);
    try {
      return preparedRelease.start();
    }
    finally {
      if (scriptEntriesArchive != null) {
        FileUtils.deleteQuietly(scriptEntriesArchive);
      }
    }
  }

  @Override
  public PausingUpdate startWithPause()
  {
    PreparedRelease preparedRelease = prepareRelease(true);
    try {
      return preparedRelease.startWithPause();
    }
    finally {
      if (scriptEntriesArchive != null) {
        FileUtils.deleteQuietly(scriptEntriesArchive);
      }
    }
  }

  private PreparedRelease prepareRelease(boolean pause)
  {
    // The deployment is fetched again on every start, so the release is built on the server's
    // current state.
    Deployment deployment = deploymentOperations.getDeployment(applicationId);
    return addReleaseOperation(pause, deployment);
  }

  private PreparedRelease addReleaseOperation(boolean pause, Deployment deployment)
  {
    PreparedRelease releaseCreator = deployment.startRelease();
    UpdateOperation updateCreator = releaseCreator.update(applicationId);
    updateCreator.setVersionId(versionId);
    // The update operation takes every server of the application and allows no selection; the
    // chosen server ids count only in enableAutoStrategy.
    setScriptParams(updateCreator, executeScripts, scriptDescriptionFile, scriptEntriesArchive);
    // A new UpdateMode object is created for each release from the stored name, for example
    // "ROLLING", and the timeout is applied to that object only when one was set.
    UpdateMode updateMode = UpdateModes.getUpdateMode(this.updateMode, timeoutSeconds);
    updateCreator.setPause(pause);
    updateCreator.setMode(updateMode);
    updateCreator.setProxyTargetServerId(proxyTargetServerId);
    // The schema check runs after the operation has been configured but before the release is
    // returned. A mismatch throws and the release is never started.
    checkSchemaId(deployment, schemaIds);
    return releaseCreator;
  }

  /**
   * Does nothing when schemaIds is null. Otherwise the deployment must hold exactly one
   * application, and the given ids are compared with that application's deployed schema id. An
   * empty collection only logs a warning when a schema is deployed. More than one id always
   * throws. A single id must equal the deployed id: deployed 5 with given [5] passes, given [7]
   * throws, and given [5, 7] throws.
   */
  public static void checkSchemaId(Deployment deployment, Collection<Long> schemaIds)
  {
    if (schemaIds != null) {
      Set<String> appNames = deployment.getApplications().keySet();
      if ((appNames.size() != 1)) {
        throw new RuntimeException("This method is supposed to be used only from old api - expected 1 application to be added to the deployment, but got " + appNames.size());
      }
      String applicationId = appNames.iterator().next();

      Application app = deployment.getApplication(applicationId);
      Schema applicationSchema = null;
      DatabaseModule dbModule = app.getDatabaseModule();
      if (dbModule != null) {
        applicationSchema = dbModule.getSchema();
      }
      // The deployed id is null when the application has no database module or the module has no
      // schema.
      Long deployedSchemaid = applicationSchema == null ? null : applicationSchema.getId();
      int size = schemaIds.size();
      // An empty collection with no deployed schema passes silently.
      if (size == 0) {
        if (applicationSchema != null) {
          String msg = "Deployed schemaId for application '" + applicationId + "' is " + applicationSchema + ", but schema is not given.";
          log.warn(msg);
          return;
        }
      } else {
        if (size > 1) {
          throw new IllegalArgumentException("Deployed schemaId for application '" + applicationId + "' is " + deployedSchemaid + ", but given schemaIds=" + schemaIds);
        } else {
          Long givenSchemaId = schemaIds.iterator().next();
          // ObjectUtils.equals treats two nulls as equal, while a given id paired with no deployed
          // schema fails the check.
          if (!ObjectUtils.equals(deployedSchemaid, givenSchemaId)) {
            throw new IllegalArgumentException("Deployed schemaId for application '" + applicationId + "' is " + deployedSchemaid + ", but given schemaId is " + givenSchemaId);
          }
        }
      }
    }
  }

  @Override
  public ConfigurableUpdate enableAutoStrategy(boolean ignoreWarnings)
  {
    // Asks the server for an activation strategy for this application, version and the currently
    // chosen server ids, and stores the reply verbatim as the mode name. Group names are not sent,
    // so only servers chosen before this call affect the result.
    String url = "activation/determineActivationStrategy";
    // A LinkedHashMap keeps the query parameters in insertion order.
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("appId", applicationId);
    params.put("verId", versionId);
    params.put("serverIds", serverIds);
    params.put("ignoreWarnings", ignoreWarnings);

    String mode = con.get(url, params);
    this.updateMode = mode;
    return this;
  }

  @Override
  public String toString()
  {
    return String.format(
      "UpdateImpl [applicationId=%s, versionId=%s, serverIds=%s, timeoutSeconds=%s, updateMode=%s]",
      applicationId,
      versionId,
      serverIds,
      timeoutSeconds,
      updateMode);
  }

}
