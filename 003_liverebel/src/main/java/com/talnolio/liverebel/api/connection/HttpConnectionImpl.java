/*
 * Adapts a RestConnection to the HttpConnection interface: each GET, POST and PUT method, with or
 * without a parameter map, passes the operation and parameters straight to the wrapped connection
 * and returns its response string unchanged.
 */
package com.talnolio.liverebel.api.connection;

import com.talnolio.liverebel.api.impl.RestConnection;

import java.util.Map;

/**
 * Default implementation of {@link HttpConnection}
 */
class HttpConnectionImpl implements HttpConnection {
	
	/**
	 * The only state, set once by the package-private constructor.
	 */
	private final RestConnection con;

	HttpConnectionImpl(RestConnection con) {
		this.con = con;
	}

	@Override
	public String post(String operation, Map<String, Object> params) {
		return con.post(operation, params);
	}

	@Override
	public String post(String operation) {
		return con.post(operation);
	}

	@Override
	public String get(String operation, Map<String, Object> params) {
		return con.get(operation, params);
	}

	@Override
	public String get(String operation) {
		return con.get(operation);
	}

	@Override
	public String put(String operation, Map<String, Object> params) {
		return con.put(operation, params);
	}

	@Override
	public String put(String operation) {
		return con.put(operation);
	}

}
