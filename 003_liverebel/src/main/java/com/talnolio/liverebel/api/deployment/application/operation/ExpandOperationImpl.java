/*
 * Prepares an operation that reuses an application already present in a named deployment. init
 * fetches that deployment from the command center and copies the application's version id, context
 * path, file-server path, destination file name and virtual host into fields inherited from
 * DeployOperationsCommon. Callers may then add static-content servers by name, id or group, and
 * the inherited code reads the combined server set through getServersWithStaticContentServers.
 * init must run before the operation is used, and Operations.newExpandOperation calls it on
 * creation.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.DeploymentOption;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.StaticContentModule;
import com.talnolio.liverebel.util.LiveApplicationUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

final class ExpandOperationImpl extends DeployOperationsCommon<ExpandOperation> implements ExpandOperation {
  public ExpandOperationImpl(final Deployment deployment, final String applicationId,
                             final CommandCenter commandCenter) {
    super(deployment, applicationId, commandCenter);
  }

  /**
   * Only the name of the deployment passed in is used to look up the stored deployment, so
   * application data comes from the command center's copy, while the deployment option below is
   * still read from the passed-in object. A missing deployment or application throws
   * IllegalArgumentException before any field is set. Returning this lets the factory chain the
   * call.
   */
  public ExpandOperation init() {
    final Deployment deploymentInfo = commandCenter.deploymentOperations().getDeployment(deployment.getName());
    if (deploymentInfo == null) {
      throw new IllegalArgumentException("Cannot find any deployments for name " + deployment.getName());
    }

    final Application application = deploymentInfo.getApplication(applicationId);
    if (application == null) {
      throw new IllegalArgumentException("Cannot find application " + applicationId + " in deployment " +
                                                 deployment.getName());
    }
    versionId = application.getVersion().getVersionId();

    final LiveApplicationUtil.ApplicationType appType = application.getType();

    // A ZIP application's path goes to the file-server path and ctxPath stays unset. Any other
    // type uses its path as the context path and takes the file-server path from its static
    // content module, leaving that field untouched when there is no module.
    if (appType == LiveApplicationUtil.ApplicationType.ZIP) {
      fileServerDeployPath = application.getPath();
    } else {
      ctxPath = application.getPath();
      final StaticContentModule appStaticContentModule = application.getStaticContentModule();
      if (appStaticContentModule != null) {
        fileServerDeployPath = appStaticContentModule.getPath();
      }
    }

    // The destination file name is read only for JAR and EAR. The virtual host is read for every
    // type except ZIP, from the deployment passed in, and is null when it has no option for this
    // application.
    if (appType == LiveApplicationUtil.ApplicationType.JAR || appType == LiveApplicationUtil.ApplicationType.EAR) {
      destFileName = application.getDestFileName();
    }
    if (appType != LiveApplicationUtil.ApplicationType.ZIP) {
      final DeploymentOption deploymentOption = deployment.getDeploymentOption(applicationId);
      virtualHostName = deploymentOption == null ? null : deploymentOption.getChosenVirtualHost();
    }
    return this;
  }

  @Override
  protected Set<String> getServersWithStaticContentServers() {
    // The three sources are merged into one HashSet, so a server that appears in more than one of
    // them is listed once.
    final Set<String> result = new HashSet<String>();
    result.addAll(getStaticContentModuleServers());
    result.addAll(getSelectedServersAsString());
    result.addAll(getAddedStaticContentServers());
    return result;
  }

  @Override
  public void validate() {
  }

  @Override
  public ExpandOperation addServersToStaticModuleByName(String serverName, String... serverNames) {
    selectStaticModuleServersByName(serverName, serverNames);
    return this;
  }

  @Override
  public ExpandOperation addServersToStaticModuleByName(Collection<String> serverNames) {
    selectStaticModuleServersByName(serverNames);
    return this;
  }

  @Override
  public ExpandOperation addServersToStaticModuleById(Long serverId, Long... ids) {
    selectStaticModuleServersById(serverId, ids);
    return this;
  }

  @Override
  public ExpandOperation addServersToStaticModuleById(Collection<Long> serverIds) {
    selectStaticModuleServersById(serverIds);
    return this;
  }

  /**
   * Group selection goes to the static-content group helper rather than to the id or name helpers
   * used above.
   */
  @Override
  public ExpandOperation addServersToStaticModuleByGroup(String group, String... groups) {
    selectStaticContentServersByGroup(group, groups);
    return this;
  }

  @Override
  public ExpandOperation addServersToStaticModuleByGroup(Collection<String> groups) {
    selectStaticContentServersByGroup(groups);
    return this;
  }
}
