/*
 * Runs a polling loop over a ScannerHandler. putData feeds raw bytes into the scanner, and run
 * calls parse every 2 ms; each complete, non-empty packet goes to the IPacketListener along with
 * the scanner's device address. The mStopped flag is a handshake between cancel and run, which
 * lets cancel wait for the loop to finish.
 */
package com.garrobex.serialdevicemanager.bluetoothspp;

import com.garrobex.scanners.ByteArrayBuffer;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class ParseThread extends Thread {
    public interface IPacketListener {
        void sendDataToClients(ByteArrayBuffer data, String deviceId);
    }

    ScannerHandler mScanner;
    public IPacketListener mPacketListener;
    /**
     * Starts true, so cancel on a thread whose run has not begun returns at once instead of
     * waiting.
     */
    private boolean mStopped = true;

    public ParseThread(ScannerHandler scanner,IPacketListener packetListener) {
        mScanner = scanner;
        mPacketListener = packetListener;
        SdmHandler.gLogger.putt( "create ParseThread\n");
    }

    public void cancel() {
        SdmHandler.gLogger.putt("ParseThread.cancel\n");
        if (!mStopped) {
            mStopped=true;
            // run() clears the flag once its loop has exited
            while (mStopped) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Sets the flag back to true after run has reset it, so a repeated cancel does not
            // wait again.
            mStopped=true;
        }
        SdmHandler.gLogger.putt( "parse thread stopped!\n");
    }

    public void putData(ByteArrayBuffer data) {
        mScanner.attach(data);
    }

    @Override
    public void run() {
        SdmHandler.gLogger.putt( "parse thread run\n");
        mStopped=false;
        while (!mStopped) {
            if (mScanner.parse()) {
                ByteArrayBuffer armDataPkt = mScanner.getDataArray();
                SdmHandler.gLogger.putt( "packet parsed from scanner %s [L=%d]\n",new Object[]{mScanner.getDeviceAddr(),armDataPkt.length()});
                // A parse can succeed yet yield no bytes; such packets are logged but not sent.
                if (armDataPkt.length() > 0)
                    mPacketListener.sendDataToClients(armDataPkt, mScanner.getDeviceAddr());
            }
            try {
                // The short sleep keeps the loop from spinning a core while no data arrives.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mStopped=false;
    }

    public void putData(String UUID, ByteArrayBuffer data) {
        // Null or empty data is dropped without reaching the scanner.
        if (data!=null && data.length()> 0) {
            if (UUID!=null && UUID.length()>0) {
                final ByteArrayBuffer uuidData=new ByteArrayBuffer(0);
                // The UUID text is encoded with the platform default charset and placed in front
                // of the payload. For example, a 36-character UUID and 10 data bytes give a
                // 46-byte buffer.
                byte[] uuidBytes = UUID.getBytes();
                uuidData.append(uuidBytes,0,uuidBytes.length);
                uuidData.append(data.toByteArray(),0,data.length());
                mScanner.attach_with_characteristic(uuidData);
            }
            else mScanner.attach(data);
        }
    }
}
