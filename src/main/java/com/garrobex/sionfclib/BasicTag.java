package com.garrobex.sionfclib;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Base class for tag definitions
 */
public class BasicTag 
{
	// Auth keys is common for all tags
	// max key, all bits set for authentication
	public final static byte[] maxKey = { (byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF };

	// well-known default key A0 - A5
	public final static byte[] sampleKey = { (byte)0xA0,(byte)0xA1,(byte)0xA2,(byte)0xA3,(byte)0xA4,(byte)0xA5 };

	// empty key
	public final static byte[] emptyKey = { };

	// All available keys
	public static byte[][] knownKeys = { maxKey, sampleKey, emptyKey };


	/**
	 * Reference to hardware interface
	 */
	protected BasicTagInterface chipInterface;

	/**
	 * Auto read flag
	 */
	protected boolean autoRead = false;

	/**
	 * Current position
	 */
	protected int position;


	/**
	 * First block, containing user data
	 */
	protected int firstBlock = 0;


	/**
	 * Count of blocks, that are needed to be written
	 */
	protected int writeBlockCount = 1;

	/**
	 * Size of block in bytes
	 */
	protected int blockSize = 4;

	/**
	 * Size of page in bytes
	 */
	protected int pageSize = 4;


	/** ******* Block counters, used for reading ****** */


	/**
	 * Block counter, used to determine, which block is needed to be read
	 */
	public int blockNumber = -1;


	/**
	 * Last block to read
	 */
	public int lastReadBlock = -1;

	protected boolean stateFlag = false;

	// =============================================================================

	/**
	 * hex view of tag, set after reading
	 */
	protected String hexString;


	/**
	 * Buffer, that will contain all user data
	 */
	public volatile ByteArrayBuffer dataBuffer;


	/**
	 * Data, that are contained by user zone
	 */
	protected byte[] userData;

	/**
	 * Data, that are contained by all tag memory
	 */
	protected byte[] rawData;


	// =================================================================

	/**
	 * create array of uid reversed
	 * 
	 * @param uid
	 *            uid1
	 * @return uid2
	 */
	public static final byte[] reverseBytes(byte[] uid) {
		byte[] ruid = new byte[uid.length];
		BasicChip.logger.putt("change byte order\n");
		for (int i = uid.length - 1; i >= 0; --i) {
			ruid[uid.length - i - 1] = uid[i];
		}
		return ruid;
	}

	// ======================================================================================
    public static boolean containsData(byte [] readData, byte [] dataToWrite)
    {

	boolean rc = false;
	if (dataToWrite == null || readData == null)
	{
		BasicChip.logger.putt("BasicTag dataToWrite == null || readData == null !!!!!\n");
		return rc;
	}
	BasicChip.logger.putHex(dataToWrite);
	BasicChip.logger.putHex(readData);

	int index = indexOf(readData, dataToWrite);

	BasicChip.logger.putt("BasicTag index %d\n",index);

	if (index >= 0)
	{
		rc = true;
	}
	return rc;
    }

	// ======================================================================================
 
    /**
     * Check if NDEF start (0x03) and end (0xFE) bytes are contained in data
     * @param data data to check
     * @return true if both bytes were found
     */
       public boolean hasNdefStartAndEnd(byte [] data)
       {
    	   boolean rcStart = false;
    	   boolean rcEnd = false;
    	   for (int i = 0; i < data.length; i++)
    	   {
    		   if (data[i] == 0x03)
    		   {
					BasicChip.logger.putt("BasicTag isNDEFDataStartAndEndBytesFound found START [03] byte!\n");
    			   rcStart = true;
    		   }
    		   else if (data[i] == (byte)0xFE)
    		   {
					BasicChip.logger.putt("BasicTag isNDEFDataStartAndEndBytesFound found END [FE] byte!\n");
    			   rcEnd = true;
    		   }
    	   }

    	   return (rcStart && rcEnd);
       } 
    
    // ======================================================================================
       /**
     * find byte, that is startByte in the data array 
     * @param data data to parse
     * @return index of byte, or -1 if not found
     */
       static int findStartByteIndex(byte [] data)
       {
    	   for (int i = 0; i < data.length; i++)
    	   {
    		   if (data[i] == 0x03)
    		   {
    			   BasicChip.logger.putt("NDEFMessageTVLParser foundStartByteIndex %d\n",i);
    			   return i;
    		   }
    		   // another TLV (lock or memory control): its length byte and value are skipped; a NULL TLV has neither
    		   if (data[i] != 0x00 && i + 1 < data.length)
    			   i += 1 + (data[i + 1] & 0xFF);
    	   }
    	   return -1;
       }
 
       // ============================================================
       /**
        * Check if ndef message in data is complete
        * 
        * @param data data to check
        * @return true if data contains full ndef message
        */
       public boolean isNdefDataFull(byte [] data)
       {
    	   int length;
    	   int leftParts;

    	   // length byte follows the start byte
    	   int startIndex = findStartByteIndex(data);
    	   int lengthIndex = startIndex + 1;
    	   // the NDEF TLV or its length byte is not read yet
    	   if (startIndex < 0 || lengthIndex >= data.length)
    		   return false;
    	   length = data[lengthIndex] & 0xFF;

    	   if (length == 255)
    	   {
    		   if (lengthIndex + 2 >= data.length)
    			   return false;
    		   // three byte length format
    		   length = ((data[lengthIndex+1] & 0xFF)<<8 |
    				   (data[lengthIndex+2] &0xFF));
    		   leftParts = 4;
    	   }
    	   else
    	   {
    		   leftParts = 2;
    	   }

			BasicChip.logger.putt("isNDEFDataFull NDEF msg size sholud be %d\n", length);
    	   return data.length >= startIndex + length + leftParts;
       }

       // ======================================================================
    /**
     * Get hex string for displaying
     * 
     * @return hex string for displaying
     */
    public String getHexString() {
    	Log.d("","" + hexString);
	return hexString;
    }

    // ===================================================

	/**
	 * Check if needed to read on reset parameters should be set
	 */
	protected boolean ndefReadPending;

	/**
	 * Get next block number
	 * 
	 * @param curBlock
	 *            current block number
	 * @return next block number
	 */
	public int getNextBlock(int curBlock) 
	{
		return getNextUserMemoryBlock(curBlock);
	}

	/**
	 * set LOCKED parameter to true
	 */
	protected boolean locked;

	/**
	 * contains true, if tag contains NDEF formatted data
	 */
	protected boolean ndefValid;


	protected boolean protectedFlag;
	protected boolean passwordProtected;

	/**
	 * Check if tag is read only
	 * @return true, if tag is read only
	 */
	public boolean isReadOnly()
	{
		return (protectedFlag == true || passwordProtected == true);
	}


	// =====================================================================
	public void setLockParameters()
	{
		BasicChip.logger.putt("setLockTagParameters. not implemented in base class\n");
	}
	
	// =====================================================================

	/**
	 * Set commands in iface buffer to read from tag
	 */
	public void prepareNdefRead() {
		// size not in bytes, but in tag memory blocks size
		int iUserDataSize = 1024;
		BasicChip.logger.putt("BasicTag.setNDEFToReadParameters set user data size to %d\n",iUserDataSize);
		
		ndefReadPending = true;
		
		readUserData(iUserDataSize);
	}

	// ====================================================================

	public void prepareNdefReadLegacy() {
		
		int iUserDataSize = 1024;
		BasicChip.logger.putt("BasicTag.setNDEFToReadParameters set user data size to %d\n",iUserDataSize);
		
		ndefReadPending = true;
		
		onReadPrepared();
	}


	// =====================================================================

	/**
	 * Reset current block number
	 */
	public void resetBlockNumber() {
		blockNumber = -1;
	}


	/**
	 * get Size of block in bytes
	 * 
	 * @return Size of block in bytes
	 */
	public int getBlockSize() {
		return blockSize;
	}

	/**
	 * get current position
	 * 
	 * @return current position
	 */
	public int getPosition() {
		return position;
	}



	// =======================================================================
	/**
	 * @param intf interface to chip
	 */
	public BasicTag(BasicTagInterface intf) {
		this.chipInterface = intf;
		position = 0;
		dataBuffer = new ByteArrayBuffer(0);
	}

	// =======================================================================
	/**
	 * Reset callback, does nothing by default
	 */
	public void onReset() {
	}

	// =======================================================================
	/**
	 * convert block order receved from reader to some order/type, specific for
	 * tag
	 * 
	 * @param data
	 *            read data
	 * @return converted data
	 */
	public byte[] convertData(byte[] data) {
		return data;
	}

	/* *************************************************************************** */
	/**
	 * Called when reading is prepared, does nothing by default
	 */
	public void onReadPrepared() 
	{

	}


	/* *************************************************************************** */
	/**
	 * create class of inherited desription of tag, if tag info is unknown generic
	 * BasicTag class is returned
	 * 
	 * @param intf reader object
	 * @param atr atr scanned
	 * @return class variable
	 */
	public static BasicTag createTag(BasicTagInterface intf, byte[] atr) {
		BasicTag testTag = null;
		if (atr == null) {
			BasicChip.logger.putt("Unable to get ATR of tag\n");
			return testTag;
		}
		
		if(atr.length == 5)
		{
			BasicChip.logger.putt("createTag ATR length is 5\n");
			if (Arrays.equals(new byte[] { }, atr)){
				BasicChip.logger.putt("createTag ATR length is 5 and it's SIO Card \n");
				testTag = new SioTag(intf);
				return testTag;
			}
			else {
				BasicChip.logger.putt("createTag ATR length is 5 and but it doesn't SIO Card \n");
				testTag = new BasicTag(intf);
				BasicChip.logger.putt("Undefined ATR card detected\n");
				BasicChip.logger.putHex(atr);
				return testTag;
			}
		}
		else if(atr.length == 6){
			BasicChip.logger.putt("createTag ATR length is 6\n");
            if (Arrays.equals(new byte[] { }, atr)){
				BasicChip.logger.putt("createTag ATR length is 6 and it's NXPDesFire \n");
				testTag = new TagDesfire(intf);
				return testTag;
			}
			else {
				BasicChip.logger.putt("createTag ATR length is 6 and but it doesn't NXPDesFire \n");
				testTag = new BasicTag(intf);
				BasicChip.logger.putt("Undefined ATR card detected\n");
				BasicChip.logger.putHex(atr);
				return testTag;
			}
		}
		else if(atr.length == 12){
			BasicChip.logger.putt("createTag Mifare 2K S\n");
			if (Arrays.equals(new byte[] { }, atr)){
				BasicChip.logger.putt("createTag ATR length is 12 and it's Mifare2K_S \n");
				testTag = new TagMifare2K_S(intf);
				return testTag;
			}
			else {
				BasicChip.logger.putt("createTag ATR length is 12 and but it doesn't Mifare2K_S \n");
				testTag = new BasicTag(intf);
				BasicChip.logger.putt("Undefined ATR card detected\n");
				BasicChip.logger.putHex(atr);
				return testTag;
			}
		}
		else if (atr.length != 20) {
			BasicChip.logger.putt("");
			BasicChip.logger.putHex(atr);
			testTag = new BasicTag(intf);
			BasicChip.logger.putt("Undefined ATR card detected\n");
			return testTag;
		}

		byte type = (byte) (atr[12] & 0xFF);
		switch (type) {
		case 0x03: // Mifare type
			switch (atr[14] & 0xFF) {
			case 0x01: // Mifare classic 1k
				testTag = new TagMifare1k(intf);
				BasicChip.logger.putt("Mifare Classic 1K card detected.\n");
				break;
			case 0x02: // Mifare classic 4k
				testTag = new TagMifare4k(intf);
				BasicChip.logger.putt("Mifare Classic 4K card detected.\n");
				break;
			case 0x03: // Mifare ultralight
				testTag = new TagMifareUltralight(intf);
				BasicChip.logger.putt("Mifare Ultralight card detected.\n");
				break;
			case 0x3A: // Mifare UltralightC
				testTag = new TagUltralightC(intf);
				BasicChip.logger.putt("Mifare UltralightC card detected.\n");
				break;
			default:
				testTag = new BasicTag(intf);
				BasicChip.logger.putt("Undefined ATR card detected\n");
				BasicChip.logger.putHex(atr);
				break;
			}
			break;
		case 0x0A: // ICLASS type
			testTag = new TagICLASSH10301(intf); 
			BasicChip.logger.putt("iClass H10301 card detected.\n");
			break;
			
			
		case 0x0B: // 15693 type
			testTag = new TagISO15693(intf);
			BasicChip.logger.putt("15693 card detected.\n");
			break;
			
			
		case 0x40: // LF HID Prox type
			testTag = new TagLFHIDPROX(intf);
			
			break;	
			
		default:
			testTag = new BasicTag(intf);
			BasicChip.logger.putt("Undefined card type detected: %02X\n",type);
		}
		return testTag;
	}

	// =============================================================================
	/**
	 * returns tag is formated
	 * 
	 * @return true if formatted
	 */
	public boolean isFormatted() {
		return false;
	}

	
	// =============================================================================
	/**
	 * callback allows to parse returned data
	 * 
	 * @param data
	 *            current received data
	 */
	public void parseTagDataInfoBlocks(byte[] data) {
		BasicChip.logger.putt("BasicTag parseTagDataInfoBlocks NOT IMPLEMENTED\n");
	}

	// =============================================================================
	/**
	 * Pad the input data, up to one block length in bytes
	 * 
	 * @param toWrte
	 *            data to write
	 * @return data, padded by zeroes to one block length
	 */
	protected byte[] padToBlockSize(byte[] toWrte) {
		ByteArrayBuffer buf = new ByteArrayBuffer(0);
		buf.append(toWrte, 0, toWrte.length);

		if (toWrte.length % blockSize != 0) {
			int left = blockSize - (toWrte.length % blockSize);
			for (int i = 0; i < left; i++)
				buf.append((byte) 0);
			BasicChip.logger.putt("Added %d zero bytes to end of write data\n", left);
		}
		return buf.toByteArray();
	}
	/* *************************************************************************** */
	/**
	 * Default implementation to do nothing
	 */
	public void writeNdefMessage(int blockNumber, byte[] byData) {
		BasicChip.logger.putt("BasicTag.writeNDEFMessage\n");
		BasicChip.logger.putt("BasicTag. not implemented\n");
	};

	// =============================================================================
	/**
	 * Set iface buffer commands for reading memory dump limited to some length
	 * 
	 * @param userDataSize
	 *            length in bytes
	 */

	public void readUserData(int userDataSize) {
		int iBlockNumber = (userDataSize + blockSize - 1) / blockSize;
		if (blockNumber < iBlockNumber) {
			BasicChip.logger.putt("BasicTag.readUserData m_iBlockNumber < iBlockNumber m_iBlockNumber =%d\n", iBlockNumber);
			blockNumber = iBlockNumber;
		} else if (blockNumber > iBlockNumber) {
			BasicChip.logger.putt("BasicTag.readUserData m_iBlockNumber > iBlockNumber m_iBlockNumber =%d\n", iBlockNumber);
			blockNumber = iBlockNumber;
		} else if (blockNumber == -1) {
			BasicChip.logger.putt("BasicTag.readUserData m_iBlockNumber == -1\n");
			blockNumber = iBlockNumber;
		} else {
			BasicChip.logger.putt("BasicTag.readUserData m_iBlockNumber = %d\n", blockNumber);
		}

		BasicChip.logger.putt("BasicTag.readUserData from %d size %d\n", 1, userDataSize);
		BasicChip.logger.putt("BasicTag.readUserData to block %d\n", blockNumber);
		clearBuffer();
		if (1 > firstBlock) {
			firstBlock = 1;
		}
	}

	// ======================================================================================
	/**
	 * get hex view of tag data buffer
	 * 
	 * @return buffer
	 */
	public String getBufferHexString() {
		String s = bytesToHex(dataBuffer.toByteArray(), -1);
		return s;
	}

	
	// =============================================================================
	public byte[] getBufferedData() {
		return dataBuffer.toByteArray();
	}


	// ======================================================================================
	/**
	 * get index for first block
	 * 
	 * @return First block number
	 */
	public int getFirstBlock() {
		return firstBlock;
	}

	// ======================================================================================
	/**
	 * get count of blocks needed to be written
	 * 
	 * @return Count of blocks to be written to tag
	 */
	public int getWriteBlockCount() {
		return writeBlockCount;
	}

	// ======================================================================================
	/**
	 * return user data of tag
	 * 
	 * @return Data written to tag
	 */
	public byte[] getUserData() {
		return userData;
	}

	// ======================================================================================
	/**
	 * check if tag has data, formatted as NDEF
	 * 
	 * @return true if tag formatted as NDEF
	 */
	public boolean isNdefValid() {
		return ndefValid;
	}
	// ======================================================================================
	/**
	 * Find first substring occurrence in byte array
	 * 
	 * @param array array to search in
	 * @param find sequence to find
	 * @return index of first occurrence, or -1 if not found
	 */
	public static int indexOf(byte[] array, byte[] find) 
	{
		for (int i = 0; i < array.length - find.length + 1; ++i) 
		{
			boolean found = true;
			for (int j = 0; j < find.length; ++j) {
				if (array[i + j] != find[j]) {
					found = false;
					break;
				}
			}
			if (found)
				return i;
		}
		return -1;
	}

	// ======================================================================================
	/**
	 * get default block count
	 * 
	 * @return default block count
	 */
	public int getDefaultBlockCount() {
		return 1;
	}

	// ===============================================================================================
	public boolean isLocked() {
		return locked;
	}

	/**
	 * @return true, if authenticated
	 */
	public boolean isAuthenticated() {
		return false;
	}

	// ===============================================================================================
	
	/**
	 * get tag raw data
	 * @return tag raw data bytes
	 */
	public byte[] getRawData()
	{
		return rawData;
	}
	
	// ===============================================================================================
	// ===============================================================================================
	
	protected static String bytesToHex(byte[] bb, int size) 
	{
		String s = new String("");

		if (bb == null)
			return s;

		if (size == -1)
		size = bb.length;

		for (int i = 0; i < size; i++)
			s += String.format("%02X", bb[i]);

		return s;
	}
	
	public void setHexString(byte[] data)
	{
		hexString = bytesToHex(data,-1);

		Log.d("","" + hexString);
		
	}
	


	/**
	 * @param autoRead boolean value
	 */
	public void setAutoRead(boolean autoRead)
	{
		this.autoRead = autoRead;
	}

    public int getNextUserMemoryBlock(int iCurBlock) 
    {
	    	BasicChip.logger.putt("BasicTag.getNextUserMemoryBlock iCurBlock = %d m_iLastReadBlock = %d, block number %d\n",iCurBlock, lastReadBlock,blockNumber);
		//check if there are more blocks to read
		//if all used memory was read
		if((lastReadBlock > 0) && (iCurBlock + 1 >= lastReadBlock)) 
		{
		    return -1;
		}
		
		if((iCurBlock + 1) >= blockNumber)
		{    	
		    return -1;
		}
		
		return iCurBlock + 1;
    }
    
    
	// ======================================================================================
	/**
	 * On preset number of data been read, this call will check if all blocks are read
	 * @param blockNumber number of the block been read
	 * @param data data been read
	 */
	public void onDataReceived(int blockNumber, byte[] data) 
	{
		dataBuffer.append(data, 0, data.length);
		
		byte [] bBuffer = dataBuffer.toByteArray().clone();
		// tasks 0 and 9 don't read NDEF data
		if (
			chipInterface.getCurrentTask() != 0 &&
			chipInterface.getCurrentTask() != 9 )
		{
			if (ndefReadPending == true)
			{
				// did we read at least one ndef header?
				// it is start and end bytes
				if (hasNdefStartAndEnd(bBuffer) == true)
				{
					// check if we have enough data to parse the whole ndef message
					if (isNdefDataFull(bBuffer) == true)
					{
						// don't read anymore
						resetBlockNumber();
					}
				}
			}
		}

	}
    
    // =========================================================================
    /**
     * Clears accumulated data
     */
    public void clearBuffer()
    {
    		dataBuffer.clear();
    }

    
    /**
	 * Set parameters for tag info data reading
	 * @param firstBlock first block to read
	 * @param blockCount count of blocks to read
	 */
	public void setReadTagInfoParameters(int firstBlock, int blockCount)
	{
		clearBuffer();
		this.firstBlock = firstBlock;
		lastReadBlock = firstBlock + blockCount;
		BasicChip.logger.putt("BasicTag.setReadTagInfoDataParameters from %d to block %d\n",firstBlock,lastReadBlock);
	}

    // =========================================================================
    /**
     * For write tag info
     * Set parameters for tag writing
     * @param blockCount count of blocks to write
     * @param data Data to write to tag
     */
    public void writeUserData(int blockCount,String data)
    {
		BasicChip.logger.putt("BasicTag.writeUserData\n");
    		
		// we'll write at least some number of blocks
		if (blockCount > writeBlockCount)
		{
			writeBlockCount = blockCount;
		}

		// convert data
		userData = data.getBytes(StandardCharsets.UTF_8);
		
    }
}
