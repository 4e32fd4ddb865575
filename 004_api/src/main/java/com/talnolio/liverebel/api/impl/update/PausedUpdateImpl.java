/*
 * Drives an update that the server is holding in a paused state. resume and cancel each send a PUT
 * to the update's path, built from its id. The shared read check turns the JSON reply into
 * UpdateInfoImpl and throws Conflict if the reply reports errors or warnings, or says the update
 * did not finish.
 */
package com.talnolio.liverebel.api.impl.update;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.impl.JsonParser;
import com.talnolio.liverebel.api.impl.RestConnection;
import com.talnolio.liverebel.api.update.PausedUpdate;

public class PausedUpdateImpl implements PausedUpdate {

	private final RestConnection con;
	private final JsonParser parser;
	private final Long id;
	
	public PausedUpdateImpl(RestConnection con, JsonParser parser, Long id) {
		this.con = con;
		this.parser = parser;
		this.id = id;
	}
	
	@Override
	public Long getId() {
		return id;
	}
	
	@Override
	public void resume() {
		read(con.put("updates/" + id + "/resume"));
	}

	@Override
	public void cancel() {
		read(con.put("updates/" + id + "/cancel"));
	}

	/**
	 * Errors are checked before warnings, so a reply that flags both gets the "Critical" message.
	 * A clean reply whose finished flag is false or missing still fails.
	 */
	private void read(String response) {
		UpdateInfoImpl result = new UpdateInfoImpl(parser.parseJSONObject(response));
		if (result.isErrors()) {
			throw new Conflict("Critical error occurred during version update: " + result.getLog());
		}
		if (result.isWarnings()) {
			throw new Conflict("Error occurred during version update: " + result.getLog());
		}
		if (!result.isFinished()) {
			throw new Conflict("Update was not finished.");
		}
	}
}
