package com.talnolio.liverebel.api.deployment.application;

import java.util.List;

/**
 * Static content module interface containing information about servers this application
 * should be uploaded to. All servers of the groups or the separate servers should be added to a deployment for this application.
 * 
 */
public interface StaticContentModule extends Module {

    /**
     * @return servers the separate servers, into which the application is to be uploaded.
     */
    List<Server> getServers();

    /**
     * @return server groups, into which the application is to be uploaded.
     */
    List<String> getGroups();

    /**
     * @return if true, the app should be uploaded to all file servers that the user has.
     */
    boolean isSelectAllFileServers();
    
    /**
     * @return folder path of the static content
     */
    String getPath();

}
