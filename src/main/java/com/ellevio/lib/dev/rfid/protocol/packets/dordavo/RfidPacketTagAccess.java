// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

import com.ellevio.lib.dev.rfid.protocol.type.AccessCommand;

/** Packet with the result of a tag access. */
public class RfidPacketTagAccess {

	public AccessCommand getCommand() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Zero or less: the access failed. */
	public int getResult() {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getTagErrorCode() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** 65535: the operation failed. */
	public int getAccessErrorCode() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Data read from the tag, as hex. */
	public String getData() {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public String toString() {
		throw new UnsupportedOperationException("scaffold");
	}
}
