/*
 * Downloads a DEX audit over a serial link through a single shared instance that runs one protocol
 * session on a background thread. startGetDex starts the thread, which resets the receive state
 * and runs transfer. In transfer, getConnection probes with ENQ to pick a role, the two connect
 * stages exchange identification frames in the order that role needs, and exchangeData collects
 * the CRC-checked data blocks into resultDex. Outgoing bytes pass through sendByte and sendData to
 * the SendToSDMCallback, while incoming bytes come in through onDataReceived into byteBuffer,
 * which the state machines drain with readByteData. Progress, each sent and received chunk, and
 * the final data or error code are reported through DexCallback, and a 25-second timer stops a
 * session that has not ended.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Created once by getInstance; its fields hold the state of the current session, and
 * statCommunication resets only the receive queue, the timestamps and resultDex before each
 * download.
 */
public class DEXDB9AuditDownloadHandler {
    public static final String TAG = "DB9DEXAudit";
    public static final int MSG_SESSION_DEX_STATUS = 101;
    public static final int MSG_SESSION_START_DEX = 102;
    public static final int MSG_SESSION_END_DEX = 103;
    public static final int MSG_TIMEOUT_DEX_SESSION = 104;
    public static final int MSG_DEX_DATA = 105;
    /**
     * Thread running the current session; interruptThreadSleep and stopDEXDownloadTask interrupt
     * it to cut a sleep in sendByte or exchangeData short.
     */
    private Thread dexDownloadThread;
    private Context ctx;
    String addr;
    private TimerTask taskResponseTimeout = null;
    private Timer timerResponseTimeout = null;
    /**
     * Passed to transfer as the id that connectAsMaster uses to choose its frame payload; with
     * value 1 both role branches pick their identification string.
     */
    private int machine = 1;
    private static final byte ENQ = 5;
    private static final byte DLE = 16;
    private static final byte ETB = 23;
    private static final byte ETX = 3;
    private static final byte EOT = 4;
    private static final byte ACK = 6;
    private static final int DEX_SLAVE = 1;
    private static final int DEX_MASTER = 2;
    /**
     * Value 0 is returned by getConnection when no peer answered, but by the connect and exchange
     * stages when they finish normally; transfer and startGetDex read 0 from the stages as
     * success.
     */
    private static final int DEX_FAIL = 0;
    /**
     * Returned by getConnection when isStopped ended the probing; transfer passes it on unchanged,
     * and it has the same value as ERROR_CODE_STOPPED.
     */
    private static final int DEX_STOPPED = 14;
    private static final byte NULL = 0;
    private static final byte SOH = 1;
    private static final byte STX = 2;
    private static final byte EOM = 25;
    private static final byte BEL = 7;
    private static final byte NAK = 21;
    private static final byte SYN = 22;
    private static final byte CAN = 24;
    private static final byte SUB = 26;
    private static final byte ESC = 27;
    private static final byte FS = 28;
    private static final byte GS = 29;
    private static final byte RS = 30;
    private static final byte US = 31;
    private static final byte SP = 32;
    private static final byte DEL = 127;
    private static final byte DC1 = 17;
    private static final byte DC2 = 18;
    private static final byte DC3 = 19;
    private static final byte DC4 = 20;
    private static final byte BS = 8;
    private static final byte HT = 9;
    private static final byte LF = 10;
    private static final byte VT = 11;
    private static final byte FF = 12;
    private static final byte CR = 13;
    private static final byte SO = 14;
    private static final byte SI = 15;
    /**
     * Payload of the identification frame connectAsMaster sends when the role is DEX_MASTER and id
     * is 0 or 1; its 18 bytes give a 24-byte frame.
     */
    private static final byte MASTER_STRING[] = "009264230092R01L01".getBytes();
    /**
     * Payload used instead when connectAsMaster runs with the DEX_SLAVE role and id 0 or 1.
     */
    private static final byte SLAVE_STRING[] = "9264230000RR01L01".getBytes();
    /**
     * Size of each receive buffer in connectAsSlave and exchangeData; a payload reaching this many
     * bytes resets the slave parser and ends exchangeData with error 12.
     */
    private static final int MAX_BUFFER = 512;
    /**
     * Received bytes not yet parsed: onDataReceived appends at the tail and readByteData removes
     * from the head, and the synchronized wrapper lets these run on different threads.
     * statCommunication swaps in an empty list at the start of each session.
     */
    private List<Byte> byteBuffer = Collections.synchronizedList(new LinkedList<Byte>());
    /**
     * Set by onDataReceived and cleared by every sendByte, so after a wait it tells whether
     * anything arrived since the last transmission; the state machines retransmit while it is
     * false.
     */
    boolean isDataReceived = false;
    private int channel = 0;
    private Messenger m_Messenger = null;
    /**
     * Concatenated payloads of all blocks accepted by exchangeData, each with its trailing zero
     * bytes removed by saveBlock; handed to the callback on success.
     */
    private byte[] resultDex = {};
    /**
     * Set by stopDEXDownloadTask and cleared by startGetDex; every receive loop tests it in its
     * loop condition, and onDataReceived drops data while it is set.
     */
    boolean isStopped = false;
    /**
     * The single shared instance; set once by the public getInstance and never cleared.
     */
    private static DEXDB9AuditDownloadHandler gInstance = null;
    /**
     * Result codes of transfer and its stages; getStringRepresentationOfDexError gives text for 3
     * and 10 to 13.
     */
    public static final int ERROR_CODE_WRONG_VM_ROLE = 3;
    public static final int ERROR_CODE_NO_RESPONSE_DURING_CONNECT_AS_SLAVE = 10;
    public static final int ERROR_CODE_NO_RESPONSE_DURING_CONNECT_AS_MASTER = 11;
    public static final int ERROR_CODE_NO_RESPONSE_DURING_EXCHANGE_DEX_DATA = 12;
    public static final int ERROR_CODE_NO_RESPONSE = 13;
    public static final int ERROR_CODE_STOPPED = 14;
    /**
     * With waitingBlockEnd, tracks the bytes that follow an ETX or ETB so interruptThreadSleep can
     * wake the download thread once both CRC bytes have arrived.
     */
    private boolean blockEnd;
    private boolean waitingBlockEnd;
    /**
     * Receives every outgoing frame from sendData; this is the only path by which bytes leave the
     * handler.
     */
    SendToSDMCallback sendReceiveCallback;
    private boolean IsProcSession;
    /**
     * Receives status text, each sent and received chunk, errors and the final DEX data.
     */
    DexCallback callback;

    /**
     * Wait in milliseconds after the EOT that connectAsMaster sends once its frame is
     * acknowledged.
     */
    private final static int CHAR_DELAY = 5;
    private final static int CHAR_DELAY_ZERO = 0;
    /**
     * Number of ENQ probes getConnection sends; at 500 ms each, probing lasts about five seconds
     * before ERROR_CODE_NO_RESPONSE.
     */
    private final static int CONNECT_TIMEOUT = 10;
    /**
     * Time in millisecond
     **/
    public final static int WAIT_TIME_MILLISECONDS_15 = 15;
    public final static int WAIT_TIME_MILLISECONDS_50 = 50;
    public final static int WAIT_TIME_MILLISECONDS_100 = 100;
    public final static int WAIT_TIME_MILLISECONDS_200 = 200;
    public final static int WAIT_TIME_MILLISECONDS_300 = 300;
    public final static int WAIT_TIME_MILLISECONDS_400 = 400;
    public final static int WAIT_TIME_MILLISECONDS_500 = 500;
    public final static int WAIT_TIME_MILLISECONDS_600 = 600;
    public final static int WAIT_TIME_MILLISECONDS_750 = 750;
    public final static int WAIT_TIME_MILLISECONDS_1000 = 1000;

    /**
     * Last transmission, kept for retransmission when no reply arrives: the single-byte sendByte
     * stores its byte here and clears lastSentByteArray, while the array form stores the array and
     * sets this field to -1 to mark that the array is current.
     */
    byte lastSentByte;
    byte[] lastSentByteArray;
    /**
     * Private so that getInstance controls creation; it only stores the arguments, and the session
     * state is set up later by statCommunication.
     */
    private DEXDB9AuditDownloadHandler(String addr, Messenger m_Messenger, DexCallback callback, SendToSDMCallback sendReceiveCallback) {
        SdmHandler.gLogger.putt("DB9DEXAuditDownloadHandler\n");
        this.sendReceiveCallback = sendReceiveCallback;
        this.callback = callback;
        this.addr = addr;
        this.m_Messenger = m_Messenger;
    }

    /**
     * Cancels the TimerTask and its Timer and clears both references, so a second call or a call
     * with no timer does nothing; StartWaitingEndSession calls it first so only one timeout is
     * pending.
     */
    private void StopWaitingEndSession() {
        SdmHandler.gLogger.putt("BluetoothManager.StopWaitingEndSession\n");
        if (taskResponseTimeout != null) {
            taskResponseTimeout.cancel();
            taskResponseTimeout = null;
        }
        if (timerResponseTimeout != null) {
            timerResponseTimeout.cancel();
            timerResponseTimeout = null;
        }
    }

    /**
     * Sends this side's identification frame and waits for its acknowledgement, returning DEX_FAIL
     * (0) once the peer answers DLE then '0' or '1', or
     * ERROR_CODE_NO_RESPONSE_DURING_CONNECT_AS_MASTER otherwise. With the DEX_MASTER role it first
     * runs an ENQ handshake in states 0 and 1 and frames only after DLE '0'; with any other role
     * it starts in state 3 and frames at once. Each processed byte restarts the five-try
     * countdown, so it gives up after five idle passes in a row, or at once if the byte after the
     * frame is not DLE.
     */
    private int connectAsMaster(int id, int machine) {
        SdmHandler.gLogger.putt("connectAsMaster\n");
        String s = "Connect as master";
        notifySessionStatus(s);
        callback.onDexDownloading(addr, DexStatus.DOWNLOADING, s, null);
        int nextstate = 0;
        byte[] buffOut = MASTER_STRING;
        // Starts zero-filled with the length of MASTER_STRING, so an id other than 0 or 1 sends
        // that many zero bytes as the payload.
        byte[] m_buffIn = new byte[buffOut.length];
        if (machine == DEX_MASTER) {
            SdmHandler.gLogger.putt("connectAsMaster DEX_MASTER\n");
            Log.d(TAG, "connectAsMaster DEX_MASTER");
            switch (id) {
                case 0:
                    SdmHandler.gLogger.putt("connectAsMaster DEX_MASTER case 0\n");
                    // Case 0 falls through to default's break, so ids 0 and 1 give the same
                    // payload.
                    m_buffIn = Arrays.copyOf(buffOut, buffOut.length);
                default:
                    break;
                case 1: {
                    SdmHandler.gLogger.putt("connectAsMaster DEX_MASTER case 1\n");
                    m_buffIn = Arrays.copyOf(buffOut, buffOut.length);
                }
            }
            sendByte(channel, ENQ, WAIT_TIME_MILLISECONDS_100);
            nextstate = 0; // start with the ENQ handshake
        } else {
            SdmHandler.gLogger.putt("connectAsMaster SLAVE\n");
            Log.d(TAG, "connectAsMaster SLAVE");
            switch (id) {
                case 0:
                    SdmHandler.gLogger.putt("connectAsMaster SLAVE case 0\n");
                    m_buffIn = Arrays.copyOf(SLAVE_STRING, SLAVE_STRING.length);
                    break;
                case 1: {
                    SdmHandler.gLogger.putt("connectAsMaster SLAVE case 1\n");
                    m_buffIn = Arrays.copyOf(SLAVE_STRING, SLAVE_STRING.length);
                    break;
                }
            }
            // getConnection already received the peer's DLE, so the handshake is skipped and the
            // first pass of the loop sends the frame.
            nextstate = 3;
            Log.d(TAG, "connectAsMaster set state=3");
            SdmHandler.gLogger.putt("connectAsMaster SLAVE set state 3\n");
        }

        byte ch;
        // state lives only in this loop; each pass reads at most one byte, and readByteData's 0
        // for an empty queue counts as no data except in state 3, which needs no input.
        for (int i = 5, state = nextstate; (i > 0) && !isStopped; i--) {
            SdmHandler.gLogger.putt("connectAsMaster while\n");
            Log.d(TAG, "connectAsMaster while");
            ch = readByteData(0);
            // In state 3 the byte just read is discarded, so one queued byte is consumed before
            // the frame goes out.
            if ((state == 3) || (ch != 0)) {
                SdmHandler.gLogger.putt("connectAsMaster while state == 3 || (Ch != 0)\n");
                i = 5;
                switch (state) {
                    default:
                        break;
                    case 0: {
                        SdmHandler.gLogger.putt("connectAsMaster while case 0\n");
                        if (ch == DLE) {// start handling the response
                            SdmHandler.gLogger.putt("connectAsMaster while case 0 DLE\n");
                            state = 1;
                            break;
                        }
                        // Any other nonzero byte, the peer's own ENQ included, is answered by
                        // repeating ENQ.
                        sendByte(channel, ENQ, WAIT_TIME_MILLISECONDS_100);
                        break;

                    }
                    case 1: {
                        SdmHandler.gLogger.putt("connectAsMaster while case 1\n");
                        if (ch == 0x30) { // start normal transmission only when
                            // receive 0x30
                            SdmHandler.gLogger.putt("connectAsMaster while case 1 byte 0x30\n");
                            state = 3;
                            break;
                        }
                        // else start handshake, emit 5
                        sendByte(channel, ENQ, WAIT_TIME_MILLISECONDS_100);
                        state = 0;
                        break;
                    }
                    case 2: {
                        break;
                    }
                    case 3: { // start normal transmission and send
                        SdmHandler.gLogger.putt("connectAsMaster while case 3\n");
                        // frame: DLE SOH, payload, DLE ETX, CRC low and high byte
                        int crc = 0;
                        // For the 18-byte MASTER_STRING the frame is 24 bytes: DLE SOH at 0 and 1,
                        // payload at 2 to 19, DLE ETX at 20 and 21, CRC low and high at 22 and 23.
                        byte[] m_buffOut = new byte[m_buffIn.length + 6];
                        m_buffOut[0] = DLE;
                        m_buffOut[1] = SOH;
                        for (int i1 = 0; i1 < m_buffIn.length; i1++) {
                            // The CRC covers the payload and ETX but not the leading DLE SOH or
                            // the DLE before ETX, matching what connectAsSlave and exchangeData
                            // accumulate on the receiving side.
                            crc = CRC16(crc, m_buffIn[i1]);
                            m_buffOut[i1 + 2] = m_buffIn[i1];
                        }
                        m_buffOut[m_buffIn.length + 2] = DLE;
                        crc = CRC16(crc, ETX);
                        SdmHandler.gLogger.putt("connectAsMaster while case 3 Transmit checksum: %s\n", Integer.toBinaryString(crc));
                        m_buffOut[m_buffIn.length + 3] = ETX;
                        // Low byte first: running the same CRC over payload, ETX and both bytes
                        // then ends at 0, which is the check the receive state machines make.
                        m_buffOut[m_buffIn.length + 4] = (byte) crc;
                        m_buffOut[m_buffIn.length + 5] = (byte) (crc >> 8);
                        sendByte(channel, m_buffOut, WAIT_TIME_MILLISECONDS_1000);
                        state = 4;
                        i = 5;
                        break;
                    }
                    case 4: {
                        if (ch == DLE) {
                            state = 5;
                        } else {
                            // Any byte other than DLE right after the frame ends the stage with an
                            // error instead of retrying.
                            return ERROR_CODE_NO_RESPONSE_DURING_CONNECT_AS_MASTER;
                        }
                        i = 5;
                        break;
                    }
                    case 5: {
                        // Either acknowledgement digit is accepted.
                        if ((ch == 0x30) || (ch == 0x31)) {
                            sendByte(channel, EOT, CHAR_DELAY);
                            return DEX_FAIL;// link established, this return
                            // means the connection is OK
                        }
                        // Any other byte is answered with NAK and the ENQ handshake restarts at
                        // state 0, even in the slave role, which never used state 0 before.
                        sendByte(channel, NAK, WAIT_TIME_MILLISECONDS_200);
                        state = 0;
                    }
                    break;
                }
            }
            // Because sendByte clears isDataReceived, this also repeats a byte or frame just sent
            // in the switch unless a reply came during its wait; when isDataReceived is still true
            // nothing waits here, so idle passes run back to back.
            if (!isDataReceived) {// resend last sent data
                if (this.lastSentByte != -1) {
                    sendByte(channel, this.lastSentByte, WAIT_TIME_MILLISECONDS_300);
                } else {
                    if (this.lastSentByteArray != null) {
                        sendByte(channel, this.lastSentByteArray, WAIT_TIME_MILLISECONDS_300);
                    }
                }
            }

        }

        return ERROR_CODE_NO_RESPONSE_DURING_CONNECT_AS_MASTER;
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their
     * arguments, so the address, Messenger and callbacks stay those of the first caller.
     */
    public static DEXDB9AuditDownloadHandler getInstance(String addr, Messenger m_Messenger, DexCallback callback, SendToSDMCallback sendReceiveCallback) {
        if (getInstance() == null) {
            gInstance = new DEXDB9AuditDownloadHandler(addr, m_Messenger, callback, sendReceiveCallback);
        }
        return gInstance;
    }

    /**
     * Formats each byte as two lowercase hex digits in brackets, so {0x10, 0x30} becomes
     * "[10][30]"; Formatter renders a negative byte such as -1 as ff.
     */
    private String getStringRepresentation(byte[] buff) {
        StringBuffer strbuff = new StringBuffer();
        for (int i = 0; i < buff.length; i++) {
            strbuff.append(String.format("[%02x]", buff[i]));
        }

        return strbuff.toString();
    }

    /**
     * Run from the timeout task on the Timer's thread: it reports ERROR and then stops the
     * session, after which the download thread reports its own failure code as well.
     */
    private void noResponse() {
        callback.onDexDownloading(addr, DexStatus.ERROR, "DEX transfer failed:  no response", null);
        stopDEXDownloadTask();
    }

    /**
     * Only writes to the SdmHandler log; nothing reaches the callback or the Messenger.
     */
    private void notifySessionStatus(String strMessage) {
        SdmHandler.gLogger.putt("DEXDB9AuditDownloadHandler %s\n", strMessage);
    }

    /**
     * The unused tail of the 512-byte buffer is zero and trim removes it, together with any 0x00
     * bytes the payload itself ends with; each call copies the whole result so far.
     */
    private void saveBlock(byte[] receiveBuff) {
        SdmHandler.gLogger.putt("saveBlock\n");
        SdmHandler.gLogger.putHex(receiveBuff);
        byte[] trimmed = trim(receiveBuff);
        resultDex = concat(resultDex, trimmed);
        SdmHandler.gLogger.putHex(resultDex);
    }

    /**
     * Resets per-session state before transfer: the timestamps so sendData logs no stale
     * round-trip time, the queue so bytes from an earlier session are not parsed, and resultDex so
     * blocks do not pile up across downloads.
     */
    private int statCommunication(int id) {
        lastReceiveMilliseconds = 0;
        lastSendMilliseconds = 0;
        byteBuffer = Collections.synchronizedList(new LinkedList<Byte>());
        resultDex = new byte[0];
        return transfer(id);
    }

    /**
     * Cuts trailing zero bytes: {0x41, 0x42, 0, 0} becomes {0x41, 0x42}, and an all-zero or empty
     * array becomes empty.
     */
    static byte[] trim(byte[] bytes) {
        int i = bytes.length - 1;
        while (i >= 0 && bytes[i] == 0) {
            --i;
        }

        return Arrays.copyOf(bytes, i + 1);
    }

    /**
     * Replaces any pending timeout with a new Timer that, after responseTimeout milliseconds,
     * cancels itself and calls noResponse; the value is unboxed for Timer.schedule, so it must not
     * be null.
     */
    public void StartWaitingEndSession(Long responseTimeout) {
        SdmHandler.gLogger.putt("Scanner.startResponseTimer\n");
        StopWaitingEndSession();
        taskResponseTimeout = new TimerTask() {
            @Override
            public void run() {
                DEXDB9AuditDownloadHandler.this.StopWaitingEndSession();
                DEXDB9AuditDownloadHandler.this.noResponse();
            }
        };
        timerResponseTimeout = new Timer();
        timerResponseTimeout.schedule(taskResponseTimeout, responseTimeout);
    }

    /**
     * Returns a new array holding a followed by b; neither input is changed, and either may be
     * empty but not null.
     */
    public byte[] concat(byte[] a, byte[] b) {
        int aLen = a.length;
        int bLen = b.length;
        byte[] c = new byte[aLen + bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    /**
     * Acts as the receiving side of the identification exchange: it answers ENQ with DLE '0',
     * parses a frame DLE SOH payload DLE ETX CRC-low CRC-high, answers DLE '1' when the CRC
     * residue is 0 and NAK otherwise, and returns DEX_FAIL (0) when the peer sends EOT in state 0.
     * It gives up with ERROR_CODE_NO_RESPONSE_DURING_CONNECT_AS_SLAVE after five passes in a row
     * without queued data or when isStopped is set. The payload is checked but not kept.
     */
    int connectAsSlave() {
        SdmHandler.gLogger.putt("connectAsSlave\n");
        String s = "Connect as slave";
        notifySessionStatus(s);
        callback.onDexDownloading(addr, DexStatus.DOWNLOADING, s, null);
        byte[] buff = new byte[MAX_BUFFER];
        int state = 0;
        int pos = 0;
        int crc = 0;
        try {
            // Gives the peer time to start sending before the first poll; an interrupt here only
            // ends the wait early.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            SdmHandler.gLogger.putt("connectAsSlave InterruptedException\n");
            e.printStackTrace();
        }
        for (int i = 5; (i > 0) && !isStopped; i--) {
            SdmHandler.gLogger.putt("connectAsSlave retry\n");
            boolean hasData = byteBuffer.size() > 0;
            byte mem = hasData ? readByteData(0) : 0;
            if (hasData) {
                SdmHandler.gLogger.putt("connectAsSlave retry Ch != 0\n");
                i = 5;
                switch (state) {
                    default:
                        break;
                    case 0: {
                        SdmHandler.gLogger.putt("connectAsSlave retry case 0\n");
                        if (mem == ENQ) {// ENQ,emit 0x10,0x30
                            SdmHandler.gLogger.putt("connectAsSlave retry case 0 ENQ\n");
                            sendByte(channel, DLE, WAIT_TIME_MILLISECONDS_15);
                            sendByte(channel, (byte) 0x30, WAIT_TIME_MILLISECONDS_600);
                        } else if (mem == EOT) {
                            SdmHandler.gLogger.putt("connectAsSlave retry case 0 EOT\n");
                            return DEX_FAIL;// link established
                        } else if (mem == DLE) {// DLE starts a frame
                            SdmHandler.gLogger.putt("connectAsSlave retry case 0 DLE\n");
                            state = 1;
                        }
                        break;
                    }
                    case 1: {
                        SdmHandler.gLogger.putt("connectAsSlave retry case 1\n");
                        if (mem == SOH) {// receive SOH, start receive
                            SdmHandler.gLogger.putt("connectAsSlave retry case 1 SOH\n");
                            pos = 0;
                            crc = 0;
                            state = 2;
                            break;
                        }
                        // other string, return to initial state
                        state = 0;
                        break;
                    }
                    case 2: { // receive data from master part
                        SdmHandler.gLogger.putt("connectAsSlave retry case 2\n");
                        if (mem == DLE) {// receive DLE, may receive 0x03 now
                            SdmHandler.gLogger.putt("connectAsSlave retry case 1 DEL\n");
                            state = 3;
                            break;
                        }
                        // No DLE unstuffing is done: any DLE inside the payload ends it and moves
                        // to state 3.
                        buff[pos++] = (byte) mem;
                        crc = CRC16(crc, (short) (mem & 255));
                        // On overflow the frame is dropped; pos stays at MAX_BUFFER but the next
                        // DLE SOH resets it before any write.
                        if (pos >= MAX_BUFFER) {
                            SdmHandler.gLogger.putt("connectAsSlave retry case 1 pos>=MAX_BUFFER\n");
                            state = 0;
                        }
                        break;
                    }
                    case 3: {
                        SdmHandler.gLogger.putt("connectAsSlave retry case 3\n");
                        if (mem == ETX) {// ETX ends the frame, two CRC bytes follow
                            SdmHandler.gLogger.putt("connectAsSlave retry case 3 ETX\n");
                            crc = CRC16(crc, (short) (mem & 255));
                            state = 4;
                            break;
                        }
                        state = 0;
                        break;
                    }
                    case 4: {
                        SdmHandler.gLogger.putt("connectAsSlave retry case 4\n");
                        // First CRC byte, low byte by the sender's order, only feeds the CRC.
                        crc = CRC16(crc, (short) (mem & 255));
                        state = 5;
                        break;
                    }
                    case 5: {
                        SdmHandler.gLogger.putt("connectAsSlave retry case 5\n");
                        crc = CRC16(crc, (short) (mem & 255));
                        // Running the CRC over payload, ETX and both received CRC bytes leaves 0
                        // when the sender's CRC matches, so no separate comparison is needed.
                        if (crc == 0) {
                            SdmHandler.gLogger.putt("connectAsSlave retry case 5 CRC==0\n");
                            sendByte(channel, DLE, WAIT_TIME_MILLISECONDS_15);
                            sendByte(channel, (byte) 0x31, WAIT_TIME_MILLISECONDS_300);
                        } else {
                            SdmHandler.gLogger.putt("connectAsSlave retry case 5 else\n");
                            sendByte(channel, NAK, WAIT_TIME_MILLISECONDS_300);
                        }
                        state = 0;
                        break;
                    }
                }
            }
            // Same retransmission rule as in connectAsMaster, with a 300 ms wait.
            if (!isDataReceived) {// resend last sent data
                if (this.lastSentByte != -1) {
                    sendByte(channel, this.lastSentByte, WAIT_TIME_MILLISECONDS_300);
                } else {
                    if (this.lastSentByteArray != null) {
                        sendByte(channel, this.lastSentByteArray, WAIT_TIME_MILLISECONDS_300);
                    }
                }
            }
        }
        SdmHandler.gLogger.putt("connectAsSlave return 10\n");
        return ERROR_CODE_NO_RESPONSE_DURING_CONNECT_AS_SLAVE;
    }

    /**
     * Receives the DEX data blocks, returning DEX_FAIL (0) when the transfer ends and
     * ERROR_CODE_NO_RESPONSE_DURING_EXCHANGE_DEX_DATA on overflow, five idle passes in a row, or a
     * stop. A block is DLE STX payload, then DLE ETB or DLE ETX and two CRC bytes; ETB means more
     * blocks follow and leads back to state 0, ETX marks the last one and leads to state 8, where
     * EOT or a DLE '0'/'1' ends the download. Good blocks go to resultDex through saveBlock, bad
     * ones get NAK.
     */
    int exchangeData() {
        SdmHandler.gLogger.putt("exchangeData\n");
        byte[] buff = new byte[MAX_BUFFER];
        int pos = 0;
        int crc = 0;
        // Numbers accepted blocks starting at 1; its parity picks the acknowledgement digit.
        int block = 1;
        int nextstate = 0;
        try {

            // Long first wait for the peer to start; interruptThreadSleep or stopDEXDownloadTask
            // can end it early, and only a stop makes the method return here.
            Thread.sleep((long) 2000);
        } catch (InterruptedException e) {
            SdmHandler.gLogger.putt("exchangeData InterruptedException\n");
            e.printStackTrace();
            if (isStopped) return ERROR_CODE_NO_RESPONSE_DURING_EXCHANGE_DEX_DATA;
        }
        // Same countdown as the connect stages: any handled byte restarts it at 5, an idle pass
        // lowers it.
        for (int i = 5, state = nextstate; (i > 0) && !isStopped; i--) {
            SdmHandler.gLogger.putt("exchangeData, retry=%d\n", i);
            boolean hasData = byteBuffer.size() > 0;
            byte mem = hasData ? readByteData(0) : 0;
            // Only an empty buffer counts as an idle poll, so a real data or CRC byte of 0 is
            // handled like any other byte.
            if (hasData) {
                i = 5;
                switch (state) {
                    default:
                        break;
                    case 0: {
                        SdmHandler.gLogger.putt("exchangeData case 0\n");
                        if (mem == ENQ) {// receive 0x05, emit 0x10, 0x30
                            SdmHandler.gLogger.putt("exchangeData case 0 ENQ\n");
                            sendByte(channel, DLE, WAIT_TIME_MILLISECONDS_15);
                            sendByte(channel, (byte) 0x30, WAIT_TIME_MILLISECONDS_1000);
                        } else if (mem == DLE) {// DLE starts a block
                            SdmHandler.gLogger.putt("exchangeData case 0 DLE\n");
                            state = 1;
                        }
                        break;
                    }
                    case 1: {
                        SdmHandler.gLogger.putt("exchangeData case 1\n");
                        if (mem == STX) {// receive STX
                            SdmHandler.gLogger.putt("exchangeData case 1 STX\n");
                            pos = 0;
                            crc = 0;
                            state = 2;
                            break;
                        }
                        // any other byte is handled like block data
                    }
                    case 2: {
                        SdmHandler.gLogger.putt("exchangeData case 2\n");
                        if (mem == DLE) {// receive DLE, may receive ETB ETX
                            SdmHandler.gLogger.putt("exchangeData case 1 DLE\n");
                            state = 3;
                            break;
                        }
                        // Bytes are stored raw and fed to the CRC as values 0 to 255; as in
                        // connectAsSlave, a DLE ends the payload.
                        buff[pos++] = (byte) mem;
                        crc = CRC16(crc, (short) (mem & 255));
                        if (pos >= MAX_BUFFER) {
                            SdmHandler.gLogger.putt("exchangeData case 1 DLE return 12\n");
                            return ERROR_CODE_NO_RESPONSE_DURING_EXCHANGE_DEX_DATA;// buffer full
                        }
                        break;
                    }
                    case 3: {
                        SdmHandler.gLogger.putt("exchangeData case 3\n");
                        if (mem == ETB) {// receive ETB, more blocks follow
                            SdmHandler.gLogger.putt("exchangeData case 3 ETB\n");
                            crc = CRC16(crc, (short) (mem & 255));
                            state = 4; // ETB, two CRC bytes follow
                        } else if (mem == ETX) {// receive ETX, last block
                            SdmHandler.gLogger.putt("exchangeData case 3 ETX\n");
                            crc = CRC16(crc, (short) (mem & 255));
                            state = 6; // ETX no more block in this connection
                            i = 5;
                        } else {
                            // A DLE followed by anything but ETB or ETX gets NAK and parsing
                            // restarts at state 0, dropping the partial block.
                            sendByte(channel, NAK, WAIT_TIME_MILLISECONDS_200);
                            state = 0;
                        }
                        break;
                    }
                    case 4: {
                        SdmHandler.gLogger.putt("exchangeData case 4\n");
                        crc = CRC16(crc, (short) (mem & 255));
                        state = 5;
                        i = 5;
                        break;
                    }
                    case 5: { // check whether data received is error or not
                        SdmHandler.gLogger.putt("exchangeData case 5\n");
                        crc = CRC16(crc, (short) (mem & 255));
                        if (crc == 0) {
                            SdmHandler.gLogger.putt("exchangeData case 5 CRC==0\n");
                            sendByte(channel, DLE, WAIT_TIME_MILLISECONDS_15);
                            // After the first good block block is 1, so 0x31 goes out and block
                            // becomes 2; the next good block gets 0x30, then 0x31 again.
                            sendByte(channel, (byte) (block % 2 == 1 ? 0x31 : 0x30), WAIT_TIME_MILLISECONDS_1000);
                            block++;
                            saveBlock(buff);
                            // A fresh zeroed buffer keeps this block's bytes out of the next
                            // block's trimmed result.
                            buff = new byte[MAX_BUFFER];
                            state = 0;
                        } else {
                            sendByte(channel, NAK, WAIT_TIME_MILLISECONDS_200);
                            state = 0;
                        }
                        break;
                    }
                    case 6: {
                        SdmHandler.gLogger.putt("exchangeData case 6\n");
                        crc = CRC16(crc, (short) (mem & 255));
                        state = 7;
                        // final block, one more CRC byte follows
                        break;
                    }
                    case 7: {
                        SdmHandler.gLogger.putt("exchangeData case 7\n");
                        crc = CRC16(crc, (short) (mem & 255));
                        if (crc == 0) {
                            SdmHandler.gLogger.putt("exchangeData case 7 CRC 0\n");
                            sendByte(channel, DLE, WAIT_TIME_MILLISECONDS_15);
                            sendByte(channel, (byte) (block % 2 == 1 ? 0x31 : 0x30), WAIT_TIME_MILLISECONDS_1000);
                            block++;
                            saveBlock(buff);
                            buff = new byte[MAX_BUFFER];
                            // After the last block only the end of transmission is expected.
                            state = 8;
                        } else {
                            sendByte(channel, NAK, WAIT_TIME_MILLISECONDS_1000);
                            state = 0;
                        }
                        break;
                    }
                    case 8: {
                        SdmHandler.gLogger.putt("exchangeData case 8\n");
                        if (mem == EOT) {
                            SdmHandler.gLogger.putt("exchangeData case 8 EOT\n");
                            return DEX_FAIL;
                        } else if (mem == DLE) {
                            // A DLE is skipped so the '0' or '1' after it is seen in state 8 on
                            // the next pass.
                            break;
                        } else if ((mem == 0x31) || (mem == 0x30)) { // no EOT
                            // received, treated as success
                            SdmHandler.gLogger.putt("exchangeData case 8 0x10 0x30 (0x31) decide to return success in this case\n");
                            return DEX_FAIL;
                        } else {
                            // Anything else gets NAK and parsing starts over at state 0.
                            sendByte(channel, NAK, WAIT_TIME_MILLISECONDS_1000);
                            state = 0;
                        }
                        break;
                    }
                }
            }
            // Retransmits with a 500 ms wait, which also sets the pace of the idle countdown here.
            if (!isDataReceived) {// resend last sent data
                if (this.lastSentByte != -1) {
                    sendByte(channel, this.lastSentByte, WAIT_TIME_MILLISECONDS_500);
                } else {
                    if (this.lastSentByteArray != null) {
                        sendByte(channel, this.lastSentByteArray, WAIT_TIME_MILLISECONDS_500);
                    }
                }
            }
        }
        return ERROR_CODE_NO_RESPONSE_DURING_EXCHANGE_DEX_DATA;

    }

    /**
     * Picks the role by probing: it sends ENQ, waits 500 ms and reads one byte, up to timeout
     * times. An ENQ answer returns DEX_MASTER and a DLE returns DEX_SLAVE; a 0, an empty queue or
     * any other byte leads to the next probe, and other bytes are consumed. When the tries run out
     * it returns DEX_STOPPED if isStopped was set, else DEX_FAIL, which here means no answer.
     * Bytes after the deciding one stay queued for the next stage.
     */
    int getConnection(int timeout) {
        SdmHandler.gLogger.putt("getConnection\n");
        int i = 0;
        do {
            sendByte(channel, ENQ, WAIT_TIME_MILLISECONDS_500);
            byte mem = readByteData(0);
            if (mem != 0) {
                SdmHandler.gLogger.putt("getConnection Ch != 0\n");

                if (mem == ENQ) {// AUTO as master
                    SdmHandler.gLogger.putt("getConnection  ENQ\n");
                    Log.d(TAG, "Connecting as master...");
                    String s = "Connecting as master...";
                    notifySessionStatus(s);
                    callback.onDexDownloading(addr, DexStatus.DOWNLOADING, s, null);
                    SdmHandler.gLogger.putt(": " + s + "\n");
                    return DEX_MASTER;

                } else if (mem == DLE) {// other side answered as master,
                    // therefore act as slave
                    SdmHandler.gLogger.putt("getConnection  DLE\n");
                    Log.d(TAG, "Connecting as slave...\n");
                    String s = "Connecting as slave...";
                    notifySessionStatus(s);
                    callback.onDexDownloading(addr, DexStatus.DOWNLOADING, s, null);
                    SdmHandler.gLogger.putt(": " + s + "\n");
                    return DEX_SLAVE;
                }
            }
        } while ((++i < timeout) && !isStopped);
        Log.d(TAG, "DEX Connection failed...");
        SdmHandler.gLogger.putt("getConnection failed\n");
        if (isStopped) return DEX_STOPPED;
        return DEX_FAIL;
    }

    /**
     * Called for each received byte to wake the download thread at the end of a frame. For DLE ETX
     * c1 c2, ETX sets waitingBlockEnd, c1 turns it into blockEnd, and c2 interrupts the thread and
     * clears both flags, so a sleep in sendByte ends once the frame and both CRC bytes are queued.
     * An ETX or ETB seen while a flag is set counts as an ordinary byte.
     */
    void interruptThreadSleep(byte value) {
        if (value == ETX || value == ETB) {
            if (!waitingBlockEnd && !blockEnd) {
                SdmHandler.gLogger.putt("###interruptThreadSleep waitingBlockEnd\n");
                waitingBlockEnd = true;
                return;
            }
        }
        if (waitingBlockEnd) {
            waitingBlockEnd = false;
            blockEnd = true;
        } else if (blockEnd) {
            SdmHandler.gLogger.putt("###interruptThreadSleep interrupt\n");
            // If the thread is not sleeping when this arrives, its next Thread.sleep throws at
            // once; a sleep that throws clears the interrupt status again.
            if (dexDownloadThread != null) dexDownloadThread.interrupt();
            blockEnd = false;
            waitingBlockEnd = false;
        }
    }

    /**
     * Cancels the timeout started by notifyCommandSessionStart.
     */
    public void notifyCommandSessionEnd(int errorScans) {
        StopWaitingEndSession();
    }

    public void notifyCommandSessionStart(String strMessage) {
        // If StopWaitingEndSession is not called within 25 000 ms, noResponse reports an error and
        // stops the download.
        StartWaitingEndSession(25000L);
    }

    /**
     * Entry point for bytes from the device. Null or empty input, and input after a stop, are
     * ignored; otherwise it marks data as received, stamps the receive time for the round-trip
     * log, reports the chunk, and queues the bytes one by one, passing each to
     * interruptThreadSleep.
     */
    void onDataReceived(byte[] data) {
        if (data != null && data.length > 0 && !isStopped) {
            isDataReceived = true;
            lastReceiveMilliseconds = (new Date().getTime());
            SdmHandler.gLogger.putt("lastReceiveMilliseconds %s\n", String.valueOf(lastReceiveMilliseconds));
            notifySessionStatus(getStringRepresentation(data));
            callback.onDexDownloading(addr, DexStatus.RECEIVED_DATA_RESPONSE, getStringRepresentation(data), null);
            for (int i = 0; i < data.length; i++) {
                String value = String.format("%02x", data[i]);
                SdmHandler.gLogger.putt("onDataReceived %s \n", value);
                byteBuffer.add(data[i]);
                interruptThreadSleep(data[i]);
            }
        }
    }

    /**
     * Returns 0 when the buffer is empty, so callers cannot tell a received 0x00 from no data at
     * all. exchangeData and connectAsSlave check the buffer first; the other state machines treat 0
     * as an idle poll.
     */
    byte readByteData(int i) {
        byte readByte = 0;
        if (byteBuffer.size() > i) {
            readByte = byteBuffer.get(i);
            byteBuffer.remove(i);
            SdmHandler.gLogger.putt("readByteData byte = %s\n", Byte.toString(readByte));
        } else {
            SdmHandler.gLogger.putt("readByteData return 0\n");
        }

        return readByte;
    }

    /**
     * Times in ms since the epoch, with 0 meaning not set; sendData logs receive minus send as the
     * response time.
     */
    long lastReceiveMilliseconds;
    long lastSendMilliseconds;

    /**
     * Clearing isDataReceived before sending lets the caller tell afterwards whether any byte came
     * in during the wait. The sleep gives the reply time to arrive; an interrupt from
     * interruptThreadSleep or stopDEXDownloadTask ends it early and is only logged.
     */
    void sendByte(int channel, byte data, int waitTime) {
        isDataReceived = false;
        sendData(channel, new byte[]{data});
        this.lastSentByteArray = null;
        this.lastSentByte = data;
        if (waitTime > 0) {
            try {
                SdmHandler.gLogger.putt("!!!!! sendByte and  sleep %d  ms !!!!!\n", waitTime);
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                SdmHandler.gLogger.putt("sendByte InterruptedException\n");
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts the data to the Messenger as a MSG_DEX_DATA message with the bytes under the key
     * "dex_data"; a RemoteException is only printed.
     */
    public void sendDEXDataToMainActivity(byte[] data) {
        Message response = Message.obtain(null, MSG_DEX_DATA);
        try {
            Bundle dataBundle = new Bundle();
            dataBundle.putByteArray("dex_data", data);
            response.setData(dataBundle);
            m_Messenger.send(response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * If a reply arrived since the previous send, it first logs receive minus send time, so 1000
     * and 1120 ms give 120, and clears the receive stamp so the same pair is not logged twice. It
     * then stamps the new send time, reports the bytes as SENT_DATA_CMD and hands them to
     * sendReceiveCallback.
     */
    public void sendData(int channel, byte[] data) {
        long zeroValue = 0;
        if ((lastReceiveMilliseconds != zeroValue) && (lastSendMilliseconds != zeroValue)) {
            notifySessionStatus(String.valueOf((lastReceiveMilliseconds - lastSendMilliseconds)));
            lastReceiveMilliseconds = 0;
        }

        lastSendMilliseconds = (new Date().getTime());

        SdmHandler.gLogger.putt("lastSendMilliseconds %s\n", String.valueOf(lastSendMilliseconds));
        Log.d(TAG, "sendData" + Arrays.toString(data));

        SdmHandler.gLogger.putt("send next command:\n");
        SdmHandler.gLogger.putHex(data);


        notifySessionStatus(getStringRepresentation(data));
        callback.onDexDownloading(addr, DexStatus.SENT_DATA_CMD, getStringRepresentation(data), null);

        sendReceiveCallback.onSendCmd(addr,data);

    }

    /**
     * Starts a session thread with isStopped cleared. The thread starts the 25-second timeout,
     * runs statCommunication with machine, and reports DOWNLOADED with resultDex on result 0 or
     * ERROR with the numeric code otherwise, then cancels the timeout.
     */
    void startGetDex() {
        isStopped = false;
        dexDownloadThread = new Thread(() -> {

            notifyCommandSessionStart("DEX downloading... ");
            callback.onDexDownloading(addr, DexStatus.DOWNLOAD_STARTED, "Download started", null);
            int res = statCommunication(machine);

            if (res == 0) {
                SdmHandler.gLogger.putt("startGetDex\n");
                String message = "DEX transfer success";
                notifySessionStatus(message);
                // The DEX bytes become a String only for the log, using the platform default
                // charset.
                String dex = new String(this.resultDex);
                notifySessionStatus(dex);
                callback.onDexDownloading(addr, DexStatus.DOWNLOADED, message , resultDex);
            } else {
                notifySessionStatus("DEX transfer failed with code: " + res);
                callback.onDexDownloading(addr, DexStatus.ERROR, "DEX transfer failed with code: " + res, null);
            }
            StopWaitingEndSession();
        });
        dexDownloadThread.start();
    }

    /**
     * Reports STOPPED, sets isStopped so the loops exit and onDataReceived drops input, interrupts
     * any sleep and cancels the timeout; the loops then return their own error code, which
     * startGetDex reports as a failure. It does nothing when no thread was started or the thread's
     * interrupt status is set at that moment.
     */
    public void stopDEXDownloadTask() {
        SdmHandler.gLogger.putt("stopDEXDownloadTask\n");
        if (dexDownloadThread != null && !dexDownloadThread.isInterrupted()) {
            SdmHandler.gLogger.putt("stopDEXDownloadTask_1\n");
            callback.onDexDownloading(addr, DexStatus.STOPPED, "Stop DEX download task", null);
            notifySessionStatus("Stop DEX download task");
            isStopped = true;
            dexDownloadThread.interrupt();
            StopWaitingEndSession();
        }
    }

    /**
     * Runs the stages in order and returns 0 on success or the first nonzero stage code. After
     * DEX_SLAVE (peer answered DLE) this side sends its frame first and then receives the peer's;
     * after DEX_MASTER (peer answered ENQ) it receives first. exchangeData then fetches the data.
     * DEX_FAIL from getConnection becomes ERROR_CODE_NO_RESPONSE, and any other unexpected value
     * ERROR_CODE_WRONG_VM_ROLE.
     */
    int transfer(int id) {
        SdmHandler.gLogger.putt("transfer\n");
        int res = getConnection(CONNECT_TIMEOUT);
        switch (res) {
            case DEX_SLAVE:
                SdmHandler.gLogger.putt("transfer DEX_SLAVE\n");
                // Passing DEX_SLAVE makes connectAsMaster skip the ENQ handshake and send the
                // slave payload at once.
                res = connectAsMaster(id, DEX_SLAVE);
                // The stages return 0 when they finish normally, so only a positive code ends the
                // sequence.
                if (res > DEX_FAIL) {
                    return res;
                }
                res = connectAsSlave();
                if (res > DEX_FAIL) {
                    return res;
                }
                break;
            case DEX_MASTER:
                SdmHandler.gLogger.putt("transfer DEX_MASTER\n");
                res = connectAsSlave();
                if (res > DEX_FAIL) {
                    return res;
                }
                res = connectAsMaster(id, DEX_MASTER);
                if (res > DEX_FAIL) {
                    return res;
                }
                break;
            case DEX_FAIL:
                SdmHandler.gLogger.putt("transfer DEX_FAIL\n");
                return ERROR_CODE_NO_RESPONSE;
            case DEX_STOPPED:
                SdmHandler.gLogger.putt("transfer DEX_STOPPED\n");
                return DEX_STOPPED;
            default:
                SdmHandler.gLogger.putt("transfer default\n");
                return ERROR_CODE_WRONG_VM_ROLE;
        }
        res = exchangeData();
        if (res > DEX_FAIL) {
            return res;
        }
        return DEX_FAIL;
    }

    /**
     * Private accessor for the shared instance, used by the public getInstance.
     */
    private static DEXDB9AuditDownloadHandler getInstance() {
        return gInstance;
    }

    /**
     * Same as the single-byte form, but keeps the array by reference for retransmission and sets
     * lastSentByte to -1 so the retransmit code picks the array.
     */
    void sendByte(int channel, byte[] data, int waitTime) {
        isDataReceived = false;
        sendData(channel, data);
        this.lastSentByteArray = data;
        this.lastSentByte = -1;
        if (waitTime > 0) {
            try {
                SdmHandler.gLogger.putt("!!!!! sendByte array and  sleep %d  ms !!!!!\n", waitTime);
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                SdmHandler.gLogger.putt("sendByte InterruptedException\n");
                e.printStackTrace();
            }
        }
    }

    /* reflected CRC-16 step, polynomial 0xA001, low bit of data first */
    private int CRC16(int crc, short data) {
        // Processes the 8 low bits of data, least significant first; every caller starts from 0
        // and applies no final XOR, and crc stays within 16 bits.
        int R2 = 0;
        int R3 = 0;
        for (int j = 0; j < 8; j++) { // for every bit in data
            int shifted = crc >> 1;

            /* R2 is the feedback bit */
            R2 = (((data >> j) & 0x01) ^ (crc & 0x01)) & 0x01;

            /* bit 14 XOR feedback, goes to bit 13 */
            R3 = (((crc >> 14) & 0x01) ^ R2) & 0x01;

            // Bits 1 to 12 and 14 come straight from the shift, while bits 0, 13 and 15 take the
            // feedback, which amounts to XOR-ing 0xA001 into the shifted value when R2 is 1.
            crc = ((R3 << 13) & 0xffff)
                    | ((((shifted & 0x01) ^ R2) & 0x01) & 0xffff | shifted & 0x5ffe)
                    | ((R2 << 15) & 0xffff);
        } // for every bit in data

        return (crc);
    }

    /**
     * Text for the error codes transfer can return; 0, 14 and any other code give "Unknown error".
     */
    static String getStringRepresentationOfDexError(int error) {
        switch (error) {
            case 3: {
                return "Wrong VM role";
            }
            case 10: {
                return "No or wrong response during connect as slave stage";
            }
            case 11: {
                return "No or wrong response during connect as master stage";
            }
            case 12: {
                return "No or wrong response during DEX exchange stage";
            }
            case 13: {
                return "No response from DEX";
            }
        }
        return "Unknown error";
    }

    /**
     * Called from the download thread, from the Timer thread on timeout, and from whatever thread
     * calls onDataReceived or stopDEXDownloadTask.
     */
    public interface DexCallback {
        void onDexDownloading(String address, DexStatus status, String message, byte[] data);
    }

    /**
     * Puts the bytes on the link for the device at address; the handler learns of replies only
     * through onDataReceived.
     */
    public interface SendToSDMCallback {
        void onSendCmd(String address, byte[] data);
    }
}
