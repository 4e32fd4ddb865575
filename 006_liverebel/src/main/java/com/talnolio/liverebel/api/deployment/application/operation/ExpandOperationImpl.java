/*
 * Builds an expand operation for an application already present in a named deployment. init reads
 * the current deployment through the command center and copies the application's version, paths,
 * destination file name and virtual host into the inherited fields. It must therefore run before
 * any setter whose value should override them. Servers and groups added to the static module, and
 * schemas added directly, are then included in the DTO built by the inherited toDto.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.DeploymentOption;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.StaticContentModule;
import com.google.common.collect.Lists;
import com.talnolio.liverebel.util.LiveApplicationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ExpandOperationImpl extends DeployOperationsCommon<ExpandOperation> implements ExpandOperation {

  /**
   * Schema references added directly; they are used only when no database module was set.
   */
  private List<SchemaRef> schemas = new ArrayList<SchemaRef>();

  public ExpandOperationImpl(Deployment deployment, String appId, CommandCenter commandCenter) {
    super(deployment, appId, commandCenter);
  }

  public ExpandOperation init() {
    // The deployment is looked up fresh by name; the passed deployment is used only for its name
    // and its deployment option.
    Deployment deploymentInfo = commandCenter.deploymentOperations().getDeployment(deployment.getName());
    if (deploymentInfo == null) {
      throw new IllegalArgumentException("Cannot find any deployments for name " + deployment.getName());
    }
    Application application = deploymentInfo.getApplication(applicationId);
    if (application == null) {
      throw new IllegalArgumentException("Cannot find application " + applicationId + " in deployment "
          + deployment.getName());
    }

    this.versionId = application.getVersion().getVersionId();
    LiveApplicationUtil.ApplicationType appType = application.getType();
    // For ZIP applications, the application path becomes the file server path and no context path
    // is set. Other types take the context path from the application and the file server path from
    // its static content module, if it has one.
    if (appType == LiveApplicationUtil.ApplicationType.ZIP) {
      fileServerDeployPath = application.getPath();
    } else {
      ctxPath = application.getPath();
      StaticContentModule appStaticContentModule = application.getStaticContentModule();
      if (appStaticContentModule != null) {
        fileServerDeployPath = appStaticContentModule.getPath();
      }
    }
    // The destination file name applies only to JAR and EAR. The virtual host applies to every
    // type except ZIP and comes from the passed deployment's option for this application, or is
    // null when there is no such option.
    if (appType == LiveApplicationUtil.ApplicationType.JAR || appType == LiveApplicationUtil.ApplicationType.EAR) {
      destFileName = application.getDestFileName();
    }
    if (appType != LiveApplicationUtil.ApplicationType.ZIP) {
      DeploymentOption deploymentOption = deployment.getDeploymentOption(applicationId);
      virtualHostName = deploymentOption == null ? null : deploymentOption.getChosenVirtualHost();
    }
    return this;
  }

  /**
   * Unlike the deploy variant, this also includes servers chosen through
   * addServersToStaticModuleById or addServersToStaticModuleByName.
   */
  @Override
  protected Set<String> getServersWithStaticContentServers() {
    Set<String> result = new HashSet<String>();
    //Static content servers
    result.addAll(getStaticContentModuleServers());
    //Servers with application instances
    result.addAll(getSelectedServersAsString());
    //NB!!! Add servers with static content servers instance
    result.addAll(getAddedStaticContentServers());
    return result;
  }

  @Override
  public void validate() {
  }

  @Override
  public ExpandOperation addServersToStaticModuleByName(String name, String... names) {
    selectStaticModuleServersByName(name, names);
    return this;
  }

  @Override
  public ExpandOperation addServersToStaticModuleByName(Collection<String> names) {
    selectStaticModuleServersByName(names);
    return this;
  }

  @Override
  public ExpandOperation addServersToStaticModuleById(Long id, Long... ids) {
    selectStaticModuleServersById(id, ids);
    return this;
  }

  @Override
  public ExpandOperation addServersToStaticModuleById(Collection<Long> ids) {
    selectStaticModuleServersById(ids);
    return this;
  }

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

  @Override
  public ExpandOperation addSchemasToDatabaseModule(SchemaRef schema, SchemaRef... schemas) {
    // Repeated calls add to the list, unlike the server selectors, which replace earlier choices.
    this.schemas.addAll(Lists.asList(schema, schemas));
    return this;
  }

  @Override
  public ExpandOperation addSchemasToDatabaseModule(Collection<SchemaRef> schemas) {
    this.schemas.addAll(schemas);
    return this;
  }

  @Override
  protected List<SchemaRef> getSchemas() {
    // Mixing both sources fails here, when toDto resolves schemas, not at the moment the schemas
    // are added.
    if (databaseModule != null && !schemas.isEmpty()) {
      throw new IllegalStateException(
          "You can either add a database module, or add schemas to an existing one, not both.");
    }
    if (databaseModule != null) {
      return super.getSchemas();
    }
    return schemas;
  }

}
