/*
 * Runs a scanner link over a pair of byte streams using two daemon threads: a receiver that polls
 * the input stream and a watcher that enforces command timeouts. sendCommand writes text and
 * blocks on the shared CommandResponse until the receiver hands over a reply cut at a start or end
 * marker, or the watcher marks a timeout. startScan switches the receiver into binary mode, in
 * which accumulated data up to the last binary terminator is reported to the listener as one scan.
 * start() must run first; without it a sendCommand wait ends only on interrupt.
 */
package com.ellevio.lib.dev.barcode.protocol;

import android.os.SystemClock;

import com.ellevio.lib.dev.barcode.honeywell.type.Barcode2dType;
import com.ellevio.lib.dev.event.Scan2dEventListener;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.HexDump;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.SysUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ProtocolIT5X80 {

	/**
	 * Constants
     */
	private static final String TAG = ProtocolIT5X80.class.getSimpleName();

	/**
	 * Data
	 */
	private Scan2dEventListener listener;
	/**
	 * Monitor and mailbox shared by the sending thread, the receiver and the watcher; it holds one
	 * pending request at a time, since each send overwrites request and waiting.
	 */
	private CommandResponse commandResponse;

	/**
	 * Variables
	 */
	private boolean watching;

	/**
	 * Used both to encode outgoing text and to decode received bytes, so marker and terminator
	 * searches work on decoded characters.
	 */
	private String charsetName;
	/**
	 * Set by startScan and cleared by the receiver once a binary terminator is seen; while it is
	 * set, received data is searched only for the terminator and never for command replies.
	 */
	private boolean binaryMode;

	/**
	 * Start of the current timeout window from SystemClock.elapsedRealtime, compared by the
	 * watcher against timeout in milliseconds.
	 */
	private long watchTime;
	private int timeout;

	/**
	 * Streams
	 */
	private InputStream inputStream;
	private OutputStream outputStream;

	/**
	 * Created in the constructor so that its markers are in place before start() runs it.
	 */
	private DataRecvThread receiver;

	/**
	 * Constructor: a reply ends at startMarker or endMarker and is handed over up to its last '.';
	 * a scan ends at binaryTerminator. Nothing is read or sent before start().
	 */
	public ProtocolIT5X80( InputStream inputStream, OutputStream outputStream, String charsetName,
			String startMarker, String endMarker, String binaryTerminator, Scan2dEventListener listener ) {
		this.inputStream = inputStream;
		this.outputStream = outputStream;
		this.charsetName = charsetName;
		this.listener = listener;
		this.commandResponse = new CommandResponse();

		this.receiver = new DataRecvThread();
		this.receiver.owner = this;
		this.receiver.startMarker = startMarker;
		this.receiver.endMarker = endMarker;
		this.receiver.binaryTerminator = binaryTerminator;
	}

	/**
	 * Public Methods
	 */
	/** Starts the receive thread and the timeout watcher. */
	public void start() {
		receiver.setDaemon( true );
		receiver.start();

		Watcher watcher = new Watcher();
		watcher.owner = this;
		watcher.setDaemon( true );
		watcher.start();
	}

	/**
	 * Sends a command and waits for its reply; null once timeout ms have passed without one (0:
	 * no timeout).
	 */
	public String sendCommand( String command, int timeout ) throws IOException {
		// The request is armed before the write so that a fast reply already finds waiting true;
		// setResponse2 drops replies when nothing waits.
		synchronized( commandResponse ) {
			commandResponse.request = command;
			commandResponse.waiting = true;
		}
		// The watcher checks every 500 ms, so a timeout of 1000 fires when elapsed first exceeds
		// 1000, somewhere between about 1000 and 1500 ms after the send.
		this.timeout = timeout;
		watchTime = SystemClock.elapsedRealtime();
		watching = true;

		write( command );

		synchronized( commandResponse ) {
			// Loops on the flag rather than waiting once, so a notify that came before this wait,
			// or a spurious wakeup, neither loses nor fakes a result.
			while( commandResponse.waiting ) {
				try {
					commandResponse.wait();
				} catch( InterruptedException e ) {
					// Restores the interrupt status and gives up; the request stays armed, so a
					// late reply is still stored.
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		// setTimeout2 sets timedOut and setResponse2 clears it, so null here means the watcher
		// ended the wait.
		return commandResponse.timedOut ? null : commandResponse.response;
	}

	/**
	 * Sends the trigger text; the data up to the next binary terminator is handed to the listener as
	 * one scan.
	 */
	public void startScan( String trigger ) throws IOException {
		// binaryMode is set before the trigger goes out so the data sent back is collected as a
		// scan rather than read as a command reply.
		synchronized( this ) {
			binaryMode = true;
		}
		write( trigger );
	}

	/**
	 * Private Methods
	 */
	private void write( String text ) throws IOException {
		// UnsupportedEncodingException is an IOException, so an unknown charset reaches callers
		// through their declared exception.
		outputStream.write( text.getBytes( charsetName ) );
		outputStream.flush();
	}

	private boolean isWatching() {
		return watching;
	}
	
	private long getElapsedTime() {
		return SystemClock.elapsedRealtime() - watchTime;
	}

	/**
	 * Called by the receiver after a reply and by the watcher after a timeout; clearing watching
	 * stops timeout checks until the next sendCommand.
	 */
	private void resetWatch() {
		ATLog.debug( TAG, "DEBUG. Watching Reset!!!" );
		watchTime = SystemClock.elapsedRealtime();
		watching = false;
	}

	private class CommandResponse {

		/**
    	 * Properties
    	 */
		private boolean waiting;
		private boolean timedOut;
		private String request;
		private String response;
		
		/**
		 * Delivers a reply only while a sender waits; otherwise the reply is logged and dropped.
		 * The fields are written before notifyAll, so the woken sender sees them when it rechecks
		 * waiting.
		 */
		public void setResponse2(String value) {
			
			ATLog.info( TAG, "INFO. setResponse()" );
			
			if( waiting ) {
				
				response = value;				
				timedOut = false;
				waiting = false;
				
				synchronized( this ) { 
					notifyAll(); 
				}
				
			} else {				
				ATLog.error( TAG, "ERROR. Failed to setResponse(" + request + ")" );
			}
			
		}
		
		/**
		 * Ends the wait with an empty response and timedOut set, which sendCommand turns into
		 * null.
		 */
		public void setTimeout2() {
			
			if( waiting ) {
				
				response = "";
				timedOut = true;
				waiting = false;
				
				synchronized( this ) { 
					notifyAll(); 
				}
				
			} else {				
				ATLog.error( TAG, "ERROR. Failed to setTimeout(" + request + ")" );
			}
			
		}
		
		public synchronized boolean isWaiting() {
			return waiting;
		}
		
	}

	/**
	 * Splits the input stream into command replies or scans; its markers are set by the
	 * constructor before start().
	 */
	private class DataRecvThread extends Thread {

		/**
		 * Variables
		 */
		private boolean running;
		private String startMarker;
		private String endMarker;
		private String binaryTerminator;

		/**
		 * Data
		 */
		ProtocolIT5X80 owner;

		/**
		 * running is cleared first so run() exits after this pass; each stream is closed in its
		 * own try, so a failure on one still closes the other.
		 */
		private void closeStreams() {
			
			running = false;
			
			try {
				
				if( owner.inputStream != null ) {
					owner.inputStream.close();
				}
				
			} catch( Exception e ) {
				ATLog.exception( TAG, e, "ERROR. Failed to close input stream." );
			}
			
			try {
				
				if( owner.outputStream != null ) {
					owner.outputStream.close();
				}
				
			} catch( Exception e ) {
				ATLog.exception( TAG, e, "ERROR. Failed to close output stream." );
			}
			
		}
		
		public void run() {
			
			ATLog.info( TAG, "INFO. Start data receive thread" );

			// receiveBuffer holds a single read, while binaryReceiveBuffer accumulates the raw
			// bytes of a scan across reads and grows as needed.
			byte[] receiveBuffer 		= new byte[ 8192 ];
			byte[] binaryReceiveBuffer 	= new byte[ 8192 ];
			
			running				  = true;
			
			int totalReceiveBytes = 0;
			// Decoded text not yet consumed by analyzeData, carried between reads.
			String receiveBytes   = "";
			
			while ( running ) {
				
				try {
					
					/**
					 * Read bytes from the device input stream if available.
					 */
					if( owner.inputStream.available() == 0 ) {
						
						// Polls rather than blocking in read, sleeping 10 ms between checks.
						SysUtil.sleep( 10 );
						
						continue;
						
					}
					
					int receiveLength = owner.inputStream.read( receiveBuffer, 0, receiveBuffer.length );
				
		    		ATLog.debug( TAG, "RECV. [%s]", HexDump.dump( receiveBuffer, 0, receiveLength ) );
		    		
					if( owner.binaryMode ) {
						
						/* Binary Data Append */
						if( receiveLength > binaryReceiveBuffer.length - totalReceiveBytes ) {
							// Growth example: 3000 bytes held in 8192 with 6000 arriving needs
							// 9000, so the buffer doubles to 16384; max() covers a read larger
							// than the doubled size.
							binaryReceiveBuffer = Arrays.copyOf( binaryReceiveBuffer, Math.max( binaryReceiveBuffer.length * 2, totalReceiveBytes + receiveLength ) );
						}
						
						System.arraycopy( receiveBuffer, 0, binaryReceiveBuffer, totalReceiveBytes, receiveLength );
						
						totalReceiveBytes += receiveLength;
						
						// The whole byte buffer is decoded again on each read, so a multi-byte
						// character split across two reads decodes correctly once both halves are
						// present.
						receiveBytes 	   = new String( binaryReceiveBuffer, 0, totalReceiveBytes, owner.charsetName );
						
					} else {
						
						/* Text Data Append */
						String receiveData = new String( receiveBuffer, 0, receiveLength, owner.charsetName );
						// Text mode decodes each read on its own and appends it to the leftover
						// text.
						receiveBytes 	   = receiveBytes + receiveData;
						
					}
										
					/* Analyze Received Data */
					int analyzedBytes = 0;
					
					if ( receiveLength > 0 ) {
						
						// analyzeData returns how many characters it consumed; 0 keeps all the
						// text so the next read can extend it.
						if ( ( analyzedBytes = analyzeData( receiveBytes ) ) > 0 )
						{
							// Only the analyzed prefix is removed; the rest stays for the next
							// round. The binary byte count is reset on this path too.
							if ( analyzedBytes < receiveBytes.length() ) 
							{
								receiveBytes = receiveBytes.substring( analyzedBytes );
								totalReceiveBytes = 0;
								
								continue;
								
							} 
							
							// Everything was consumed, so both the text and the binary count start
							// over.
							receiveBytes 	   	  = "";
							totalReceiveBytes 	  = 0;
						}
					}
										
				} catch( Exception e ) {
										
					// Any exception, from the stream, decoding or the listener, closes both
					// streams, and closeStreams also clears running, which ends the loop.
					ATLog.exception( TAG, e, "ERROR. Failed to receive data..." );
					
					closeStreams();
					
				}
				
			}
			
			ATLog.info( TAG, "INFO. Stop data receive thread" );
			
		}
		
		private int analyzeData( String data ) {
			
			String temp;
			String receivedStr = data;
			int length = 0;
			
			ATLog.debug( TAG, "DEBUG. Analyze [" + StringUtil.toVisible( data ) + "]" ); 
			
			if( owner.binaryMode ) {
								
				/**
				 * Extract Binary Data
				 */
				int end = 0;
						
				while( true ) {
					
					// lastIndexOf puts everything before the final terminator into one scan; the
					// remainder then holds no terminator, so the next pass breaks and each call
					// reports at most one scan.
					end = receivedStr.lastIndexOf( binaryTerminator );
					
					if( end < 0 ) {
						
						break;
						
					}
					
					// The else branch covers a terminator at the very end, with nothing after it.
					if( receivedStr.length() > binaryTerminator.length() + end ) {
						
						temp 	    = receivedStr.substring( 0, end );
						receivedStr = receivedStr.substring( end + binaryTerminator.length() );
						
					} else {
						
						temp 	    = receivedStr.substring( 0, end );
						receivedStr = "";
						
					}

					/* Resetting Flag */
					synchronized( this ) {
						owner.binaryMode = false;
					}
					
					// length points just past the terminator: "Aabc" followed by a one-character
					// terminator and "Z" gives end 4 and length 5, leaving "Z" in receiveBytes.
					length = end + binaryTerminator.length();

					// The first character gives the symbology and the rest is the barcode data; an
					// empty temp has no symbology and is not reported.
					if( temp.length() == 0 ) {
						continue;
					}
					Barcode2dType type = Barcode2dType.fromValue( temp.charAt( 0 ) );
					String barcodeData = temp.substring( 1 );
					
					/* Notify scan event */
					owner.listener.onScan2d( type, barcodeData );
										
				}
				
			} else {
				
				// Text that arrives while no command waits is never parsed as a reply.
				if( owner.commandResponse.isWaiting() ) {
					
					/**
					 * Extract Data up to the start marker or the end marker
					 */
					int split = -1;
					int start;
					int end;
					
					// Every marker-ended piece is consumed, but only the first reaches the sender;
					// setResponse2 clears waiting, so later pieces in the same call are logged and
					// dropped.
					while( true ) {
						
						/* The search starts at the last '.' position of the previous response */
						start = receivedStr.indexOf( startMarker, split );
						
						if( start >= 0 ) {
							
							// Text up to and including the start marker forms one reply; a start
							// marker found anywhere wins over an earlier end marker.
							if ( receivedStr.length() < start + startMarker.length() ) 
							{
								temp 	    = receivedStr;
								receivedStr = "";
								
							} else {
								temp 	    = receivedStr.substring( 0, start + startMarker.length() );
								receivedStr = receivedStr.substring( start + startMarker.length() );
							}							
							
						} else {
							
							// start is -1 here, which indexOf treats as 0, so the end marker is
							// searched from the beginning.
							end = receivedStr.indexOf( endMarker, start );
							
							if( end >= 0 ) {
								
								if ( receivedStr.length() < end + endMarker.length() ) 
								{
									temp 	    = receivedStr;
									receivedStr = "";
								} else {
									temp 	    = receivedStr.substring( 0, end + endMarker.length() );
									receivedStr = receivedStr.substring( end + endMarker.length() );
								}
								
							} else {
								
								break;
								
							}						
							
						}
						
						// Example: "ab.cE" with end marker "E" and no start marker gives temp
						// "ab.cE", adds 5 to length, and hands over "ab" after the cut at the last
						// '.'.
						length += temp.length();
						
						// The watch is stopped before the reply is delivered, so the watcher
						// cannot time out a request that has already been answered.
						SysUtil.sleep( 50 );
						
						/* Reset Watching */
						owner.resetWatch();
													
						/* Cut off from the last '.' */
						split = temp.lastIndexOf( "." );
						
						if( split >= 0 ) {
							temp = temp.substring( 0, split );
						}
					
						/* Set Response */
						owner.commandResponse.setResponse2( temp );
												
					}
					
				} else {
					
					/* Analyze Notify */				
					ATLog.error( TAG, "++++++++++++++++++++++++++++" );
					
					// Unrequested text is thrown away by reporting all of it as consumed.
					length = receivedStr.length();
					
				}
				
			}
						
			return length;
						
		}
		
	}

	/**
	 * Runs for the life of the process, checking every 500 ms, so timeouts have half-second
	 * granularity.
	 */
	private class Watcher extends Thread {

		ProtocolIT5X80 owner;

		public void run() {
			ATLog.debug( TAG, "DEBUG. Start Watching Thread" );

			while ( true ) {
				
				try {
					
					Thread.sleep( 500 );
					
				} catch ( InterruptedException e ) {}

				if( owner.isWatching() ) {
					
					long elapsedTime = owner.getElapsedTime();
					
					ATLog.debug( TAG, "DEBUG. Watching [" + elapsedTime + ", " + owner.timeout + "]" );
					
					// A timeout of 0 never fires: the first check only stops watching, and the
					// sender then waits for a reply or an interrupt.
					if( elapsedTime > owner.timeout ) {
						
						if( owner.timeout > 0 ) {
							owner.commandResponse.setTimeout2();
						}
						
						owner.resetWatch();
					}
					
				}
				
			}

		}

	}

}
