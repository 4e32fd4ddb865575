/*
 * Minimal AbstractShell that exists only to be handed to the admin clients; every command, parsing
 * and lifecycle hook is a no-op or returns a constant.
 */
package com.talnolio.liverebel.websphere.deploy;

import com.ibm.ws.scripting.AbstractShell;

import java.util.Locale;
import java.util.ResourceBundle;

/** Basically wsadmin, just custom and on java interface.*/
public class DeployShell extends AbstractShell {

	
	public DeployShell() {
        // Fills the inherited fields with the scripting message bundle for the default locale,
        // connection type NONE, and the utilities for the shell's language.
        bundle = ResourceBundle.getBundle("com.ibm.ws.scripting.resources.wscpMessage", Locale.getDefault()); //$NON-NLS-1$
        connectionType = "NONE"; //$NON-NLS-1$
        langUtils = getUtilitiesForLanguage();
	}

	protected boolean declareBeans(Object context) {
		return false;
	}

	public Object executeCommand(String command) {
		return null;
	}

	protected void executeProfiles() {
	}

	protected String getTargetScript() {
		return null;
	}

	protected void initializePropFileSet() {
	}

	protected void leaving(boolean success) {
	}

	protected boolean parseAndValidateInput(String[] input) {
		return false;
	}

	protected int retcodeFromMessage(String message) {
		return 0;
	}

	protected void setTrace() {
	}

	protected void showHelp() {
	}

	protected boolean timeToGo() {
		return false;
	}

	protected void welcome() {
	}

}
