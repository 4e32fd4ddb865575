/*
 * Static content module that says where a folder of static files goes: to listed servers, to named
 * groups, or to all file servers. The factory constructor wraps the given lists read-only, while
 * the DTO constructor copies the servers that VersionImpl already filtered down to file servers
 * and leaves groups null. Equality and hashing use servers, groups, path and the flag, but not the
 * module type.
 */
package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.dto.ModuleJsonDto;
import com.talnolio.liverebel.util.dto.StaticContentModuleJsonDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static content module containing information about servers or groups where this application should be deployed to and path to the folder with
 * static resources for this application.
 */
class StaticContentModuleImpl extends ModuleImpl implements StaticContentModule {

    /**
     * Null when the module targets groups or all file servers.
     */
    private List<Server> servers;
    /**
     * Null when not given by the factory, and always null from the DTO constructor.
     */
    private List<String> groups;
    private final String path;
    private final boolean selectAllFileServers;

    StaticContentModuleImpl(List<Server> servers, List<String> groups, boolean selectAllFileServers, String path) {
        super(ModuleJsonDto.ModuleType.STATIC_CONTENT_MODULE);
        // Wrapped rather than copied; null stays null, so getServers can return null.
        this.servers = (servers == null ? null : Collections.unmodifiableList(servers));
        this.groups = (groups == null ? null : Collections.unmodifiableList(groups));
        this.path = path;
        this.selectAllFileServers = selectAllFileServers;
    }

    /**
     * Internal use
     * 
     * @param dto DTO from json
     * @param servers server link refs for module from package version
     */
    StaticContentModuleImpl(StaticContentModuleJsonDto dto, List<Server> servers) {
        super(dto);
        // Copied into a new mutable list, so a null list throws here; groups is never assigned in
        // this constructor and stays null.
        this.servers = new ArrayList<Server>(servers);
        this.path = dto.path;
        // Modules read from a DTO never select all file servers.
        this.selectAllFileServers = false;
    }

    @Override
    public List<Server> getServers() {
        return servers;
    }

    @Override
    public List<String> getGroups() {
        return groups;
    }

    @Override
    public boolean isSelectAllFileServers() {
        return selectAllFileServers;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        String result = "StaticContentModuleImpl{";
        // Null lists are left out of the text entirely rather than printed as null.
        if (servers != null) {
            result += "servers=" + Arrays.toString(servers.toArray()) + " ,";
        }
        if (groups != null) {
            result += "groups=" + Arrays.toString(groups.toArray()) + " ,";
        }
        result += "path='" + path + '\'' +
                ", selectAllFileServers=" + selectAllFileServers +
                '}';
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Exact class match, so a subclass instance never compares equal.
        if (o == null || getClass() != o.getClass())
            return false;

        StaticContentModuleImpl that = (StaticContentModuleImpl)o;

        if (selectAllFileServers != that.selectAllFileServers)
            return false;
        if (groups != null ? !groups.equals(that.groups) : that.groups != null)
            return false;
        if (path != null ? !path.equals(that.path) : that.path != null)
            return false;
        if (servers != null ? !servers.equals(that.servers) : that.servers != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the multiplier 31, counting the flag as 1
        // or 0.
        int result = servers != null ? servers.hashCode() : 0;
        result = 31 * result + (groups != null ? groups.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (selectAllFileServers ? 1 : 0);
        return result;
    }
}
