/*
 * Abstract base for a chip driver that runs a Job as a series of BasicTask steps against a
 * BasicTag and reports through a BasicChipInterface. It keeps key state per chip: keys loaded into
 * numbered slots, a stack of default keys tried in turn, and block and sector maps that decide
 * when authentication is needed. Subclasses supply runTask and can override startTask and
 * sendCommand, which do nothing here. The logger is static and shared with AESCrypt.
 */
package com.garrobex.sionfclib;

import com.garrobex.loggerlib.Logger;

import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

public abstract class BasicChip implements TaskInteface, BasicTagInterface, SetParamInterface{
	public static Logger logger = new Logger();
	
	public Job job;

	public BasicTask task;

	public BasicTag tag;
	
	protected int position;
	
	/**
	 * Source bytes for nextDataBlock, with position as the read offset; it must be set before
	 * hasMoreData or nextDataBlock is called.
	 */
	protected byte[] data;
	
	protected int retryCount = 0;
	
	protected int lastKeySlot = 0;
	
	protected Stack<byte[]> defaultKeyStack = new Stack<byte[]>();
	
	protected HashMap<Integer, byte[]> keysBySlot = new HashMap<Integer, byte[]>();
	
	protected HashMap<Integer, Integer> blockKeyMap = new HashMap<Integer, Integer>();
	
	protected HashMap<Integer, Integer> sectorKeyNum = new HashMap<Integer, Integer>();
	
	/**
	 * Keyed by sector number, which is the block number divided by the tag's default block count;
	 * a true entry lets isAuthenticationRequired skip every block in that sector.
	 */
	protected HashMap<Integer, Boolean> sectorAuthenticated = new HashMap<Integer, Boolean>();
	
	protected int defaultKeySlot = 0;
	
	protected BasicChipInterface chipInterface;

	public static String describeResponse(int code)
	{
		return PCSCResponse.getResponseString(code);
	}
	
	public void setLogger(Logger _logger)
	{
		logger = _logger;
		logger.putt("BasicChip:setLogger\n");
	}
	
	public BasicChip(BasicChipInterface chipInterface)
	{
		resetDefaultKeysStack();
		this.chipInterface = chipInterface;
		logger.putt("BasicChip object created END\n");
	}
	
	protected byte[] getKeyForSlot(int index)
	{
		// A slot with no loaded key falls back to BasicTag.maxKey instead of returning null.
		byte[] retval = keysBySlot.get(index);
		if (retval == null)
		{
			retval = BasicTag.maxKey;
		}

		return retval;
	}

	@Override
	public void clearMifareKeyMap()
	{
		blockKeyMap.clear();
		sectorKeyNum.clear();
		sectorAuthenticated.clear();
	}
	
	public boolean isAuthenticationRequired(int blockNum)
	{
		// Returns false whenever the tag is not authenticated. Otherwise, with 4 blocks per
		// sector, block 9 is in sector 2: a marked sector gives false, a map entry for block 9
		// gives true, and otherwise 9 % 4 is 1 and 9 is not below 4, so the result is false, while
		// block 8 would give true.
		if (tag.isAuthenticated())
		{
			Boolean sectorAuth = sectorAuthenticated.get(blockNum / tag.getDefaultBlockCount());
			if ((sectorAuth != null) && (sectorAuth == true))
			{
				logger.putt("BasicChip.isAuthenticationRequired sector is authenticated No need to auth again\n");
				return false;
			}
			else if (blockKeyMap.containsKey(blockNum) == true)
			{
				logger.putt("BasicChip.isAuthenticationRequired m_BlockMap contains key\n");
				return true;
			}
			else if (((blockNum % tag.getDefaultBlockCount()) == 0) || (blockNum < 4))
			{
				logger.putt("BasicChip.isAuthenticationRequired m_BlockMap contains key\n");
				return true;
			}		
		}
		return false;
	}
	
	protected boolean hasMoreData()
	{
		return position < data.length;
	}
	
	public void loadDefaultKeys()
	{
		logger.putt("BasicChip.loadDefaultKeys\n");
		resetDefaultKeysStack();
		// After the reset maxKey is on top; its slot comes from indexOf, which compares byte
		// arrays by reference and gives -1 unless that same array object is listed.
		byte[] key = popDefaultKey();
		if(key != null)
		{
			loadKey(Arrays.asList(BasicTag.knownKeys).indexOf(key), key, false);
		}
	}
	
	public void sendCommand106()
	{
		sendCommand(106);
	}

	/**
	 * Issues the given command code; does nothing by default.
	 */
	public void sendCommand(int command) {
		
	}

	
	@Override
	public int getCurrentTask()
	{
		return task.getTaskId();
	}
	
	public void sendCommand110()
	{
		sendCommand(110);
	}		
	
	public void sendCommand109()
	{
		sendCommand(109);
	}	
	
	public void resetDefaultKeysStack()
	{
		logger.putt("BasicChip.resetDefaultKeysStack\n");
		// Pushed in this order so that pops return maxKey, then sampleKey, then emptyKey, and then
		// null.
		defaultKeyStack.clear();
		defaultKeyStack.push(BasicTag.emptyKey);
		defaultKeyStack.push(BasicTag.sampleKey);
		defaultKeyStack.push(BasicTag.maxKey);	
	}
	
	public void sendCommand111()
	{
		sendCommand(111);
	}	
	
	public void resetTag() {
		tag.prepareNdefRead();
		sendCommand(103);
	}
	
	@Override
	public void loadMifareKeyAForSector(int sectornum, int keynum) {
		setKeyForSector(sectornum,keynum);
	}
	
	public void sendCommand108()
	{
		sendCommand(108);
	}
	
	/**
	 * Starts the given task; does nothing by default.
	 */
	@Override
	public void startTask(int taskNum) {
		
	}
	protected abstract void runTask(int taskNum);
	
	@Override
	public void sendMsgToParent(String msg)
	{
		chipInterface.showMessage(msg);
	}
	
	public BasicTag getTag()
	{
		return tag;
	}
	
	public void setTagValue(int value)
	{
		tag.readUserData(value);
		sendCommand(102);
	}
	
	public void loadKey(int slot, byte[] key, boolean isDefault)
	{
		logger.putt("BasicChip.loadKey to slot %d default: %B\n", slot, isDefault);
		logger.putHex(key);
		// Cloned so that later changes to the caller's array do not alter the stored key.
		keysBySlot.put(slot, key.clone());
		if (isDefault)
		{
			defaultKeySlot = slot;
		}
		lastKeySlot = slot;
	}
	
	public void storeKey(int slot, byte[] key, boolean isDefault)
	{
		tag.writeNdefMessage(slot, key);
		if(isDefault)
		{
			sendCommand(131);
		}
		else
		{
			sendCommand(130);
		}
	}
	
	protected byte[] nextDataBlock()
	{
		if (position >= data.length)
		{
			return null;
		}
		
		// With 20 data bytes and 16-byte blocks, the first call copies bytes 0 to 15. The second
		// copies the last 4 into a fresh zero-filled array and sets position to 20. The third
		// returns null.
		byte[] retval = new byte[tag.getBlockSize()];
		if (position + retval.length < data.length)
		{
			System.arraycopy(data, position, retval, 0, retval.length);
			position += retval.length;
		}
		else
		{
			int bytesToCopy = data.length-position;
			System.arraycopy(data, position, retval, 0, bytesToCopy);
			//fill empty space with zeros
			int trail = retval.length - this.data.length - position - 1;
			for (int i = 0; i< trail; i++)
				retval[retval.length-1-i] = 0;
			
			position = data.length;
		}
		return retval;
	}
	
	/**
	 * setKeyForSector
	 * Set key for specified sector. 
	 * @param sectornum sector number
	 * @param keynum key slot number
	 */
	public void setKeyForSector(int sectornum, int keynum)
	{
		logger.putt("BasicChip.setKeyForSector sector %d to keynum %d\n", sectornum, keynum);
		sectorKeyNum.put(sectornum, keynum);
	}


	public boolean advanceToNextTask() {
		
		// A non-negative step continues the current task; a negative one moves to the job's next
		// task, resetting the task before startTask. The method returns false when neither yields
		// a task.
		int newTask = task.nextStep();
		
		if(newTask >= 0)
		{
			runTask(newTask);
		}
		else if(job.hasMoreTasks())
		{
			newTask = job.nextTask();
			if(newTask >= 0)
			{
				task.reset();
				startTask(newTask);
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		return true;
	}	
	
	public byte[] popDefaultKey()
	{
		byte[] retval = null;		
		try
		{
			// An empty stack gives null instead of throwing, which ends the run of default keys.
			retval = defaultKeyStack.pop();
		}
		catch(EmptyStackException e)
		{
		}
		return retval;
	}
	
	public void writeBlockData(int blocknum,byte[] p)
	{
		tag.writeNdefMessage(blocknum, p);
		sendCommand(130);
	}
	
	public void writeStringParam(int paramNum, String value)
	{
		tag.writeUserData(paramNum, value);
		sendCommand(129);
	}
	
	protected void finishJob(int error)
	{
		// The task is reset only when both task and job exist; then the job ends and its id and
		// error code go to chipInterface.jobDone.
		if(task != null && job != null)
		{
			task.reset();
		}
		job.endJob();
		chipInterface.jobDone(job.getJobId(), error);
	}

}
