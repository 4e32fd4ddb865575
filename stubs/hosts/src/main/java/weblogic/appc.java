/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic;

/** WebLogic's application compiler; the plugin only looks for its class file to know it runs on WebLogic. */
public class appc {
}
