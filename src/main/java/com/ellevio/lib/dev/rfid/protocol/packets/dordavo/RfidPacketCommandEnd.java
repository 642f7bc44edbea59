// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

/** Packet that ends a MAC command. */
public class RfidPacketCommandEnd {

	@Override
	public String toString() {
		throw new UnsupportedOperationException("scaffold");
	}
}
