/*
 * Robolectric tests of a DEX audit download over a shadow Bluetooth RFCOMM socket. A DexPeer
 * thread plays the machine's side on the socket's streams while SdmHandler connects. The helper
 * pumps the main looper until a DOWNLOADED or ERROR status arrives. It then disconnects and waits
 * for connection state 0, so the shared singleton is free again. Each test checks that the
 * downloaded bytes equal the audit the peer sent.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import com.garrobex.mobilegrid.HostRunner;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import com.garrobex.bluetoothlib.BluetoothThread;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** A DB9 adapter connected: its vending machine's DEX audit is downloaded and given to onDexDataResult. */
@RunWith(HostRunner.class)
public class DexAuditTest {
    @Test
    public void dexAuditDownloadsFromTheMachineBehindADb9Adapter() throws Exception {
        List<DexStatus> statuses = new ArrayList<>();
        // The peer sends this text as a single STX data block, so the download must return it byte
        // for byte.
        byte[] audit = "DXS*5551234567*VA*V0/6*1\r\nST*001*0001\r\nID1*123456\r\nSE*3*0001\r\nDXE*1*1\r\n".getBytes();
        List<byte[]> audits = download(audit, statuses);
        assertEquals(1, audits.size());
        assertArrayEquals(audit, audits.get(0));
        // The statuses arrive in order, so the first one reported must be DOWNLOAD_STARTED.
        assertEquals(DexStatus.DOWNLOAD_STARTED, statuses.get(0));
    }

    @Test
    public void dexAuditBlockWhoseCrcHasAZeroByteIsDownloaded() throws Exception {
        // the block's CRC is 0x0097: its high byte is 0
        byte[] audit = "DXS*5551234567*VA*V0/6*1\r\nST*001*0001\r\nID1*124074\r\nSE*3*0001\r\nDXE*1*1\r\n".getBytes();
        // The statuses are not checked here, so a throwaway list collects them.
        List<byte[]> audits = download(audit, new ArrayList<>());
        assertEquals(1, audits.size());
        assertArrayEquals(audit, audits.get(0));
    }

    /** Connects the DB9 adapter, whose machine sends the audit, and returns the audits downloaded. */
    private static List<byte[]> download(byte[] audit, List<DexStatus> statuses) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and an enabled adapter must both be in place before sdm.connect can open
        // the link.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        List<byte[]> audits = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        SdmHandler sdm = SdmSingleton.getInstance();
        // These callbacks fill the lists that the two polling loops below test.
        sdm.init(app, new iSdmCallbacks() {
            public void onReceiveData(String a, int f, int t, int c, int l, Object d) { }
            public void onConnectionStatus(String a, int s) { states.add(s); }
            public void onDexDataResult(String address, DexStatus status, String message, byte[] data) {
                statuses.add(status);
                if (status == DexStatus.DOWNLOADED) audits.add(data);
            }
        }, "");
        BluetoothDevice db9 = ShadowBluetoothDevice.newInstance("00:11:22:33:44:D9");
        // Socket streams are crossed. The shadow's output sink holds what the app writes, so it is
        // the peer's input. The input feeder is what the app reads, so it is the peer's output.
        BluetoothSocket socket = db9.createRfcommSocketToServiceRecord(BluetoothThread.SPP_UUID);
        DexPeer peer = new DexPeer(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), audit);
        peer.start();

        // The assertion expects connect to return 0.
        assertEquals(0, sdm.connect("00:11:22:33:44:D9", "DB9 Audit", 0));
        // At most 2000 rounds of idling the main looper, which runs its posted callbacks, plus a
        // 10 ms sleep: about 20 s. The loop stops early on DOWNLOADED or ERROR. If it times out,
        // audits stays empty and the size assertion fails.
        for (int i = 0; i < 2000 && !statuses.contains(DexStatus.DOWNLOADED) && !statuses.contains(DexStatus.ERROR); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        sdm.disconnect("00:11:22:33:44:D9");
        // the link's end (state 0) frees the adapter on the main thread for the next test's connect
        for (int i = 0; i < 200 && !states.contains(0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // After EOT the peer sleeps without end. The interrupt breaks that sleep, and its run
        // method swallows the exception and returns.
        peer.interrupt();
        return audits;
    }
}
