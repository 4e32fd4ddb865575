/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.scripting;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The scripting shell (wsadmin): its messages, connection type and language utilities, and the workspace of
 * configuration changes the admin clients made that are not saved yet.
 */
public abstract class AbstractShell {

  protected ResourceBundle bundle;
  protected String connectionType;
  protected LanguageUtilities langUtils;
  final List<Callable> workspace = new ArrayList<Callable>();

  interface Callable {
    void call() throws Exception;
  }

  protected LanguageUtilities getUtilitiesForLanguage() {
    return new LanguageUtilities();
  }

  String message(String key, Object... args) {
    return MessageFormat.format(bundle.getString(key), args);
  }

  protected abstract boolean declareBeans(Object context);

  public abstract Object executeCommand(String command);

  protected abstract void executeProfiles();

  protected abstract String getTargetScript();

  protected abstract void initializePropFileSet();

  protected abstract void leaving(boolean success);

  protected abstract boolean parseAndValidateInput(String[] input);

  protected abstract int retcodeFromMessage(String message);

  protected abstract void setTrace();

  protected abstract void showHelp();

  protected abstract boolean timeToGo();

  protected abstract void welcome();
}
