package com.garrobex.sionfclib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class TagJobsTest {
	/** The chip's owner: keeps what the chip reports. */
	static class Owner implements BasicChipInterface {
		final List<String> messages = new ArrayList<>();
		final List<int[]> done = new ArrayList<>();

		@Override
		public void showMessage(String msg) {
			messages.add(msg);
		}

		@Override
		public void jobDone(int jobId, int error) {
			done.add(new int[] { jobId, error });
		}
	}

	private final Owner owner = new Owner();

	/** PC/SC part 3 ATR of a contactless card: standard SS at byte 12, card name NN NN at 13-14. */
	private static byte[] atr(int standard, int name) {
		byte[] atr = { 0x3B, (byte) 0x8F, (byte) 0x80, 0x01, (byte) 0x80, 0x4F, 0x0C, (byte) 0xA0, 0, 0, 0x03, 0x06,
				(byte) standard, 0, (byte) name, 0, 0, 0, 0, 0 };
		for (int i = 1; i < 19; i++) {
			atr[19] ^= atr[i];
		}
		return atr;
	}

	private void assertDone(int jobId, int error) {
		assertArrayEquals(new int[] { jobId, error }, owner.done.get(owner.done.size() - 1));
	}

	@Test
	public void detectsTheTagTypeFromTheAtr() {
		assertEquals("3B8F8001804F0CA000000306030001000000006A", BasicTag.bytesToHex(atr(0x03, 0x01), -1));
		Object[][] cases = { { 0x03, 0x01, TagMifare1k.class }, { 0x03, 0x02, TagMifare4k.class },
				{ 0x03, 0x03, TagMifareUltralight.class }, { 0x03, 0x3A, TagUltralightC.class },
				{ 0x0A, 0, TagICLASSH10301.class }, { 0x0B, 0, TagISO15693.class }, { 0x40, 0, TagLFHIDPROX.class },
				{ 0x03, 0x7F, BasicTag.class } };
		for (Object[] c : cases) {
			assertSame(c[2], BasicTag.createTag(null, atr((Integer) c[0], (Integer) c[1])).getClass());
		}
		// SIO, DESFire and MIFARE Plus 2K S have emptied ATR signatures: their lengths give a plain tag
		assertSame(BasicTag.class, BasicTag.createTag(null, new byte[5]).getClass());
		assertNull(BasicTag.createTag(null, null));
	}

	/** MIFARE Classic 1K: MAD in sector 0 under key A0..A5, NDEF from block 4, other sectors under FF..FF. */
	private static byte[] mifare1k(int madCrc) {
		byte[] memory = new byte[1024];
		for (int trailer = 3; trailer < 64; trailer += 4) {
			System.arraycopy(trailer == 3 ? BasicTag.sampleKey : BasicTag.maxKey, 0, memory, trailer * 16, 6);
		}
		memory[16] = (byte) madCrc;
		memory[17] = 0x01;
		for (int i = 18; i < 48; i += 2) {
			memory[i] = 0x03;
			memory[i + 1] = (byte) 0xE1;
		}
		// NDEF TLV: 03, length 50, 50 bytes, terminator FE: blocks 4, 5, 6, then 8 past the trailer
		byte[] tlv = new byte[53];
		Arrays.fill(tlv, (byte) 'n');
		tlv[0] = 0x03;
		tlv[1] = 50;
		tlv[52] = (byte) 0xFE;
		System.arraycopy(tlv, 0, memory, 64, 48);
		System.arraycopy(tlv, 48, memory, 128, 5);
		memory[144] = 0x55; // block 9, past the message
		return memory;
	}

	private MemoryReader mifareReader(byte[] memory) {
		MemoryReader reader = new MemoryReader(owner, memory, 4);
		reader.loadDefaultKeys();
		reader.loadKey(1, BasicTag.sampleKey, false);
		reader.loadMifareKeyAForSector(0, 1);
		reader.insert(atr(0x03, 0x01));
		return reader;
	}

	@Test
	public void readsTheMadThenTheNdefMessageSectorBySector() {
		byte[] memory = mifare1k(0x14);
		MemoryReader reader = mifareReader(memory);

		reader.runJob(1, MemoryReader.TASK_INFO);
		assertDone(1, 0);
		assertTrue(reader.getTag().isFormatted());

		reader.resetTag();
		assertDone(103, 0);
		byte[] expected = new byte[64];
		System.arraycopy(memory, 64, expected, 0, 48);
		System.arraycopy(memory, 128, expected, 48, 16);
		assertArrayEquals(expected, reader.getTag().getBufferedData());
	}

	@Test
	public void readsAnNdefMessageBehindALockControlTlv() {
		// lock control TLV 01 03 A0 0C 34, NDEF TLV 03 of 44 bytes (one of them FE), terminator FE in block 8
		byte[] tlvs = new byte[52];
		Arrays.fill(tlvs, (byte) 'n');
		System.arraycopy(new byte[] { 0x01, 0x03, (byte) 0xA0, 0x0C, 0x34, 0x03, 44 }, 0, tlvs, 0, 7);
		tlvs[20] = (byte) 0xFE;
		tlvs[51] = (byte) 0xFE;
		byte[] memory = mifare1k(0x14);
		System.arraycopy(tlvs, 0, memory, 64, 48);
		System.arraycopy(tlvs, 48, memory, 128, 4);
		MemoryReader reader = mifareReader(memory);
		reader.runJob(1, MemoryReader.TASK_INFO);
		reader.resetTag();
		assertDone(103, 0);
		byte[] read = reader.getTag().getBufferedData();
		assertEquals(64, read.length); // blocks 4, 5, 6 and 8: the message and no more
		assertArrayEquals(tlvs, Arrays.copyOf(read, 52));

		// a read that ends right after the three-byte length marker FF does not hold the message yet
		assertFalse(reader.getTag().isNdefDataFull(new byte[] { 0x03, (byte) 0xFF }));
	}

	@Test
	public void aMadWithAWrongCrcLeavesTheTagUnformatted() {
		MemoryReader reader = mifareReader(mifare1k(0x15));
		reader.runJob(1, MemoryReader.TASK_INFO);
		assertDone(1, 0);
		assertFalse(reader.getTag().isFormatted());
	}

	@Test
	public void aWrongSectorKeyEndsTheJobWithTheReadersAnswer() {
		MemoryReader reader = mifareReader(mifare1k(0x14));
		reader.clearMifareKeyMap();
		reader.runJob(1, MemoryReader.TASK_INFO);
		assertDone(1, 0x6300);
		assertEquals("Operation failed", owner.messages.get(0));
	}

	/** MIFARE Ultralight with a capability container for 48 bytes of NDEF data. */
	private MemoryReader ultralight() {
		byte[] memory = new byte[64];
		System.arraycopy(new byte[] { (byte) 0xE1, 0x10, 0x06, 0x00 }, 0, memory, 12, 4);
		MemoryReader reader = new MemoryReader(owner, memory, 0);
		reader.insert(atr(0x03, 0x03));
		reader.runJob(1, MemoryReader.TASK_INFO);
		assertDone(1, 0);
		return reader;
	}

	@Test
	public void writesUserDataFromPage4AndVerifiesIt() {
		MemoryReader reader = ultralight();
		byte[] text = "Grüße, sionfc".getBytes(StandardCharsets.UTF_8);

		reader.writeStringParam(2, "Grüße, sionfc");
		assertDone(129, 0);
		byte[] expected = Arrays.copyOf(new byte[16], 64);
		System.arraycopy(reader.memory, 0, expected, 0, 16);
		System.arraycopy(text, 0, expected, 16, text.length);
		assertArrayEquals(expected, reader.memory);

		reader.writeStringParam(2, new String(new char[49]).replace('\0', 'x'));
		assertDone(129, 0x6A82);
		assertEquals("Address out of range", owner.messages.get(0));
	}

	@Test
	public void authenticatesADesfireWithItsAesKey() {
		// a DESFire cannot come from its ATR (emptied signature): the tag is set directly
		MemoryReader reader = new MemoryReader(owner, new byte[0], 0);
		reader.tag = new TagDesfire(reader);

		reader.loadKey(0, AESCrypt.ZERO_BLOCK, true);
		reader.runJob(7, MemoryReader.TASK_AES_AUTH);
		assertDone(7, 0);
		byte[] sessionKey = ((TagDesfire) reader.tag).getSessionKey();
		assertNotNull(sessionKey);
		assertArrayEquals(reader.desfireSessionKey, sessionKey);

		reader.loadKey(0, AESCrypt.BLOCK_0102, true);
		reader.runJob(7, MemoryReader.TASK_AES_AUTH);
		assertDone(7, 0x91AE);
		assertEquals("DESFire authentication error", owner.messages.get(0));
		assertNull(((TagDesfire) reader.tag).getSessionKey());
	}

	@Test
	public void readsAnH10301CredentialFromIclassAndHidProx() {
		// sentinel, even parity 1, facility code 1, card number 1, odd parity 0
		byte[] pacs = { 0, 0, 0, 0, 0x06, 0x02, 0x00, 0x02 };
		byte[] iclass = new byte[64];
		System.arraycopy(pacs, 0, iclass, 56, 8);
		MemoryReader reader = new MemoryReader(owner, iclass, 0);
		reader.insert(atr(0x0A, 0));
		reader.runJob(1, MemoryReader.TASK_INFO);
		assertDone(1, 0);
		TagICLASSH10301 tag = (TagICLASSH10301) reader.getTag();
		assertEquals(1, tag.getFacilityCode());
		assertEquals(1, tag.getCardNumber());
		assertTrue(tag.isReadOnly());

		pacs[7] = 0x03; // odd parity now wrong
		reader = new MemoryReader(owner, pacs, 0);
		reader.insert(atr(0x40, 0));
		reader.runJob(1, MemoryReader.TASK_INFO);
		assertEquals(-1, ((TagLFHIDPROX) reader.getTag()).getCardNumber());
	}
}
