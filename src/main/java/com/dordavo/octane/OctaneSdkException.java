// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** An Octane SDK operation was refused. */
public class OctaneSdkException extends Exception {

	public OctaneSdkException(String message) {
		throw new UnsupportedOperationException("scaffold");
	}
}
