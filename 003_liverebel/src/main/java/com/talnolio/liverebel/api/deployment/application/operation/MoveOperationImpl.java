/*
 * Gathers move settings through chained calls, then turns them into a
 * MoveDeploymentAppsParamsDto.App in toDto. The two flags and the selections held by
 * CommonParamsImpl are the only state. The schema id and the server set are recomputed from the
 * source deployment on every call to toDto or validate, so the setters may come in any order
 * before those.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.DatabaseModule;
import com.talnolio.liverebel.api.deployment.application.Schema;
import com.talnolio.liverebel.api.deployment.application.Server;
import com.talnolio.liverebel.api.deployment.application.StaticContentModule;
import com.talnolio.liverebel.util.dto.MoveDeploymentAppsParamsDto;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class MoveOperationImpl extends CommonParamsImpl<MoveOperation> implements MoveOperation {

    /**
     * Both flags start false and can only be switched on; no method clears them.
     */
    private boolean moveDatabaseModule;
    private boolean moveStaticModule;

    MoveOperationImpl(final Deployment source, final String appId) {
        super(source, appId);
    }

    @Override
    public MoveOperation withDatabaseModule() {
        moveDatabaseModule = true;
        return this;
    }

    @Override
    public MoveOperation withStaticModule() {
        moveStaticModule = true;
        return this;
    }

    @Override
    public MoveOperation moveStaticModuleServersById(Long id, Long... ids) {
        selectStaticModuleServersById(id, ids);
        return this;
    }

    @Override
    public MoveOperation moveStaticModuleServersByName(String name, String... names) {
        selectStaticModuleServersByName(name, names);
        return this;
    }

    @Override
    public MoveOperation moveStaticModuleServersById(Collection<Long> ids) {
        selectStaticModuleServersById(ids);
        return this;
    }

    @Override
    public MoveOperation moveStaticModuleServersByName(Collection<String> names) {
        selectStaticModuleServersByName(names);
        return this;
    }

    @Override
    public MoveOperation moveStaticModuleServersByGroup(String group, String... groups) {
        selectStaticContentServersByGroup(group, groups);
        return this;
    }

    @Override
    public MoveOperation moveStaticModuleServersByGroup(Collection<String> groups) {
        selectStaticContentServersByGroup(groups);
        return this;
    }


    @Override
    public MoveDeploymentAppsParamsDto.App toDto() {
        Long schemaId = getSchemaId();

        // Groups combine ordinary server groups with static-content groups. Both the server and
        // group sets are sent as null rather than empty, so an operation with only a schema yields
        // null servers and null groups.
        Set<String> servers = getServersWithStaticContentServers();
        Set<String> groups = new HashSet<String>();
        groups.addAll(getServerGroups());
        groups.addAll(getStaticContentServerGroups());

        return new MoveDeploymentAppsParamsDto.App(
                getApplicationId(),
                isSelectAllServers(),
                servers.isEmpty() ? null : servers,
                groups.isEmpty() ? null : groups,
                schemaId);
    }

    /**
     * Yields a schema id only when the database module was requested and the application in the
     * source deployment has a database module with a schema; every other case gives null. The
     * application id must name an application in that deployment.
     */
    private Long getSchemaId() {
        if (moveDatabaseModule) {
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
        // Moving the whole static module takes every server of that module by id and ignores the
        // static-content servers added one by one; without the flag only those added servers
        // count. Selected servers are appended in both cases, so a module on servers 3 and 4 plus
        // a selected server string "7" gives the set "3", "4", "7".
        if (moveStaticModule) {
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

    @Override
    public void validate() {
        if (getApplicationId() == null) {
            throw new IllegalArgumentException("Application id not set");
        }
        // The operation is rejected only when nothing at all is chosen: no select-all, no servers,
        // no schema and, checked last, no groups of either kind. withDatabaseModule on an
        // application with a schema is enough on its own.
        if (!isSelectAllServers() &&
                getServersWithStaticContentServers().isEmpty() && getSchemaId() == null) {
            final Collection<String> serverGroups = new HashSet<String>();
            serverGroups.addAll(getServerGroups());
            serverGroups.addAll(getStaticContentServerGroups());
            if (serverGroups.isEmpty()) {
                throw new IllegalArgumentException(String.format(
                        "No servers/server groups/schemas selected for application '%s'", getApplicationId()));
            }
        }
    }
}
