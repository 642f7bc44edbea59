// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.dev.rfid.protocol;

import com.ellevio.lib.dev.rfid.device.Device;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketCommandBegin;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketCommandEnd;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketInventory;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketTagAccess;
import com.ellevio.lib.dev.rfid.protocol.type.MacCommand;
import com.ellevio.lib.dev.rfid.protocol.type.MacRegister;

/** ATX00S1 module protocol over a device's streams: registers, commands and the packets they bring. */
public class ProtocolATX00S1 {

	/** Told of each packet the module sends. */
	public interface IProtocolEventListener {

		void onCommandBegin2(RfidPacketCommandBegin packet);

		void onCommandEnd2(RfidPacketCommandEnd packet);

		void onInventory2(RfidPacketInventory packet);

		void onTagAccess2(RfidPacketTagAccess packet);
	}

	public ProtocolATX00S1(Device device) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void initialize() throws ATRfidReaderException {
		throw new UnsupportedOperationException("scaffold");
	}

	/** The module's serial number, "" when it gave none. */
	public String getSerialNumber() {
		throw new UnsupportedOperationException("scaffold");
	}

	public int readRegister(MacRegister register) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void sendCommand(MacCommand command) throws ATRfidReaderException {
		throw new UnsupportedOperationException("scaffold");
	}

	public void stopCommand() {
		throw new UnsupportedOperationException("scaffold");
	}
}
