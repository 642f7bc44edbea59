package com.ellevio.lib.dev.rfid.protocol;

import com.ellevio.lib.dev.rfid.device.Device;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketCommandBegin;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketCommandEnd;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketInventory;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketTagAccess;
import com.ellevio.lib.dev.rfid.protocol.type.MacCommand;
import com.ellevio.lib.dev.rfid.protocol.type.MacRegister;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.BitConvert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * ATX00S1 module protocol over a device's streams: registers, commands and the packets they bring.
 *
 * Every frame, either way, is: id (1 byte), flags (1 byte), data length (2 bytes, least
 * significant first), data. Numbers in the data are least significant byte first.
 * Host to module: 0x01 read register (data: 16-bit register number, the MacRegister ordinal),
 * answered by 0x01 with the 32-bit value; 0x02 serial number (no data), answered by 0x02 with the
 * serial in ASCII, empty when the module has none; 0x03 command (data: 32-bit MacCommand ordinal),
 * answered by packets; 0x04 stop the running command (no data).
 * Module to host, the packets, each handed to the listener with the frame's flags as its type:
 * 0x10 command begin, 0x11 command end, 0x12 inventory (12-byte header, the tag's bytes, 2 CRC
 * bytes), 0x13 tag access.
 */
public class ProtocolATX00S1 {

	/**
	 * Used both as the log tag and as the receive thread's name.
	 */
	private static final String TAG = ProtocolATX00S1.class.getSimpleName();

	private static final byte READ_REGISTER = 0x01;
	private static final byte SERIAL_NUMBER = 0x02;
	private static final byte COMMAND = 0x03;
	private static final byte STOP = 0x04;

	private static final byte COMMAND_BEGIN = 0x10;
	private static final byte COMMAND_END = 0x11;
	private static final byte INVENTORY = 0x12;
	private static final byte TAG_ACCESS = 0x13;

	/** How long a register or serial number request waits for its answer, in ms. */
	private static final int REPLY_TIMEOUT = 1000;

	/** Told of each packet the module sends. */
	public interface IProtocolEventListener {

		void onCommandBegin2(RfidPacketCommandBegin packet);

		void onCommandEnd2(RfidPacketCommandEnd packet);

		void onInventory2(RfidPacketInventory packet);

		void onTagAccess2(RfidPacketTagAccess packet);
	}

	private final Device device;
	private IProtocolEventListener listener;
	/** Answers to requests, each as its frame id followed by its data. */
	private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();

	public ProtocolATX00S1(Device device) {
		this.device = device;
	}

	public void setEventListener(IProtocolEventListener listener) {
		this.listener = listener;
	}

	/** Starts the thread that reads the module's frames until its stream ends. */
	public void initialize() {
		// Call this once only. Two threads reading one stream would each get partial frames.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				receive();
			}
		}, TAG);
		// A daemon thread, so a blocked read never keeps the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	/** The module's serial number, "" when it gave none. */
	public String getSerialNumber() {
		byte[] reply = request(SERIAL_NUMBER, new byte[0]);
		// A timeout and a module with no serial both give "".
		return reply == null ? "" : new String(reply, StandardCharsets.US_ASCII);
	}

	/** The register's value, 0 when the module gave none. */
	public int readRegister(MacRegister register) {
		int number = register.ordinal();
		// The register number goes out as 16 bits, low byte first. For example, HST_INV_CFG
		// (ordinal 4) is sent as 04 00.
		byte[] reply = request(READ_REGISTER, new byte[] { (byte) number, (byte) (number >> 8) });
		// Any answer other than exactly 4 bytes reads as 0, the same as a register that really
		// holds 0.
		if (reply == null || reply.length != 4) {
			ATLog.error(TAG, "ERROR. readRegister(%s) - No value", register);
			return 0;
		}
		return BitConvert.toInt32(reply, 0);
	}

	public void sendCommand(MacCommand command) throws ATRfidReaderException {
		int code = command.ordinal();
		try {
			// The ordinal goes out as 32 bits, low byte first. For example, CMD_18K6CINV (1) is
			// sent as 01 00 00 00.
			write(COMMAND, new byte[] { (byte) code, (byte) (code >> 8), (byte) (code >> 16), (byte) (code >> 24) });
		} catch (IOException e) {
			ATLog.exception(TAG, e, "ERROR. sendCommand(%s) - Failed to send", command);
			// The IOException is only logged. The thrown exception carries just OperationFailed.
			throw new ATRfidReaderException(ResultCode.OperationFailed);
		}
	}

	public void stopCommand() {
		try {
			// A failed stop is only logged, so the caller gets no signal.
			write(STOP, new byte[0]);
		} catch (IOException e) {
			ATLog.exception(TAG, e, "ERROR. stopCommand() - Failed to send");
		}
	}

	/** Sends a request and waits for the answer with the same id: its data, or null. */
	private byte[] request(byte id, byte[] data) {
		try {
			// Drops answers that came late for an earlier timed-out request, so they are not taken
			// as this one's.
			this.replies.clear();
			write(id, data);
			// Waits up to REPLY_TIMEOUT ms. poll gives null on timeout.
			byte[] reply = this.replies.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
			// An answer with another id, such as a stale serial number during a register read,
			// counts as no answer.
			if (reply == null || reply[0] != id) {
				return null;
			}
			return Arrays.copyOfRange(reply, 1, reply.length);
		} catch (IOException e) {
			ATLog.exception(TAG, e, "ERROR. request(%d) - Failed to send", id);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again for the caller, then returns null as a timeout would.
			Thread.currentThread().interrupt();
		}
		return null;
	}

	private void write(byte id, byte[] data) throws IOException {
		// frame[1], the flags byte, stays 0 in every frame the host sends.
		byte[] frame = new byte[4 + data.length];
		frame[0] = id;
		// The length is 16 bits, low byte first, so data must stay under 65536 bytes. For example,
		// 2 bytes gives 02 00.
		frame[2] = (byte) data.length;
		frame[3] = (byte) (data.length >> 8);
		System.arraycopy(data, 0, frame, 4, data.length);

		OutputStream out = this.device.getOutputStream();
		// Locking on the stream keeps frames from different threads from interleaving. Each frame
		// goes out in one write.
		synchronized (out) {
			out.write(frame);
			out.flush();
		}
	}

	private void receive() {
		// At stream end the read methods throw EOFException, which ends the loop.
		DataInputStream in = new DataInputStream(this.device.getInputStream());
		try {
			while (true) {
				byte id = in.readByte();
				byte flags = in.readByte();
				// Java evaluates left to right and << binds before |, so the first byte read is
				// the low one. For example, 0C 00 gives 12.
				byte[] data = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
				in.readFully(data);
				try {
					// A packet that fails to parse is logged and skipped, so the loop keeps
					// reading.
					dispatch(id, flags, data);
				} catch (RuntimeException e) {
					ATLog.exception(TAG, e, "ERROR. receive() - Failed to handle frame [%d]", id);
				}
			}
		} catch (IOException e) {
			// Any IOException, including end of stream, ends this thread for good.
			ATLog.info(TAG, "INFO. receive() - Stopped [%s]", e);
		}
	}

	private void dispatch(byte id, byte flags, byte[] data) {
		// Ids below COMMAND_BEGIN are answers. byte is signed, so ids 0x80 and above are negative
		// and land here too.
		if (id < COMMAND_BEGIN) {
			byte[] reply = new byte[1 + data.length];
			reply[0] = id;
			System.arraycopy(data, 0, reply, 1, data.length);
			// An answer that no request is waiting for stays queued until the next request clears
			// it.
			this.replies.offer(reply);
			return;
		}

		// The listener is read once, so a concurrent setEventListener cannot change it between the
		// check and the call.
		IProtocolEventListener target = this.listener;
		// Packets that arrive while no listener is set are dropped.
		if (target == null) {
			return;
		}
		switch (id) {
		// Only command begin and inventory get the frame's flags. The other two get just the data.
		case COMMAND_BEGIN	: target.onCommandBegin2(new RfidPacketCommandBegin(flags, data)); break;
		case COMMAND_END	: target.onCommandEnd2(new RfidPacketCommandEnd(data)); break;
		case INVENTORY		: target.onInventory2(new RfidPacketInventory(flags, data)); break;
		case TAG_ACCESS		: target.onTagAccess2(new RfidPacketTagAccess(data)); break;
		default:
			ATLog.error(TAG, "ERROR. dispatch() - Unknown frame [%d]", id);
			break;
		}
	}
}
