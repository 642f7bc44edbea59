/*
 * Runs a scanner link over a pair of byte streams using two daemon threads: a receiver that frames
 * incoming bytes and a watcher that enforces command timeouts. sendCommand and requestParam write
 * a command and block on the shared CommandResponse until an ACK or NAK byte, a timeout, or
 * unrequested data ends the wait. For a parameter request, text ending in CR is stored first and
 * the ACK that follows releases it. STX frames carry a six-digit length, the data and a type byte,
 * and go straight to the listener regardless of any pending command. start() must run first;
 * without it a wait ends only on interrupt.
 */
package com.ellevio.lib.dev.barcode.protocol;

import android.os.SystemClock;

import com.ellevio.lib.dev.barcode.opticon.OpticonCommand;
import com.ellevio.lib.dev.barcode.opticon.type.OpticonBarcodeType;
import com.ellevio.lib.dev.event.ScanOpticonEventListener;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.HexDump;
import com.ellevio.lib.util.SysUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Locale;

public class ProtocolOpticon {

	/**
	 * Constants
     */
	private static final String TAG = ProtocolOpticon.class.getSimpleName();

	/**
	 * ASCII control codes: STX opens a scan frame, ACK and NAK are one-byte replies, and CR ends
	 * parameter text.
	 */
	private static final byte TOKEN_STX = 0x02;
	private static final byte TOKEN_ACK = 0x06;
	private static final byte TOKEN_NAK = 0x15;
	private static final byte TOKEN_CR = 0x0D;

	/**
	 * Data
	 */
	private ScanOpticonEventListener listener;
	/**
	 * Shared by the sending thread, the receiver and the watcher; it holds one pending request at
	 * a time.
	 */
	private CommandResponse commandResponse;

	/**
	 * Variables
	 */
	private boolean busy;
	/**
	 * Start of the timeout window; 0 means no command is being watched, which isWatching relies
	 * on.
	 */
	private long watchTime;
	private int timeout;

	/**
	 * Used to encode commands and to decode scan and parameter text.
	 */
	private String charsetName;

	/**
	 * Streams
	 */
	private InputStream inputStream;
	private OutputStream outputStream;

	/**
	 * Constructor: nothing is read or sent before start()
	 */
	public ProtocolOpticon( InputStream inputStream, OutputStream outputStream, String charsetName, ScanOpticonEventListener listener ) {
		this.inputStream = inputStream;
		this.outputStream = outputStream;
		this.charsetName = charsetName;
		this.listener = listener;
		this.commandResponse = new CommandResponse();
	}

	/**
	 * Public Methods
	 */
	/** Starts the receive thread, which hands each scan to the listener, and the timeout watcher. */
	public void start() {
		DataRecvThread receiver = new DataRecvThread();
		receiver.owner = this;
		receiver.setDaemon( true );
		receiver.start();

		Watcher watcher = new Watcher();
		watcher.owner = this;
		watcher.setDaemon( true );
		watcher.start();
	}

	/**
	 * Sends a command and waits for the reply: RECV_ACK, RECV_NAK, TIME_OUT once timeout ms have
	 * passed (0: no timeout), or null when unrequested data cancelled the wait.
	 */
	public OpticonCommand sendCommand( String command, int timeout ) throws IOException {
		// A null request marks an ordinary command, so an ACK is stored together with its single
		// byte as responseData.
		send( command, null, timeout );
		return commandResponse.response;
	}

	/** Sends a parameter request and returns the parameter text acknowledged after it, or null. */
	public String requestParam( String command, int timeout ) throws IOException {
		send( command, OpticonCommand.PARAM_REQUEST, timeout );
		// responseData holds the CR-ended text that came before the ACK; a NAK, timeout or cancel
		// leaves a response other than RECV_ACK, and null is returned.
		byte[] data = commandResponse.responseData;
		return commandResponse.response == OpticonCommand.RECV_ACK && data != null ? new String( data, charsetName ) : null;
	}

	/**
	 * Private Methods
	 */
	private void send( String command, OpticonCommand request, int timeout ) throws IOException {
		// All results are cleared before the write so nothing from an earlier command is returned,
		// and waiting is set before any reply can arrive.
		synchronized( commandResponse ) {
			commandResponse.request = request;
			commandResponse.response = null;
			commandResponse.responseData = null;
			commandResponse.setWaiting( true, "send" );
		}
		this.timeout = timeout;
		// A nonzero watchTime also turns the watcher on for this send.
		watchTime = SystemClock.elapsedRealtime();

		outputStream.write( command.getBytes( charsetName ) );
		outputStream.flush();

		synchronized( commandResponse ) {
			// Loops on the flag so that a notify that came before this wait, or a spurious wakeup,
			// does not end it wrongly.
			while( commandResponse.waiting ) {
				try {
					commandResponse.wait();
				} catch( InterruptedException e ) {
					// Restores the interrupt status; the caller then reads response, which stays
					// null unless a reply was stored in the meantime.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private boolean isWatching() {
		return watchTime > 0;
	}
	
	private long getElapsedTime() {
		return SystemClock.elapsedRealtime() - watchTime;
	}

	/**
	 * Zero stops the watcher's checks until the next send; this is called on ACK, on NAK and after
	 * a timeout.
	 */
	private void resetWatch() {
		ATLog.debug( TAG, "DEBUG. Watching Reset!!!" );
		watchTime = 0;
	}

	private class CommandResponse {

		/**
    	 * Properties
    	 */
		private boolean waiting;
		private OpticonCommand request;
		private OpticonCommand response;
		private byte[] responseData;
		
		private void setWaiting( boolean waiting, String method ) {
			
			this.waiting = waiting;
			
		}
    	
		/**
		 * A null value keeps the sender waiting and a non-null value wakes it; responseData is
		 * left alone, so parameter text stored earlier survives the ACK.
		 */
		public void setResponse3( OpticonCommand value ) {
			
			if( waiting ) {
				
				response = value;				
				
				if( value != null ) {
				
					setWaiting( false, "setResponse" );
					
					synchronized( this ) { 
						notifyAll(); 
					}
				}
				
			} else {				
				ATLog.error( TAG, "ERROR. Failed to setResponse(" + value + ")" );
			}
			
		}
		
		/**
		 * With a null value the data is stored and the sender keeps waiting, which is how
		 * parameter text waits for its ACK; a non-null value stores the value and data together
		 * and wakes the sender.
		 */
		public void setResponseWithData( OpticonCommand value, byte[] data ) {
			
			if( waiting ) {
				
				response = value;				
				
				if( data != null ) {
					
					responseData = data;
					
					if ( responseData.length == 7 ) {
						
						new String( responseData );
					}
										
				} else {
					responseData = null;
				}
				
				if( value != null ) {
				
					setWaiting( false, "setResponse 2" );
					
					synchronized( this ) { 
						notifyAll(); 
					}
				}	
				
			} else {				
				ATLog.error( TAG, "ERROR. Failed to setResponse(" + value + ")" );
			}
			
		}
		
		/**
		 * While waiting, response is always null, because every non-null store also ends the wait;
		 * cancelling therefore makes both sendCommand and requestParam return null.
		 */
		public void cancel() {
			
			if( waiting ) {
				
				setWaiting( false, "cancel" );
				
				synchronized( this ) { 
					notifyAll(); 
				}
				
			}
			
		}
		
	}

	private class DataRecvThread extends Thread {
		
		/**
		 * Variables
		 */
		private boolean running;

		/**
		 * Data
		 */
		ProtocolOpticon owner;

		/**
		 * running is cleared first so run() exits after this pass; each stream is closed in its
		 * own try, so one failure does not skip the other.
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
		
		/**
		 * Decides from the first byte whether the buffer starts with a whole frame: ACK or NAK is
		 * one byte, an STX frame is STX, six ASCII length digits, the data and two more bytes, and
		 * anything else is text up to a CR.
		 */
		private boolean isCompleteFrame( byte[] receiveData, int bufferCount ) {
			
			if ( bufferCount < 1 ) {
				
				return false;
			}
			
			/* packet head recognized */
			switch( receiveData[0] ) {
				
				case TOKEN_ACK:
					return true;
					
				case TOKEN_NAK:
					return true;
					
				case TOKEN_STX:
					
					int totalDataLength = 7; // STX and 6 length digits
					
					if ( bufferCount < totalDataLength ) {
						return false;
					}
					
					/* buffer contains barcode data length data */
					int msgLength = Integer.parseInt( new String( receiveData, 1, totalDataLength - 1 ) ); // 6 length digits after STX
					
					// The frame must fit in the 4096-byte buffer with 9 framing bytes, so the
					// length can be at most 4087; a bad or non-numeric header throws, and run then
					// closes the streams and stops.
					if ( msgLength < 0 || msgLength > receiveData.length - totalDataLength - 2 ) {
						throw new IllegalStateException( "Invalid barcode data length : " + msgLength );
					}
					
					totalDataLength += msgLength + 2; // data length and 2 trailing bytes
					
					// Example: a length of 12 needs 7 + 12 + 2 = 21 bytes before the frame is
					// handled.
					return ( bufferCount >= totalDataLength );
					
				default:
					
					// Text needs at least two bytes, and a CR anywhere in them completes it; a
					// lone CR therefore waits for more input.
					if ( bufferCount > 1 ) {
						
						/* check CR character (param data) */
						for ( int loop = 0; loop < bufferCount; loop++ ) {
							
							if ( receiveData[loop] == TOKEN_CR ) {
								
								return true;
							}			
						}
					}
					
					return false;
			}
		}
		
		public void run() {
			
			ATLog.info( TAG, "INFO. Start data receive thread" );

			// Bytes accumulate across reads until frames complete, and processBuffer moves any
			// leftover bytes back to index 0.
			byte[] receiveBuffer 		= new byte[ 4096 ];
			
			running					    = true;
			
			int totalReceiveBytes; 
			int receiveLength;
			totalReceiveBytes = 0;
			
			while ( running ) {
				
				try {
					
					/**
					 * Read bytes from the device input stream if available.
					 */
					if( owner.inputStream.available() == 0 ) {
						
						SysUtil.sleep( 10 );
						
						continue;
						
					}
					
					// Each read appends after the bytes already held.
					receiveLength = owner.inputStream.read( receiveBuffer, totalReceiveBytes, receiveBuffer.length - totalReceiveBytes );
				
		    		ATLog.debug( TAG, String.format( Locale.US, "RECV. [%s] - [%d, %d]", HexDump.dump( receiveBuffer, totalReceiveBytes, receiveLength ), receiveLength, totalReceiveBytes ) );
		    		
		    		if ( receiveLength > 0 ) {
		    			
		    			totalReceiveBytes += receiveLength;
		    						    		
		    			/* Analyze Received Data */
		    			while ( isCompleteFrame( receiveBuffer, totalReceiveBytes ) ) {

		    				// Each pass consumes one frame and returns the count left, so several
		    				// frames from one read are handled in order; the loop stops at a
		    				// partial frame or an empty buffer.
		    				totalReceiveBytes = processBuffer( receiveBuffer, totalReceiveBytes );
						
		    				ATLog.debug( TAG, "Analyze, totalReceiveBytes :" + totalReceiveBytes );						
		    			}
		    		}
					
				} catch( Exception e ) {
										
					// Any exception, from the stream, a bad length header or the listener, closes
					// both streams and ends the loop.
					ATLog.exception( TAG, e, "ERROR. Failed to receive data..." );
					
					closeStreams();
					
				}
				
			}
			
			ATLog.info( TAG, "INFO. Stop data receive thread" );
			
		}
		
		/**
		 * Consumes the single frame at the start of buffer, acts on it according to its first
		 * byte, and moves the rest to index 0, returning the remaining length.
		 */
		private int processBuffer( byte[] buffer, int totalDataLength ) {
			
			int sequence1, sequence2;
			int processedLength = 1;
			String barcodeData = "";
			byte[] lenByte = new byte[ 6 ];
			
			/* packet head recognized and total data obtained */
			ByteBuffer receiveByteBuffer 	= ByteBuffer.wrap( buffer, 0, totalDataLength );
			
			byte packetIdentifier = receiveByteBuffer.get();
		
			switch( packetIdentifier ) {
			
				// NAK ends the wait with RECV_NAK; for a parameter request, any stored text is
				// replaced by the NAK byte.
				case TOKEN_NAK: 				
					owner.resetWatch();
					
					owner.commandResponse.setResponseWithData( OpticonCommand.RECV_NAK, java.util.Arrays.copyOfRange( buffer, 0, 1 ) );
					
					processedLength = 1;
					break;
					
				case TOKEN_ACK:
					owner.resetWatch();
					
					sequence1 = 0;
					sequence2 = 1;
					
					// For a parameter request, setResponse3 keeps the text stored by the preceding
					// CR line; otherwise the ACK byte itself becomes responseData.
					if ( owner.commandResponse.request == OpticonCommand.PARAM_REQUEST ) {
						
						owner.commandResponse.setResponse3( OpticonCommand.RECV_ACK );
					}
					else {
						owner.commandResponse.setResponseWithData( OpticonCommand.RECV_ACK, java.util.Arrays.copyOfRange( buffer, sequence1, sequence2 ) );
					}
										
					processedLength = sequence2;
					break;
					
				// Scan frames do not touch the pending command or the timeout watch.
				case TOKEN_STX:
					synchronized( this ) {
						owner.busy = false;
					}
							
					receiveByteBuffer.get( lenByte );
					
					int barcodeLength = Integer.parseInt( new String( lenByte ) );
					byte[] barcodeByte = new byte[barcodeLength];
					receiveByteBuffer.get( barcodeByte );
					
					// The byte after the data selects the barcode type.
					byte recv_byte = receiveByteBuffer.get();
					
					// 1 + (length + 7 + 1) is the length + 9 checked in isCompleteFrame: STX, 6
					// digits, data, type byte and the closing byte; for length 12 that is 21.
					processedLength = 1 + ( barcodeLength + 7 + 1 );
					OpticonBarcodeType type = OpticonBarcodeType.fromValue( recv_byte );
					// If the charset is unsupported, the scan is still reported, with empty data.
					try {
						
						String data = new String( barcodeByte, owner.charsetName ); 
						barcodeData = data;
					} 
					catch ( UnsupportedEncodingException e ) {
						
						e.printStackTrace();
					}
					
					owner.listener.onScanOpticon( type, 'x', barcodeData );
					
					break;
					
				default:
				
					/* search CR character */				
					sequence1 = 0;
					sequence2 = totalDataLength;
					
					for ( int loop = 0; loop < totalDataLength; loop++ ) {
						
						if ( buffer[loop] == TOKEN_CR ) {
							
							sequence2 = loop + 1;
							break;
						}			
					}
					
					// Parameter text is stored with a null response so the sender keeps waiting
					// for the ACK that follows.
					if ( owner.commandResponse.request == OpticonCommand.PARAM_REQUEST ) {
						
						ATLog.debug( TAG, "received param data" );
						
						byte[] data = java.util.Arrays.copyOfRange( buffer, sequence1, sequence2 - 1 );
						ATLog.debug( TAG, String.format( Locale.US, "PARAM. [%s]", HexDump.dump( data, sequence1, sequence2 - 1 ) ) );
						
						owner.commandResponse.setResponseWithData( null, data );
					}
					else {
						// Any other unframed text cancels a pending wait, which makes sendCommand
						// return null.
						ATLog.error( TAG, String.format( Locale.US, "!!!!! Unknown data received [%s] !!!!!", HexDump.dump( buffer, 0, totalDataLength ) ) );
						owner.commandResponse.cancel();
					}
					
					processedLength = sequence2;
					
					break;
			}
			
			/* re-adjust buffer */
			int remainDataLength = totalDataLength - processedLength;
			
			if ( remainDataLength > 0 ) {
		    	
				System.arraycopy( buffer, processedLength, buffer, 0, remainDataLength );			    	
		    }
			
			return remainDataLength;
			
		}
		
	}

	/**
	 * Runs for the life of the process and checks every 500 ms; after storing TIME_OUT it closes
	 * the window, so each send times out at most once.
	 */
	private class Watcher extends Thread {

		ProtocolOpticon owner;
		
		public void run() {
			
			ATLog.debug( TAG, "DEBUG. Start Watching Thread" );

			while ( true ) {
				
				try {
					
					Thread.sleep( 500 );
					
				} catch ( InterruptedException e ) {}

				if( owner.isWatching() ) {
					
					long elapsedTime = owner.getElapsedTime();
					
					ATLog.debug( TAG, "DEBUG. Watching [" + elapsedTime + ", " + owner.timeout + "]" );
					
					// A timeout of 0 never fires: the first check only closes the window, and the
					// sender then waits for ACK, NAK, unrequested data or an interrupt.
					if( elapsedTime > owner.timeout ) {
						
						if( owner.timeout > 0 ) {
							owner.commandResponse.setResponse3( OpticonCommand.TIME_OUT );
						}
						
						owner.resetWatch();
					}
					
				}
				
			}

		}

	}
	
}
