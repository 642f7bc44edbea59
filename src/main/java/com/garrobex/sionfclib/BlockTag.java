package com.garrobex.sionfclib;

/**
 * A tag whose memory is an array of fixed-size blocks: an info area that the chip reads after a
 * reset (onReset sets the walk of getNextBlock over it), then user blocks from userFirstBlock() to
 * the end of memory, less the reserved ones.
 */
abstract class BlockTag extends BasicTag {
	protected final int infoFirstBlock;

	protected final int infoBlockCount;

	/** Blocks in the tag's memory; the walk of getNextBlock never reaches it. */
	protected int memoryBlocks;

	BlockTag(BasicTagInterface intf, int blockSize, int memoryBlocks, int infoFirstBlock, int infoBlockCount) {
		super(intf);
		this.blockSize = blockSize;
		this.pageSize = blockSize;
		this.memoryBlocks = memoryBlocks;
		this.infoFirstBlock = infoFirstBlock;
		this.infoBlockCount = infoBlockCount;
		firstBlock = userFirstBlock();
	}

	/** First block of user data. */
	protected abstract int userFirstBlock();

	/** Blocks inside the user area that hold no user data; none by default. */
	protected boolean isReservedBlock(int block) {
		return false;
	}

	@Override
	public void onReset() {
		setReadTagInfoParameters(infoFirstBlock, infoBlockCount);
		blockNumber = lastReadBlock;
	}

	/**
	 * Sets the walk over as many user blocks as userDataSize bytes take, from the first user block.
	 */
	@Override
	public void readUserData(int userDataSize) {
		super.readUserData(userDataSize);
		int end = walkFrom(userFirstBlock());
		for (int left = (userDataSize + blockSize - 1) / blockSize; left > 0 && end < memoryBlocks; end++) {
			if (!isReservedBlock(end)) {
				left--;
			}
		}
		blockNumber = end;
	}

	/** Sets the walk over the whole user area; the chip writes getUserData() from its first block on. */
	@Override
	public void writeUserData(int blockCount, String data) {
		super.writeUserData(blockCount, data);
		walkFrom(userFirstBlock());
	}

	/** Sets the walk for writing byData, zero-padded to whole blocks, from the given block on. */
	@Override
	public void writeNdefMessage(int blockNumber, byte[] byData) {
		userData = padToBlockSize(byData);
		writeBlockCount = userData.length / blockSize;
		walkFrom(blockNumber);
	}

	private int walkFrom(int block) {
		firstBlock = block;
		lastReadBlock = -1;
		blockNumber = memoryBlocks;
		return block;
	}

	@Override
	public int getNextBlock(int curBlock) {
		int next = super.getNextBlock(curBlock);
		while (next >= 0 && isReservedBlock(next)) {
			next = super.getNextBlock(next);
		}
		return next;
	}

	@Override
	public boolean isFormatted() {
		return ndefValid;
	}
}
