/*
 * Wraps javax.crypto AES in CBC mode without padding for one-shot encryption and decryption, and
 * defines three public 16-byte patterns. Each call builds its own Cipher, so the methods share no
 * state apart from the static logger in BasicChip. Every checked failure is logged there and
 * returns null. Callers must check for null and must pad input to a multiple of 16 bytes
 * themselves.
 */
package com.garrobex.sionfclib;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES Crypt functions, encrypt & decrypt
 */
public class AESCrypt {
	/**
	 * Sixteen bytes long, the AES block and IV length that encrypt and decrypt expect.
	 */
	public final static byte[] ZERO_BLOCK = 
            new byte[] {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
	public final static byte[] BLOCK_0102 = 
            new byte[] {(byte) 0x01, (byte) 0x02, (byte) 0x01, (byte) 0x02,
                        (byte) 0x01, (byte) 0x02, (byte) 0x01, (byte) 0x02,
                        (byte) 0x01, (byte) 0x02, (byte) 0x01, (byte) 0x02,
                        (byte) 0x01, (byte) 0x02, (byte) 0x01, (byte) 0x02 };		    	
	public final static byte[] BLOCK_1122 = 
            new byte[] {(byte) 0x11, (byte) 0x22, (byte) 0x11, (byte) 0x22,
                        (byte) 0x11, (byte) 0x22, (byte) 0x11, (byte) 0x22,
                        (byte) 0x11, (byte) 0x22, (byte) 0x11, (byte) 0x22,
                        (byte) 0x11, (byte) 0x22, (byte) 0x11, (byte) 0x22 };

	
	
	/**
	 * AES decrypt using javax.crypto.Cipher
	 * 
	 * @param byte[] key
	 *            : 16 bytes, AES Key
	 * @param byte[] initialVector
	 *            : 16 bytes, AES IV
	 * @param byte[] crypted
	 *            : need to align size for AES/CBC/NoPadding
	 * @return byte[] decrypted, or null on error
	 */
	public static byte[] decrypt(byte[] key,  byte[]  initialVector, byte[] crypted)
	{
		try {
			// The key length picks the AES variant: 16, 24 or 32 bytes are accepted, and other
			// lengths end in InvalidKeyException and a null result; a null or empty key makes
			// SecretKeySpec throw IllegalArgumentException, which is not caught here.
			final SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			// CBC needs a 16-byte IV, and any other length goes to the
			// InvalidAlgorithmParameterException branch. Decryption must use the same IV that
			// encryption used, or the first block comes out wrong.
			IvParameterSpec iv = new IvParameterSpec(initialVector);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
			// With NoPadding the output is exactly as long as the input, so 32 bytes in gives 32
			// bytes out; a 20-byte input raises IllegalBlockSizeException, which is logged and
			// becomes null.
			return cipher.doFinal(crypted);
		} catch (NoSuchAlgorithmException e)
		{
			BasicChip.logger.putt("AESCrypt. decrypt. NoSuchAlgorithmException %s\n", e.getMessage() );	
			e.printStackTrace();
		} catch (NoSuchPaddingException e)
		{
			BasicChip.logger.putt("AESCrypt. decrypt. NoSuchPaddingException %s\n", e.getMessage() );	
			e.printStackTrace();
		} catch (InvalidKeyException e)
		{
			BasicChip.logger.putt("AESCrypt. decrypt. InvalidKeyException %s\n", e.getMessage() );	
			e.printStackTrace();
		} catch (IllegalBlockSizeException e)
		{
			BasicChip.logger.putt("AESCrypt. decrypt. IllegalBlockSizeException %s\n", e.getMessage() );	
			e.printStackTrace();
		} catch (BadPaddingException e)
		{
			BasicChip.logger.putt("AESCrypt. decrypt. BadPaddingException %s\n", e.getMessage() );	
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e)
		{
			BasicChip.logger.putt("AESCrypt. decrypt. InvalidAlgorithmParameterException %s\n", e.getMessage() );	
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions, so null here means the cipher could not
		// be set up or run.
		return null;
	}

	/**
	 * AES encrypt using javax.crypto.Cipher
	 * 
	 * @param byte[] key
	 *            : 16 bytes, AES Key
	 * @param byte[] initialVector
	 *            : 16 bytes, AES IV
	 * @param byte[] cleartext
	 *            : need to align size for AES/CBC/NoPadding
	 * @return byte[] crypted, or null on error
	 */
	public static byte[] encrypt(byte[] key, byte[] initialVector, byte[] cleartext)
	{
		try {
			final SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec iv = new IvParameterSpec(initialVector);
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
			// The same length rule as in decrypt applies: the ciphertext is exactly as long as the
			// cleartext, which must be a whole number of 16-byte blocks.
			return cipher.doFinal(cleartext);
		} catch (NoSuchAlgorithmException e)
		{
			BasicChip.logger.putt("AESCrypt. encrypt. NoSuchAlgorithmException %s\n", e.getMessage() );	
			e.printStackTrace();
		} catch (NoSuchPaddingException e)
		{
			BasicChip.logger.putt("AESCrypt. encrypt. NoSuchPaddingException %s\n", e.getMessage() );	
			e.printStackTrace();
		} catch (InvalidKeyException e)
		{
			BasicChip.logger.putt("AESCrypt. encrypt. InvalidKeyException %s\n", e.getMessage() );	
			e.printStackTrace();
		} catch (IllegalBlockSizeException e)
		{
			BasicChip.logger.putt("AESCrypt. encrypt. IllegalBlockSizeException %s\n", e.getMessage() );	
			e.printStackTrace();
		} catch (BadPaddingException e)
		{
			BasicChip.logger.putt("AESCrypt. encrypt. BadPaddingException %s\n", e.getMessage() );	
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e)
		{
			BasicChip.logger.putt("AESCrypt. encrypt. InvalidAlgorithmParameterException %s\n", e.getMessage() );	
			e.printStackTrace();
		}
		// As in decrypt, runtime exceptions raised while building the key or IV are not caught and
		// propagate to the caller.
		return null;
	}
}
