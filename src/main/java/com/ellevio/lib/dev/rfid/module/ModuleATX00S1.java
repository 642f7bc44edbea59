/*
 * Drives an RFID module through a ProtocolATX00S1 link and turns the protocol's packet events into
 * state changes, tag reads and access results for an IModuleEventListener. init reads the serial
 * number, firmware version, antenna and inventory registers, picking a model name and power range
 * from the serial prefix. At run time each command-begin packet records currentCommand, inventory
 * packets are either reported at once or kept as pendingInventory, and tag-access packets are
 * paired with that kept packet. At command end, access commands are re-sent on a new thread until
 * a timeout applies; otherwise the state falls back to Stop. The protocol object is the lock
 * shared by the retry thread and the timeout watcher.
 */
package com.ellevio.lib.dev.rfid.module;

import android.os.SystemClock;

import com.ellevio.lib.dev.rfid.GlobalData;
import com.ellevio.lib.dev.rfid.device.Device;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.module.atx00s1.param.HstInvAlg0Param;
import com.ellevio.lib.dev.rfid.module.atx00s1.param.HstInvAlg2Param;
import com.ellevio.lib.dev.rfid.module.atx00s1.param.HstInvCfgParam;
import com.ellevio.lib.dev.rfid.module.atx00s1.param.HstQueryCfgParam;
import com.ellevio.lib.dev.rfid.module.event.IModuleEventListener;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.protocol.ProtocolATX00S1;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketCommandBegin;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketCommandEnd;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketInventory;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketTagAccess;
import com.ellevio.lib.dev.rfid.protocol.type.AccessCommand;
import com.ellevio.lib.dev.rfid.protocol.type.MacCommand;
import com.ellevio.lib.dev.rfid.protocol.type.MacRegister;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.ATDeviceManager;
import com.ellevio.lib.system.device.type.ATDeviceType;
import com.ellevio.lib.util.SysUtil;

import java.util.Locale;

/**
 * Registered in the constructor as the protocol's event listener, so every packet callback below
 * runs against this object's state.
 */
public class ModuleATX00S1 implements ProtocolATX00S1.IProtocolEventListener {

	private static final String logTag = ModuleATX00S1.class.getSimpleName();

    /**
     * Holds one frequency channel number, read through getChannel; the freqChannels array of these
     * starts as null.
     */
    class FreqChanItem
    {
        private int channel;

        public int getChannel() {
            return channel;
        }
    }

    /**
     * While enabled, onCommandBegin2 still records the command but sends no state change to the
     * listener; a new instance starts disabled with CMD_NONE.
     */
    private class SyncMacCommand {

        private MacCommand command;
		private int retryCount;
		private int sequence;
		private boolean enabled;
		
		public SyncMacCommand() {
			this.command = MacCommand.CMD_NONE;
			this.retryCount = 0;
			this.sequence = 0;
			this.enabled = false;
		}
		
		public boolean isEnabled() {
			return this.enabled;
		}        
    }
    
	/******************************************************************************
	 * Private variables
	 ******************************************************************************/

	private IModuleEventListener eventListener;
    private ProtocolATX00S1 protocol;
    private String moduleVersion;
    private String serialNo;

    private RangeValue powerRange;
    private int antennaCycles;
    private int inventoryCount;
    private int dwellTime;
    private int powerLevel;
    private int timeoutMs;
    private FreqChanItem[] freqChannels;
    
    private HstQueryCfgParam queryConfig;
    private HstInvCfgParam invConfig;
    private HstInvAlg0Param invAlg0Param;
    private HstInvAlg2Param invAlg2Param;
    
    /**
     * The MAC command the module is running, taken from command-begin packets and reset to
     * CMD_NONE at command end; getActionState derives the reported state from it.
     */
    private MacCommand currentCommand;
    private SyncMacCommand syncCommand;
	/**
	 * Chooses between the multi-tag and single-tag inventory state when the current command is an
	 * inventory.
	 */
	private boolean multiTag;
	/**
	 * Last inventory packet received while no inventory was running, i.e. the tag that the
	 * following access results belong to; cleared at each command begin.
	 */
	private RfidPacketInventory pendingInventory;
	/**
	 * Set by the timeout watcher; while true, onCommandEnd2 does not re-send access commands.
	 */
	private boolean timedOut;
	
    private boolean watching;
    private Thread timeoutThread;
    private long startTime;    
    /**
     * Polls every 100 ms, so a timeout is noticed up to about 100 ms late; with timeoutMs 2000 the
     * check fires on roughly the twenty-first pass. On firing it marks the timeout, stops any
     * running command and clears the thread reference.
     */
    private Runnable timeoutWatcher = new Runnable() {
		
    	@Override
    	public void run() {
    		
    		int elapsed;
    		
    		// The same startTime is what onCommandEnd2 measures its retry window against.
    		startTime = SystemClock.elapsedRealtime();
    		watching = true;
    		
    		while( watching ) {
    			
    			elapsed = (int) (SystemClock.elapsedRealtime() - startTime);
    			if( timeoutMs < elapsed ) {
        			
    				// Holding the protocol lock keeps this stop from interleaving with a retry
    				// sent by the onCommandEnd2 thread, which takes the same lock.
    				synchronized(protocol) {
    					
    	    			if( GlobalData.isLogLevel( 2 ) ) {
    	    				ATLog.debug( logTag, "DEBUG. procOperation() - Timeout [%d, %d]", timeoutMs, elapsed );
    	    			}
    	    			
    	    			timedOut = true;
    	    			
    	    			// A stop is sent only when a command is actually running.
    	    			if( currentCommand != MacCommand.CMD_NONE ) {
    	    				protocol.stopCommand();
    	    			}	 
    	    			
    	    			watching = false;
    	    			timeoutThread = null;
    				}
    				
        			break;
    			}
    			
    			SysUtil.sleep( 100 );
    		}

    	}
    };
    
    /******************************************************************************
	 * Public constructor
	 ******************************************************************************/
    
    public ModuleATX00S1( Device device ) {
    	
        this.protocol = new ProtocolATX00S1( device );
        this.protocol.setEventListener( this );
        this.serialNo = "";
        this.moduleVersion = "";
        // Default range, replaced in getModuleInfo when the serial number matches a known prefix.
        this.powerRange = new RangeValue( 100, 300 );
        this.antennaCycles = 65535;
        this.inventoryCount = 0;
        this.dwellTime = 0;
        this.powerLevel = 0;
        this.timeoutMs = 0;

        this.queryConfig = new HstQueryCfgParam();
        this.invConfig = new HstInvCfgParam();
        this.invAlg0Param = new HstInvAlg0Param();
        this.invAlg2Param = new HstInvAlg2Param();		
        
        this.currentCommand = MacCommand.CMD_NONE;
        this.syncCommand = new SyncMacCommand();
        this.multiTag = false;
        this.pendingInventory = null;
        this.timedOut = false;
        
        this.timeoutThread = null;
        this.watching = false;
        this.startTime = 0;
        this.freqChannels = null;
    }
    
	/******************************************************************************
	 * Private methods
	 ******************************************************************************/
    
    private void retryCommand() throws ATRfidReaderException {

    	// Re-sending needs a command to repeat; with CMD_NONE the call fails with Busy instead of
    	// sending anything.
    	if( this.currentCommand == MacCommand.CMD_NONE ) {
    		
    		ATLog.error( logTag, "ERROR. retryCommand() - Failed to retry [%s]", this.currentCommand );    		
    		throw new ATRfidReaderException( ResultCode.Busy );
    	}
    	
    	// The send runs under the protocol lock so it cannot overlap a stop issued by the timeout
    	// watcher.
    	synchronized(this.protocol) {
	    	this.protocol.sendCommand( this.currentCommand );
    	}

    	if( GlobalData.isLogLevel( 2 ) ) {
    		ATLog.info( logTag, "INFO. retryCommand() - [%s]", this.currentCommand );
    	}
    }
    
	/******************************************************************************
	 * Get methods
	 ******************************************************************************/
    
    public ActionState getActionState() {
    	
    	// Only the inventory and tag-access commands map to a working state; any other command,
    	// including CMD_NONE, reports Stop.
    	switch( this.currentCommand ) {
    	case CMD_18K6CINV		: return this.multiTag ? ActionState.Inventory6cMulti : ActionState.Inventory6cSingle;
    	case CMD_18K6CREAD		: return ActionState.ReadMemory6c;
    	case CMD_18K6CWRITE		: return ActionState.WriteMemory6c;
    	case CMD_18K6CKILL		: return ActionState.Kill ;
    	case CMD_18K6CLOCK		: return ActionState.Lock;
    	case CMD_18K6CBLOCKERASE: return ActionState.BlockErase;
    	case CMD_18K6CBLOCKWRITE: return ActionState.BlockWrite;
		default:
			break;    	
    	}
    	
    	return ActionState.Stop;
    }
    
    /**
     * Same mapping as getActionState but keyed by the access packet's command, so onTagAccess2 can
     * check the packet against the command in progress.
     */
    private ActionState getAccessActionState( AccessCommand command ) {
    	
    	switch( command ) {
    	case Kill		: return ActionState.Kill ;
    	case Lock		: return ActionState.Lock;
    	case Read		: return ActionState.ReadMemory6c;
    	case Write		: return ActionState.WriteMemory6c;
    	case BlockErase	: return ActionState.BlockErase;
    	case BlockWrite	: return ActionState.BlockWrite;
    	default: 
    		break;
    	}
    	
    	return ActionState.Stop;
    }
    
	/******************************************************************************
	 * Set methods and commands
	 ******************************************************************************/

	public void setEventListener( IModuleEventListener listener ) {
		this.eventListener = listener;
	}

	/** Starts an inventory; each tag the module reports reaches the listener's onReadTag. */
	public void startInventory() throws ATRfidReaderException {
		this.protocol.sendCommand( MacCommand.CMD_18K6CINV );
	}

	/******************************************************************************
	 * Initialization
	 ******************************************************************************/
    
    public void init() throws ATRfidReaderException {
   
    	// Order matters: getModuleInfo sets powerRange from the serial number, and getAntennaInfo
    	// clamps the power level against that range.
    	this.protocol.initialize();
        this.getModuleInfo();
        this.getAntennaInfo();
        this.getInventoryInfo();
        
    	if( GlobalData.isLogLevel( 2 ) ) {
    		ATLog.info( logTag, "INFO. init()" );
    	}
    }
    
    private void getAntennaInfo() {
    	
    	// Fixed at 65535 rather than read from the module.
    	this.antennaCycles = 65535;
    	
    	ATLog.info( logTag, "INFO. getAntennaInfo() - Antenna Cycles : [0x%08X]"	, this.antennaCycles );
    	// The assignment inside the log argument both stores and logs the register value; dropping
    	// the log call would also drop the read.
    	ATLog.info( logTag, "INFO. getAntennaInfo() - DWell Time : [%d]"			, this.dwellTime = this.protocol.readRegister( MacRegister.HST_ANT_DESC_DWELL ) );
    	ATLog.info( logTag, "INFO. getAntennaInfo() - Inventory Count : [0x%08X]"	, this.inventoryCount = this.protocol.readRegister( MacRegister.HST_ANT_DESC_INV_CNT ) );

    	// Power Level
    	this.powerLevel = this.protocol.readRegister( MacRegister.HST_ANT_DESC_RFPOWER );
    	// Clamps the register value into powerRange, e.g. a reading of 350 with range 100 to 260
    	// becomes 260, and 50 becomes 100.
    	if( this.powerLevel > this.powerRange.getMax() ) {
    		this.powerLevel = this.powerRange.getMax();
    	}
    	if( this.powerLevel < this.powerRange.getMin() ) {
    		this.powerLevel = this.powerRange.getMin();
    	}
    	
    	if( GlobalData.isLogLevel( 2 ) ) {
    		ATLog.info( logTag, "INFO. getAntennaInfo() - Power Level : [%d]", this.powerLevel );
    	}
    }

    private void getInventoryInfo() {
    	
    	int value;
    	
    	// Each register value is handed to its parameter object, which keeps the raw value for
    	// getValue.
    	value = this.protocol.readRegister( MacRegister.HST_QUERY_CFG );
    	this.queryConfig.setValue( value );
    	
    	if( GlobalData.isLogLevel( 2 ) ) {
    		ATLog.info( logTag, "INFO. getInventoryInfo() - Query Config : [%s] [0x%08X]", this.queryConfig, this.queryConfig.getValue() );
    	}
    	
    	value = this.protocol.readRegister( MacRegister.HST_INV_CFG );
    	this.invConfig.setValue( value );
    	
    	if( GlobalData.isLogLevel( 2 ) ) {
    		ATLog.info( logTag, "INFO. getInventoryInfo() - Inventory Config : [%s] [0x%08X]", this.invConfig, this.invConfig.getValue() );
    	}
    	
    	// The selection register is only logged, not stored.
    	value = this.protocol.readRegister( MacRegister.HST_INV_SEL );
		if( GlobalData.isLogLevel( 2 ) ) {
			ATLog.info( logTag, "INFO. getInventoryInfo() - Inventory Sel : [%s] [0x%08X]", value, value );
		}
    	
    	value = this.protocol.readRegister( MacRegister.HST_INV_ALG_PARM_0 );
    	this.invAlg0Param.setValue( value );
    	
    	if( GlobalData.isLogLevel( 2 ) ) {
    		ATLog.info( logTag, "INFO. getInventoryInfo() - Inventory Algorithm 0 : [%s] [0x%08X]", this.invAlg0Param, this.invAlg0Param.getValue() );
    	}
    	
    	value = this.protocol.readRegister( MacRegister.HST_INV_ALG_PARM_2 );
    	this.invAlg2Param.setValue( value );
    	
    	if( GlobalData.isLogLevel( 2 ) ) {
    		ATLog.info( logTag, "INFO. getInventoryInfo() - Inventory Algorithm 2 : [%s] [0x%08X]", this.invAlg2Param, this.invAlg2Param.getValue() );
    	}
    }

    private void getModuleInfo() throws ATRfidReaderException {

    	// Waits before the first query, and again between failed attempts below.
    	SysUtil.sleep( 500 );
    	
    	this.serialNo = "";
    	
    	int version;
    	int count = 0;
    	String model = "";
    	
    	// Retry reading the serial number, giving up after more than 5 attempts
    	while( this.serialNo.equals( "" ) ) {
    		
    		count++;
    		this.serialNo = this.protocol.getSerialNumber();
    		
    		if( this.serialNo.equals( "" ) ) {
    			
    			// The check comes after the increment, so the sixth empty reply throws, about
    			// three seconds after entry counting all waits.
    			if( count > 5 ) {
    				ATLog.error( logTag, "ERROR. getModuleInfo() - Failed to get serial number [%d]", count );
    				throw new ATRfidReaderException( ResultCode.InvalidResponse );
    			}
    			
    			SysUtil.sleep( 500 );
    		}
    	}

		ATLog.info( logTag, "INFO. getModuleInfo() - Serial No : [%s]", this.serialNo );
        
		// Read only after a serial number was obtained; its top three bytes become the version
		// text below.
		version = this.protocol.readRegister( MacRegister.MAC_VER );
        
		// Prefix match on the serial number; an unmatched serial leaves the model name empty and
		// keeps the previous powerRange.
		if( this.serialNo.startsWith( "IDRO900MI" ) ) {
			
			this.powerRange = new RangeValue( 100, 300 );
			model = "AT900MI";
			
		} else if( this.serialNo.startsWith( "ImpinjSerialNum01" )
		|| this.serialNo.startsWith( "ATM500S-1" ) ) {
			
			model = ATDeviceManager.getDeviceType() == ATDeviceType.XCRF1003 ? "XC1003-1" : "AT500S-1";
			this.powerRange = new RangeValue( 100, 260 );
		}
		
		// Formats bytes 3, 2 and 1 of the register, e.g. 0x01020300 gives "v1.2.3" after the model
		// name; the low byte is not shown.
		this.moduleVersion = String.format( Locale.US, "%s v%d.%d.%d", 
				model,
				(version >> 24) & 0xFF, 
				(version >> 16) & 0xFF, 
				(version >> 8) & 0xFF );		
				
		if( GlobalData.isLogLevel( 2 ) ) {
			ATLog.info( logTag, "INFO. getModuleInfo() - Version : [%s]", this.moduleVersion );
		}
    }
    
	/******************************************************************************
	 * IProtocolEventListener
	 ******************************************************************************/

	@Override
	public void onCommandBegin2( RfidPacketCommandBegin packet ) {
		
		if( GlobalData.isLogLevel( 2 ) ) {
			ATLog.info( logTag, "EVENT. onCommandBegin([%s])", packet );
		}
		
		// A new command discards any inventory left from the previous one, so access results
		// cannot pair with a stale tag.
		this.pendingInventory = null;
		this.currentCommand = packet.getCommand();

		// In sync mode the command is still tracked but the listener is not told.
		if ( this.syncCommand.isEnabled() ) {
			return; 
		}

		if( this.eventListener == null ) {
			return;
		}
		this.eventListener.onStateChanged( this.getActionState() );
	}

	@Override
	public void onCommandEnd2( RfidPacketCommandEnd packet ) {
		
		if( GlobalData.isLogLevel( 2 ) ) {
			ATLog.info( logTag, "EVENT. onCommandEnd([%s])", packet );
		}
		
		// Only tag-access commands take part in the retry logic; every other command simply ends.
		if( this.currentCommand == MacCommand.CMD_18K6CREAD
		|| this.currentCommand == MacCommand.CMD_18K6CWRITE
		|| this.currentCommand == MacCommand.CMD_18K6CLOCK
		|| this.currentCommand == MacCommand.CMD_18K6CKILL
		|| this.currentCommand == MacCommand.CMD_18K6CBLOCKERASE
		|| this.currentCommand == MacCommand.CMD_18K6CBLOCKWRITE
		) {
			
			// A retry needs no timeout so far and no tag found during this run; a found tag or a
			// timeout ends the command.
			if( this.timedOut == false
			&& this.pendingInventory == null ) {
				
				int elapsed = (int) (SystemClock.elapsedRealtime() - this.startTime);
				// timeoutMs of 0 means no limit; with 3000 ms, an end at 1200 ms elapsed retries
				// while one at 3500 ms stops.
				if( this.timeoutMs == 0
				|| this.timeoutMs > elapsed ) {
					
					// Re-sent on a separate thread so this callback returns first; the early
					// return skips the state report, leaving the listener on the access state.
					new Thread(new Runnable() {

						@Override
						public void run() {
							
							synchronized(protocol) {
								
								try {
									retryCommand();
								} catch (ATRfidReaderException e) {
									
									// If re-sending fails the command is treated as ended and Stop
									// is reported.
									ATLog.debug( logTag, e, "ERROR. onCommandEnd() - Failed to restart tag access [%s]", currentCommand );
									
									currentCommand = MacCommand.CMD_NONE;
									
									if( eventListener == null ) {
										return;
									}
									
									eventListener.onStateChanged( getActionState() );									
								}
							}
						}
					} ).start();
					return;
					
				} else {
					currentCommand = MacCommand.CMD_NONE;
				}
			} else {
				currentCommand = MacCommand.CMD_NONE;
			}
		} else {
			currentCommand = MacCommand.CMD_NONE;
		}
		
		if( this.eventListener == null ) {
			return;
		}
		this.eventListener.onStateChanged( this.getActionState() );
	}
	
	@Override
	public void onInventory2( RfidPacketInventory packet ) {
		
		if( GlobalData.isLogLevel( 2 ) ) {
			ATLog.info( logTag, "EVENT. onInventory([%s])", packet );
		}

		if( this.eventListener == null ) {
			return;
		}

		// During an inventory each tag goes straight to the listener; during any other command the
		// packet is kept to pair with later access results.
		if( this.currentCommand == MacCommand.CMD_18K6CINV ) {

			this.eventListener.onReadTag(
				packet.getPayload(), 
				packet.getOffsetB(),
				packet.getStatus()
			);	
			this.pendingInventory = null;
		} else {
			this.pendingInventory = packet;
		}
	}

	@Override
	public void onTagAccess2( RfidPacketTagAccess packet ) {
		
		if( GlobalData.isLogLevel( 2 ) ) {
			ATLog.info( logTag, "EVENT. onTagAccess([%s])", packet );
		}
		
		if( this.eventListener == null ) {
			return;
		}
		
		// An access result without a preceding inventory packet has no tag to report against and
		// is dropped.
		if( this.pendingInventory == null ) {
			ATLog.error( logTag, "ERROR. onTagAccess([%s]) - Failed to invalid inventory for access", packet );
			return;
		}
		
		ResultCode resultCode = ResultCode.NoError;
		ActionState actionState = this.getAccessActionState( packet.getCommand() );
		
		// Packets whose command does not match the running command are ignored.
		if( this.getActionState() != actionState ) {
			return;
		}

		// A result of zero or below is a failure: the tag error code is checked first, then the
		// access error code; e.g. tag code 4 gives MemoryLocked, while tag code 0 with access code
		// 3 gives NoTagReply. Unlisted codes leave NoError.
		if( packet.getResult() <= 0 ) {
			
			switch( packet.getTagErrorCode() ) {
			case 3: 	resultCode = ResultCode.MemoryOverrun; break;
			case 4: 	resultCode = ResultCode.MemoryLocked; break;
			case 11: 	resultCode = ResultCode.InsufficientPower; break;
			case 15: 	resultCode = ResultCode.NonSpecificError; break;
			default:
				switch( packet.getAccessErrorCode() ) {
				case 1: 	resultCode = ResultCode.HandleMismatch; break;
				case 2: 	resultCode = ResultCode.CRCError; break;
				case 3: 	resultCode = ResultCode.NoTagReply; break;
				case 4: 	resultCode = ResultCode.InvalidPassword; break;
				case 5: 	resultCode = ResultCode.ZeroKillPassword; break;
				case 6: 	resultCode = ResultCode.TagLost; break;
				case 7: 	resultCode = ResultCode.CommandFormatError; break;
				case 8: 	resultCode = ResultCode.ReadCountInvalid; break;
				case 9: 	resultCode = ResultCode.OutOfRetries; break;
				case 65535: resultCode = ResultCode.OperationFailed; break;
				default:
					break;
				}
				break;		
			}
		}
		
		// The kept inventory packet supplies the tag's identity, and it stays set, so later access
		// packets in the same command report the same tag.
		this.eventListener.onAccessResult( 
			resultCode, 
			actionState, 
			this.pendingInventory.getPayload(), 
			packet.getData(), 
			this.pendingInventory.getOffsetB(),
			this.pendingInventory.getStatus()
		);
	}
	
}
