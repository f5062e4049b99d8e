/*
 * Procedure that closes the connection passed to it; a null argument throws NullPointerException.
 */
package com.elrorio.util.net;

import com.elrorio.util.functor.UnaryProcedure;

public class ConnectionCloser extends UnaryProcedure<Connection> {

	public void evaluate(Connection connection) {
		connection.close();
	}
}
