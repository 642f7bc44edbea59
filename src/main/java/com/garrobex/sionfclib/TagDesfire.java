package com.garrobex.sionfclib;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * MIFARE DESFire EV1, with its AES authentication (AESCrypt, CBC, the IV carried from each message
 * to the next, starting from AESCrypt.ZERO_BLOCK):
 * the card sends ek(RndB); answerChallenge returns ek(RndA || RndB rotated left by one byte); the
 * card answers ek(RndA rotated left), which confirmAuthentication checks. The session key is then
 * RndA[0..3] || RndB[0..3] || RndA[12..15] || RndB[12..15].
 */
public class TagDesfire extends BasicTag {
	private static final int BLOCK = 16;

	private final SecureRandom random = new SecureRandom();

	private byte[] key;

	private byte[] rndA;

	private byte[] rndB;

	private byte[] iv;

	private byte[] sessionKey;

	public TagDesfire(BasicTagInterface intf) {
		super(intf);
	}

	/**
	 * @param key 16-byte AES key of the card's key slot
	 * @param encRndB the card's first answer
	 * @return the 32 bytes to send back, or null when encRndB is not one AES block or the key is not
	 *         an AES key
	 */
	public byte[] answerChallenge(byte[] key, byte[] encRndB) {
		sessionKey = null;
		if (encRndB == null || encRndB.length != BLOCK) {
			return null;
		}
		rndB = AESCrypt.decrypt(key, AESCrypt.ZERO_BLOCK, encRndB);
		if (rndB == null) {
			return null;
		}
		this.key = key.clone();
		rndA = new byte[BLOCK];
		random.nextBytes(rndA);
		byte[] plain = Arrays.copyOf(rndA, 2 * BLOCK);
		System.arraycopy(rotateLeft(rndB), 0, plain, BLOCK, BLOCK);
		byte[] answer = AESCrypt.encrypt(key, encRndB, plain);
		iv = Arrays.copyOfRange(answer, BLOCK, 2 * BLOCK);
		return answer;
	}

	/**
	 * @param encRndARotated the card's second answer
	 * @return true when it proves the card holds the key; the session key is set then
	 */
	public boolean confirmAuthentication(byte[] encRndARotated) {
		if (iv == null || encRndARotated == null || encRndARotated.length != BLOCK) {
			return false;
		}
		byte[] rndARotated = AESCrypt.decrypt(key, iv, encRndARotated);
		iv = null;
		if (!Arrays.equals(rotateLeft(rndA), rndARotated)) {
			BasicChip.logger.putt("TagDesfire authentication: RndA does not match\n");
			return false;
		}
		sessionKey = new byte[BLOCK];
		System.arraycopy(rndA, 0, sessionKey, 0, 4);
		System.arraycopy(rndB, 0, sessionKey, 4, 4);
		System.arraycopy(rndA, 12, sessionKey, 8, 4);
		System.arraycopy(rndB, 12, sessionKey, 12, 4);
		return true;
	}

	/** @return the key of the last authentication that succeeded, or null */
	public byte[] getSessionKey() {
		return sessionKey == null ? null : sessionKey.clone();
	}

	/** The bytes moved one place to the left, the first one going to the end. */
	public static byte[] rotateLeft(byte[] data) {
		byte[] out = new byte[data.length];
		System.arraycopy(data, 1, out, 0, data.length - 1);
		out[data.length - 1] = data[0];
		return out;
	}
}
