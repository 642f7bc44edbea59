package com.dordavo.octane;

/** An Octane SDK operation was refused. */
public class OctaneSdkException extends Exception {

	/**
	 * The message is the only detail kept. No cause is attached.
	 */
	public OctaneSdkException(String message) {
		super(message);
	}
}
