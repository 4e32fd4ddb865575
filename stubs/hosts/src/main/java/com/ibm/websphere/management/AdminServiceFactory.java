/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.management;

/** The admin service of the server running in this process, or null outside a server process. */
public class AdminServiceFactory {
  private static AdminService adminService;

  public static AdminService getAdminService() {
    return adminService;
  }

  public static void setAdminService(AdminService service) {
    adminService = service;
  }
}
