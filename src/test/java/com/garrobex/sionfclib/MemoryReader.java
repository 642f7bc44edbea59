/*
 * Plays both the chip and the card. runJob queues tasks into a Job. startTask maps each task
 * number to its list of steps through STEPS, and runTask performs one step, then either advances
 * or ends the job with that step's status word. Every step reaches the card only through transmit,
 * which reads and writes the memory array directly. State carried between calls: readerKeys,
 * filled by 0x82 and read by 0x86; authenticatedSector, set by 0x86 and checked on each read or
 * update of a sectored card; written, from WRITE to VERIFY; and rndB, encRndB and challengeAnswer,
 * from the DESFire challenge to its confirmation.
 */
package com.garrobex.sionfclib;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a PC/SC reader and the card in its field. Its chip half turns each step of a job into
 * the reader's APDUs (load key FF 82, authenticate FF 86, read FF B0, update FF D6, DESFire's wrapped
 * 90 AA / 90 AF); its card half answers them from its own memory: the bytes of the card, MIFARE key A
 * at the start of each sector trailer, DESFire key 0 (AES).
 */
class MemoryReader extends BasicChip {
	/** Tasks; in task 0, reading the info blocks, BasicTag looks for no NDEF message. */
	static final int TASK_INFO = 0, TASK_READ = 1, TASK_WRITE = 2, TASK_AES_AUTH = 3;

	/**
	 * perform dispatches on these step codes. CONFIRM has no case of its own and is handled by the
	 * switch's default branch.
	 */
	private static final int RESET = 0, READ = 1, PARSE_INFO = 2, WRITE = 3, VERIFY = 4, CHALLENGE = 5, CONFIRM = 6;

	/**
	 * Indexed by task number, so the task number must be 0 to 3 or startTask throws. Example:
	 * TASK_INFO (0) runs RESET, then READ, then PARSE_INFO.
	 */
	private static final int[][] STEPS = { { RESET, READ, PARSE_INFO }, { READ }, { WRITE, VERIFY }, { CHALLENGE, CONFIRM } };

	private static final int OK = PCSCResponse.SUCCESS;

	/**
	 * Addressed as block times length: a read or update of block p2 with length n covers bytes
	 * p2*n to p2*n+n-1.
	 */
	final byte[] memory;

	/** Blocks per MIFARE Classic sector, 0 on a card without sectors. */
	private final int sectorBlocks;

	/**
	 * The card's AES key. Challenge and confirm both use it, so the reader slot used by CHALLENGE
	 * must hold the same key.
	 */
	final byte[] desfireKey = new byte[16];

	/** The card's side of the last DESFire authentication. */
	byte[] desfireSessionKey;

	/**
	 * 32 key slots, filled by the 0x82 load-key APDU, whose P2 is the slot number.
	 */
	private final byte[][] readerKeys = new byte[32][];

	/**
	 * -1 means no sector is authenticated. A failed 0x86 also resets it to -1.
	 */
	private int authenticatedSector = -1;

	/**
	 * encRndB is also the IV for decrypting the reader's answer in desfireConfirm.
	 */
	private byte[] rndB, encRndB, challengeAnswer;

	/**
	 * Block numbers from the last WRITE step, in write order. VERIFY reads back exactly these
	 * blocks.
	 */
	private final List<Integer> written = new ArrayList<>();

	MemoryReader(BasicChipInterface owner, byte[] memory, int sectorBlocks) {
		super(owner);
		this.memory = memory;
		this.sectorBlocks = sectorBlocks;
	}

	/** A card enters the field: its tag type comes from its ATR. */
	void insert(byte[] atr) {
		tag = BasicTag.createTag(this, atr);
	}

	void runJob(int jobId, int... tasks) {
		job = new Job(jobId);
		for (int t : tasks) {
			job.enqueue(t);
		}
		job.startJob();
		startTask(job.nextTask());
	}

	/** The commands BasicChip issues: 102 and 103 after preparing a read, 129 and 130 a write. */
	@Override
	public void sendCommand(int command) {
		// A read or write job's id is the command itself. Any other command value starts nothing.
		if (command == 102 || command == 103) {
			runJob(command, TASK_READ);
		} else if (command == 129 || command == 130) {
			runJob(command, TASK_WRITE);
		}
	}

	@Override
	public void startTask(int taskNum) {
		// If advanceToNextTask reports nothing to run, the job ends with error 0.
		task = new BasicTask(taskNum, STEPS[taskNum]);
		if (!advanceToNextTask()) {
			finishJob(0);
		}
	}

	@Override
	protected void runTask(int step) {
		// The first status word other than OK ends the whole job. Its description goes to the
		// parent, and the word becomes the job's error. Example: a sector key that does not match
		// makes 0x86 answer FAILED, so the job finishes with FAILED.
		int sw = perform(step);
		if (sw != OK) {
			sendMsgToParent(describeResponse(sw));
			finishJob(sw);
		} else if (!advanceToNextTask()) {
			finishJob(0);
		}
	}

	private int perform(int step) {
		switch (step) {
		case RESET:
			// The card side and BasicChip's sectorAuthenticated map are cleared together, so the
			// next READ authenticates every sector again.
			authenticatedSector = -1;
			sectorAuthenticated.clear();
			tag.onReset();
			return OK;
		case READ:
			// Walks the tag's block chain until getNextBlock returns a negative number. Each
			// answer has its two status bytes cut off before conversion. The walk stops at the
			// first failing block, and blocks read before it stay delivered.
			for (int b = tag.getFirstBlock(); b >= 0; b = tag.getNextBlock(b)) {
				byte[] answer = exchange(0xB0, b, null);
				if (sw(answer) != OK) {
					return sw(answer);
				}
				tag.onDataReceived(b, tag.convertData(Arrays.copyOf(answer, answer.length - 2)));
			}
			return OK;
		case PARSE_INFO:
			// Parses the bytes that the READ step before it buffered in the tag.
			tag.parseTagDataInfoBlocks(tag.getBufferedData());
			return OK;
		case WRITE:
			return write();
		case VERIFY:
			// Re-reads each written block and joins their data without status bytes. The step
			// succeeds only if the tag's user data is found in what came back.
			ByteArrayOutputStream back = new ByteArrayOutputStream();
			for (int b : written) {
				byte[] answer = exchange(0xB0, b, null);
				back.write(answer, 0, answer.length - 2);
			}
			return BasicTag.containsData(back.toByteArray(), tag.getUserData()) ? OK : PCSCResponse.FAILED;
		case CHALLENGE:
			// 90 AA with Lc 1 and key number 0. The card must answer with the additional-frame
			// status, carrying its encrypted random number.
			byte[] first = transmit(new byte[] { (byte) 0x90, (byte) 0xAA, 0, 0, 1, 0, 0 });
			if (sw(first) != PCSCResponse.DESFIRE_ADDITIONAL_FRAME) {
				return sw(first);
			}
			// The key comes from defaultKeySlot. A null answer from the tag ends the step with
			// FAILED.
			challengeAnswer = ((TagDesfire) tag).answerChallenge(getKeyForSlot(defaultKeySlot),
					Arrays.copyOf(first, first.length - 2));
			return challengeAnswer != null ? OK : PCSCResponse.FAILED;
		default: // CONFIRM
			// 5 header bytes, 32 data bytes and a final Le byte make 38. copyOf leaves that last
			// byte 0.
			byte[] apdu = Arrays.copyOf(new byte[] { (byte) 0x90, (byte) 0xAF, 0, 0, 32 }, 38);
			System.arraycopy(challengeAnswer, 0, apdu, 5, 32);
			byte[] second = transmit(apdu);
			if (sw(second) != PCSCResponse.DESFIRE_OK) {
				return sw(second);
			}
			// The first 16 bytes of the card's answer are the encrypted rotated rndA. If the tag
			// rejects them, the step fails with DESFIRE_AUTHENTICATION_ERROR.
			return ((TagDesfire) tag).confirmAuthentication(Arrays.copyOf(second, 16)) ? OK
					: PCSCResponse.DESFIRE_AUTHENTICATION_ERROR;
		}
	}

	private int write() {
		if (tag.isReadOnly()) {
			// A read-only tag ends the step with this status word before any APDU is sent.
			return 0x6986;
		}
		int blockSize = tag.getBlockSize();
		byte[] user = tag.getUserData();
		// Pads the data with zeros up to the tag's write area, so every block sent is full. Data
		// longer than that area is kept whole. Example: 15 bytes with twelve 4-byte write blocks
		// become 48 bytes, and the last 33 are zeros.
		data = Arrays.copyOf(user, Math.max(user.length, tag.getWriteBlockCount() * blockSize));
		position = 0;
		written.clear();
		// Writes continue while data remains. If the block chain runs out first (b < 0), the step
		// returns OUT_OF_RANGE, and the blocks already written keep their new bytes.
		for (int b = tag.getFirstBlock(); hasMoreData(); b = tag.getNextBlock(b)) {
			if (b < 0) {
				return PCSCResponse.OUT_OF_RANGE;
			}
			int sw = sw(exchange(0xD6, b, nextDataBlock()));
			if (sw != OK) {
				return sw;
			}
			// Only blocks whose update answered OK are recorded for VERIFY.
			written.add(b);
		}
		return OK;
	}

	/** Authenticates the block's sector when BasicChip says so, then reads (data null) or writes it. */
	private byte[] exchange(int ins, int block, byte[] data) {
		// The sector is the block divided by the tag's default block count, and its key slot comes
		// from sectorKeyNum, falling back to defaultKeySlot. A failing load or authenticate
		// returns that answer, so its status word reaches the caller. The sector is marked
		// authenticated only on success.
		if (isAuthenticationRequired(block)) {
			int sector = block / tag.getDefaultBlockCount();
			int slot = sectorKeyNum.getOrDefault(sector, defaultKeySlot);
			byte[] answer = transmit(apdu(0x82, slot, getKeyForSlot(slot)));
			if (sw(answer) == OK) {
				answer = transmit(apdu(0x86, 0, new byte[] { 1, 0, (byte) block, 0x60, (byte) slot }));
			}
			if (sw(answer) != OK) {
				return answer;
			}
			sectorAuthenticated.put(sector, true);
		}
		byte[] apdu = apdu(ins, block, data);
		// For a read, the APDU is cut to its 5-byte header, and byte 4 carries the block size as
		// the expected length.
		if (data == null) {
			apdu = Arrays.copyOf(apdu, 5);
			apdu[4] = (byte) tag.getBlockSize();
		}
		return transmit(apdu);
	}

	private static byte[] apdu(int ins, int p2, byte[] data) {
		// Header FF, INS, 00, P2, then Lc (0 when there is no data), followed by the data.
		byte[] apdu = Arrays.copyOf(new byte[] { (byte) 0xFF, (byte) ins, 0, (byte) p2, (byte) (data == null ? 0 : data.length) },
				5 + (data == null ? 0 : data.length));
		if (data != null) {
			System.arraycopy(data, 0, apdu, 5, data.length);
		}
		return apdu;
	}

	private static int sw(byte[] answer) {
		// Big-endian status from the last two bytes: a trailing 90 00 gives 0x9000.
		return (answer[answer.length - 2] & 0xFF) << 8 | answer[answer.length - 1] & 0xFF;
	}

	// ---- the card and reader answering

	byte[] transmit(byte[] apdu) {
		// P2 is the block number or the key slot. Byte 4 gives the length both for an update's
		// data and for a read's answer.
		int ins = apdu[1] & 0xFF, p2 = apdu[3] & 0xFF, lc = apdu[4] & 0xFF;
		// Class byte 0x90 means DESFire. INS AA starts a challenge, and any other INS is taken as
		// the confirmation.
		if ((apdu[0] & 0xFF) == 0x90) {
			return ins == 0xAA ? desfireChallenge() : desfireConfirm(Arrays.copyOfRange(apdu, 5, 5 + lc));
		}
		switch (ins) {
		case 0x82:
			readerKeys[p2] = Arrays.copyOfRange(apdu, 5, 5 + lc);
			return status(OK);
		case 0x86: {
			// The block is the third byte and the key slot the fifth byte of the authenticate
			// data. Example: block 5 with 4 blocks a sector gives trailer (1+1)*4-1 = 7, so key A
			// sits at bytes 112 to 117.
			int block = apdu[7] & 0xFF;
			int trailer = (block / sectorBlocks + 1) * sectorBlocks - 1;
			byte[] keyA = Arrays.copyOfRange(memory, trailer * 16, trailer * 16 + 6);
			boolean match = Arrays.equals(keyA, readerKeys[apdu[9] & 0xFF]);
			authenticatedSector = match ? block / sectorBlocks : -1;
			return status(match ? OK : PCSCResponse.FAILED);
		}
		default: // 0xB0 read (length in byte 4), 0xD6 update (data after it)
			// Example: reading block 8 with length 16 gives offset 128. On a sectored card, the
			// block must also lie in the sector last authenticated.
			int offset = p2 * lc;
			if (offset + lc > memory.length) {
				return status(PCSCResponse.OUT_OF_RANGE);
			}
			if (sectorBlocks > 0 && p2 / sectorBlocks != authenticatedSector) {
				return status(PCSCResponse.SECURITY_STATUS_NOT_SATISFIED);
			}
			if (ins == 0xD6) {
				System.arraycopy(apdu, 5, memory, offset, lc);
				return status(OK);
			}
			// The range reaches two bytes past the data, and copyOfRange pads with zeros past the
			// array's end. Those two bytes are then overwritten with the 90 00 status.
			byte[] answer = Arrays.copyOfRange(memory, offset, offset + lc + 2);
			answer[lc] = (byte) 0x90;
			answer[lc + 1] = 0;
			return answer;
		}
	}

	private byte[] desfireChallenge() {
		// A fresh random rndB on every challenge, encrypted with ZERO_BLOCK as IV.
		rndB = new byte[16];
		new SecureRandom().nextBytes(rndB);
		encRndB = AESCrypt.encrypt(desfireKey, AESCrypt.ZERO_BLOCK, rndB);
		return withStatus(encRndB, PCSCResponse.DESFIRE_ADDITIONAL_FRAME);
	}

	private byte[] desfireConfirm(byte[] encrypted) {
		// Decrypts with encRndB as IV. The second 16 bytes must equal rndB rotated left, and the
		// first 16 are rndA.
		byte[] plain = AESCrypt.decrypt(desfireKey, encRndB, encrypted);
		if (!Arrays.equals(Arrays.copyOfRange(plain, 16, 32), TagDesfire.rotateLeft(rndB))) {
			return status(PCSCResponse.DESFIRE_AUTHENTICATION_ERROR);
		}
		byte[] rndA = Arrays.copyOf(plain, 16);
		// The key is bytes 0-3 of rndA, 0-3 of rndB, 12-15 of rndA, then 12-15 of rndB.
		desfireSessionKey = new byte[16];
		for (int i = 0; i < 4; i++) {
			desfireSessionKey[i] = rndA[i];
			desfireSessionKey[4 + i] = rndB[i];
			desfireSessionKey[8 + i] = rndA[12 + i];
			desfireSessionKey[12 + i] = rndB[12 + i];
		}
		// The card's reply is encrypted with the last ciphertext block of the reader's message as
		// its IV.
		byte[] iv = Arrays.copyOfRange(encrypted, 16, 32);
		return withStatus(AESCrypt.encrypt(desfireKey, iv, TagDesfire.rotateLeft(rndA)), PCSCResponse.DESFIRE_OK);
	}

	private static byte[] status(int sw) {
		return withStatus(new byte[0], sw);
	}

	private static byte[] withStatus(byte[] data, int sw) {
		// The status word is appended high byte first.
		byte[] answer = Arrays.copyOf(data, data.length + 2);
		answer[data.length] = (byte) (sw >> 8);
		answer[data.length + 1] = (byte) sw;
		return answer;
	}
}
