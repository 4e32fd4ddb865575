/*
 * Records undeploy choices in two flags and the selections kept by CommonParamsImpl, then validate
 * checks that something was chosen and toDto builds an UndeployAppParamsDto. The schema id and
 * server set are derived from the deployment each time they are needed, so the flags may be set in
 * any order before those calls. The rules match the move operation's, with the database and static
 * flags named for removal.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.DatabaseModule;
import com.talnolio.liverebel.api.deployment.application.Schema;
import com.talnolio.liverebel.api.deployment.application.Server;
import com.talnolio.liverebel.api.deployment.application.StaticContentModule;
import com.talnolio.liverebel.util.dto.UndeployAppParamsDto;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class UndeployOperationImpl extends CommonParamsImpl<UndeployOperation> implements UndeployOperation {

    @Override
    public UndeployAppParamsDto toDto() {
        Long schemaId = getSchemaId();
        Set<String> servers = getServersWithStaticContentServers();
        Set<String> serverGroups = getServerGroups();
        // Static-content groups are added into the set returned by getServerGroups. Servers and
        // groups go out as null when empty, and a schema id becomes a one-element list or null, so
        // schema 12 gives [12].
        serverGroups.addAll(getStaticContentServerGroups());

        return new UndeployAppParamsDto(getApplicationId(),
                getDeployment().getName(),
                isScriptExecutionDisabled(),
                getScriptDescriptionFile(),
                getScriptEntriesArchive(),
                servers.isEmpty() ? null : servers,
                serverGroups.isEmpty() ? null : serverGroups,
                schemaId == null ? null : Collections.singletonList(schemaId),
                isSelectAllServers());
    }

    @Override
    public void validate() {
        if (getApplicationId() == null) {
            throw new IllegalArgumentException("Application id not set");
        }
        // Validation passes when any of servers, groups or schema is present; select-all counts as
        // having servers even with no ids listed.
        boolean haveServers = isSelectAllServers() || !getServersWithStaticContentServers().isEmpty();
        boolean haveGroups = !getServerGroups().isEmpty() || !getStaticContentServerGroups().isEmpty();
        boolean haveDb = getSchemaId() != null;
        if (!haveServers && !haveGroups && !haveDb) {
            throw new IllegalArgumentException(String.format(
                    "No servers, server groups or schema selected for application '%s'", getApplicationId()));
        }
    }

    UndeployOperationImpl(final Deployment deployment, final String applicationId) {
        super(deployment, applicationId);
    }

    /**
     * Both flags start false, only the two remove methods set them, and nothing resets them.
     */
    private boolean removeDatabaseModule;
    private boolean removeStaticModule;

    @Override
    public UndeployOperation removeDatabaseModule() {
        removeDatabaseModule = true;
        return this;
    }

    @Override
    public UndeployOperation removeStaticModule() {
        removeStaticModule = true;
        return this;
    }

    @Override
    public UndeployOperation removeStaticModuleServersById(Long id, Long... ids) {
        selectStaticModuleServersById(id, ids);
        return this;
    }

    @Override
    public UndeployOperation removeStaticModuleServersByName(String name, String... names) {
        selectStaticModuleServersByName(name, names);
        return this;
    }

    @Override
    public UndeployOperation removeStaticModuleServersById(Collection<Long> ids) {
        selectStaticModuleServersById(ids);
        return this;
    }

    @Override
    public UndeployOperation removeStaticModuleServersByName(Collection<String> names) {
        selectStaticModuleServersByName(names);
        return this;
    }

    @Override
    public UndeployOperation removeStaticModuleServersByGroup(String group, String... groups) {
        selectStaticContentServersByGroup(group, groups);
        return this;
    }

    @Override
    public UndeployOperation removeStaticModuleServersByGroup(Collection<String> groups) {
        selectStaticContentServersByGroup(groups);
        return this;
    }

    /**
     * Null unless removeDatabaseModule was called and the application has a database module with a
     * schema. The application id must be present in the deployment.
     */
    private Long getSchemaId() {
        if (removeDatabaseModule) {
            Application app = getDeployment().getApplication(getApplicationId());
            DatabaseModule databaseModule = app.getDatabaseModule();
            if (databaseModule == null) {
                return null;
            }
            Schema schema = databaseModule.getSchema();
            return schema == null ? null : schema.getId();
        } else {
            return null;
        }
    }

    private Set<String> getServersWithStaticContentServers() {
        final Set<String> result = new HashSet<String>();
        // With removeStaticModule, every server of the application's static module is taken by id
        // and the individually added static-content servers are ignored; without it only the added
        // ones count. The selected servers are added either way, and the set drops duplicates.
        if (removeStaticModule) {
            Application app = getDeployment().getApplication(getApplicationId());
            StaticContentModule staticModule = app.getStaticContentModule();
            if (staticModule != null) {
                final List<Server> staticContentModuleServers = staticModule.getServers();
                for (Server s : staticContentModuleServers) {
                    result.add(s.getId().toString());
                }
            }
        } else {
            result.addAll(getAddedStaticContentServers());
        }
        result.addAll(getSelectedServersAsString());
        return result;
    }
}
