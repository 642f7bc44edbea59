/*
 * Manages one Bluetooth LE GATT connection to a single device: connecting and disconnecting,
 * service discovery, characteristic reads and writes, and notification setup. Every outcome goes
 * to an iBLEConnection listener as a string action plus a numeric connection state. Operations are
 * issued on a BluetoothGatt handle and finish in the inner BLEBluetoothGattCallback, which updates
 * connectionState, clears bits in the pendingOps mask and forwards data. One Handler runnable
 * serves three timeouts (connect, disconnect, service discovery), chosen by timerMode, while a
 * java.util.Timer watches outstanding read, write and descriptor operations. findCharacteristic
 * only finds entries recorded by an earlier collectServiceCharacteristics call.
 */
package com.garrobex.blelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import static com.garrobex.blelib.BLEService.gLogger;

public class BLEConnection {
    private final static String TAG = "BLEService";


    /// ************************************************************************************************
    public interface iBLEConnection {
        /**
         * Receives every event as an action string. name carries the device name, a characteristic
         * or descriptor UUID, or an error text depending on the action, and retVal carries
         * characteristic bytes or null.
         */
        void OnBLEData(String addr, String action, String name, int status, byte[] retVal);
        /**
         * status is a connectionState value, 0 to 5 as listed on that field.
         */
        void OnBleConnectionStatus(String addr, String name, int status);
        /**
         * Called on the main looper when the operation timer fires while bits are still set in
         * pendingOps.
         */
        void OnBleOperationTimeout(String addr);
    }

    /// ************************************************************************************************
    public class BLEBluetoothGattCallback extends BluetoothGattCallback {


        /**
         * Функция отправляет уведомление об ошибке GATT/BLE и разбирает расшифровку ошибки
         *
         * @param addr   адрес устройства
         * @param status код ошибки
         */

        public void SendError(String addr, int status) {

            gLogger.putt("SendError\n");

            // Negative codes such as -157 are passed in by this class itself, and the others are
            // status values forwarded from callbacks. For example, 133 yields "Bluetooth LE
            // error[133]: GATT_ERROR", while 100 has no case and stays "Bluetooth LE error[100]".
            String str2 = String.format("Bluetooth LE error[%d]", status);//ConnectionStatus

            switch (status) {
                default:
                    break;
                case -157:
                    str2 += ": GATT is null or BLE characteristic is null";
                    break;
                case -128:
                case 128:
                    str2 += ": GATT no resources";
                    break;
                case -127:
                case 129:
                    str2 += ": GATT internal error";
                    break;
                case -123:
                    str2 += ": GATT_ERROR";
                    break;
                case -115:
                case 141:
                    str2 += ": GATT already open";
                    break;
                case 8:
                    str2 += ": Could not establish a connection in specified period.";
                    break;
                case 15:
                    str2 += ": GATT INSUFFICIENT ENCRYPTION(you need to pair with the remote BLE device)";
                    break;
                case 19:
                    str2 += ": Remote device has forced a disconnect.";
                    break;
                case 133:
                    str2 += ": GATT_ERROR";
                    break;
            }

            gLogger.putt(str2 + "\n");

            // Cancels whichever connect, disconnect or discovery timeout is pending, so that
            // timeout cannot report a second outcome for the same failure.
            timeoutHandler.removeCallbacks(timeoutRunnable);
            // An error while connected (3) is reported as lost (4). In any other state it counts
            // as a failed connection attempt (1).
            if (connectionState == 3) connectionState = 4;
            else connectionState = 1;

            // Callers pass an empty address when the callback's handle gave none, and the
            // connection's current address is used instead.
            if (addr.length() == 0) {
                addr = address;
            }
            listener.OnBleConnectionStatus(addr, deviceName, connectionState);
            listener.OnBLEData(addr, "com.garrobex.bluetooth.le.ACTION_GATT_ERROR", str2, status, null);

            // With auto-reconnect on, the handle is kept so the stack can keep trying the
            // autoConnect link. Otherwise it is closed and dropped, so the next connect builds a
            // new one.
            if (gatt != null && !autoReconnect) {
                gLogger.putt("BLECallback: refreshDeviceCache & close Gatt\n");
                gatt.close();
                gatt = null;
                busy = false;
            }

        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            if (gatt != null) {

                BluetoothDevice device = gatt.getDevice();
                String address = device.getAddress();
                String name = device.getName();
                int state = gatt.getDevice().getBondState();
                gLogger.putt("BLECallback:onConnectionStateChange.[%s] %s BOUND_STATE:%d status=%d newState=%d currState=%d, bAutoReconnect=%B\n", address, name, state, status, newState, lastState, autoReconnect);

                // Any state change clears dataReady and abandons pending operations, so a timer
                // left from an earlier operation cannot raise a timeout on the changed link.
                dataReady = false;
                stopWriteTimer();
                busy = false;

                if (status == BluetoothGatt.GATT_SUCCESS) {

                    // A repeat of the last reported state for this device is dropped, so listeners
                    // see each transition once. The device matches by address or by name.
                    if (lastState == newState && (address.equals(deviceAddress) || name.equals(deviceName))) {
                        gLogger.putt("BLECallback:onConnectionStateChange.The same state!!!!\n");
                        return;
                    }

                    lastState = newState;
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        timedOut = false;
                        timeoutHandler.removeCallbacks(timeoutRunnable);

                        gLogger.putt("mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)\n");//
                        // Asks for a high-priority connection on the stored handle, not on the
                        // callback's handle argument.
                        if (BLEConnection.this.gatt != null)
                            BLEConnection.this.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

                        // Проверим что поле mBluetoothDeviceAddress не было очищено посреди процесса
                        if (BLEConnection.this.address.length() > 0) {

                            gLogger.putt("BLECallback:onConnectionStateChange.Connected to GATT server.\n");
                            deviceName = getDeviceName(gatt.getDevice());
                            // From here discovery has its own 3.5 s timeout via
                            // startServicesTimer. attempts counts discovery starts and is reset in
                            // onServicesDiscovered.
                            connectionState = 3;
                            listener.OnBLEData(BLEConnection.this.address, "com.garrobex.bluetooth.le.ACTION_GATT_CONNECTED", BLEConnection.this.deviceName, 0, null);
                            listener.OnBleConnectionStatus(BLEConnection.this.address, BLEConnection.this.deviceName, BLEConnection.this.connectionState);
                            startServicesTimer();

                            attempts++;
                            boolean r = false;
                            if (BLEConnection.this.gatt != null) r = BLEConnection.this.gatt.discoverServices();

                            gLogger.putt("BLECallback:onConnectionStateChange.Attempting to read services[attempt: %d]:%B\n", attempts, r);

                        } else {
                            gLogger.putt("BLECallback:onConnectionStateChange.Connected but mBluetoothDeviceAddress == Empty.\n");
                            // SendError turns state 3 into 4 and any other state into 1. Code 100
                            // has no text there, so the listener gets only the number.
                            SendError(address, 100);
                        }

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        gLogger.putt("BLeService.Disconnected from GATT server.\n");
                        timeoutHandler.removeCallbacks(timeoutRunnable);

                        if (address.length() == 0) {
                            address = BLEConnection.this.address;
                        } else if (address.length() == 0) {
                            address = lastAddress;
                        }

                        // A plain disconnect reports state 0. If the discovery timeout set
                        // timedOut first, the same event is reported as a failure (state 1,
                        // ACTION_GATT_FAIL).
                        connectionState = 0;
                        String action = "com.garrobex.bluetooth.le.ACTION_GATT_DISCONNECTED";
                        if (timedOut) {
                            timedOut = false;
                            connectionState = 1;
                            gLogger.putt("BLeService.Disconnected changed to FAIL(TimeoutDiscoveringServices).\n");
                            action = "com.garrobex.bluetooth.le.ACTION_GATT_FAIL";
                        }

                        listener.OnBleConnectionStatus(address, BLEConnection.this.deviceName, connectionState);
                        listener.OnBLEData(address, action, BLEConnection.this.deviceName, 0, null);

                        lastAddress = "";
                        // Asks the stack to drop its cached service table for the device, so the
                        // next connection discovers services again.
                        if (BLEConnection.this.gatt != null) BLEConnection.refreshDeviceCache(BLEConnection.this.gatt);
                        // Closing the callback's own handle covers the case where disconnect()
                        // already moved it to disconnectingGatt and nulled gatt. Clearing
                        // disconnectingGatt matters too, because the disconnect timeout was
                        // removed above and must not close it again.
                        gatt.close();
                        disconnectingGatt = null;
                        if (BLEConnection.this.gatt != null) BLEConnection.this.gatt = null;
                        busy = false;
                    }
                } else {
                    // lastState is updated even on a failed status, so a later success report with
                    // the same newState is dropped as a repeat.
                    lastState = newState;
                    gLogger.putt("BLeService.Bad connection Status [%d].\n", status);
                    SendError(address, status);
                }

            } else {
                gLogger.putt("BLECallback:BLeService.onConnectionStateChange. Null!!!!\n");
                gatt.close();
                SendError("", -157);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor,
                                     int status) {

            String uuid = descriptor.getUuid().toString();
            gLogger.putt("BLECallback:onDescriptorRead status=%d descriptor=%s\n", status, BLEGattAttributes.lookup(uuid, uuid));

            // Descriptor reads do not touch pendingOps. Only the UUID and status are forwarded,
            // never the descriptor value.
            listener.OnBLEData(BLEConnection.this.address, "com.garrobex.ACTION_DATA_DESCRIPTION_READ", uuid, status, null);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // MTU, PHY and RSSI results are only logged. None of them is forwarded to the
            // listener.
            super.onMtuChanged(gatt, mtu, status);
            gLogger.putt("BLECallback:onMtuChanged status=%d mtu=%d\n", status, mtu);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            gLogger.putt("BLECallback:onPhyUpdate status=%d txPhy=%d rxPhy=%d\n", status, txPhy, rxPhy);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            gLogger.putt("BLECallback:onReadRemoteRssi status=%d rssi=%d\n", status, rssi);
        }

        @Override
        // Result of a characteristic read operation
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // addr stays empty when the callback gets no handle or device, and SendError then
            // substitutes the connection's address.
            String addr = "";
            if(gatt!=null) if(gatt.getDevice()!=null) addr = gatt.getDevice().getAddress();

            if (characteristic != null) {
                String uuid = characteristic.getUuid().toString();
                byte[] resData = characteristic.getValue();
                // -1 in the log marks a null value, which keeps it distinct from an empty array
                // (length 0).
                int nLen = -1;
                if (resData != null) {
                    nLen = resData.length;
                }

                gLogger.putt("BLECallback:onCharacteristicRead_1. Addr=%s status=%d Len=%d characteristic=%s\nOperationComplete:%d\n",
                        gatt.getDevice().getAddress(), status, nLen, BLEGattAttributes.lookup(uuid, uuid), pendingOps);

                // Clears the read bit (4) set by startWriteTimer(4, ...). For example, pendingOps
                // 5 (write 1 plus read 4) becomes 1, and the timer keeps running until the write
                // also completes.
                lock.lock();
                try {
                    pendingOps = pendingOps & 0xFFFFFFFB;
                    if (pendingOps == 0) stopTimer();
                } finally {
                    lock.unlock();
                }
                gLogger.putt("BLECallback:onCharacteristicRead_2. OperationComplete:%d\n", pendingOps);

                // Runs for every characteristic but reacts to only one UUID, so reads of other
                // characteristics leave dataReady unchanged.
                updateNotifyState(characteristic);


                if (status == BluetoothGatt.GATT_SUCCESS) {
                    listener.OnBLEData(addr, "com.garrobex.bluetooth.le.ACTION_DATA_AVAILABLE_READ", characteristic.getUuid().toString(), status, resData);
                } else {
                    SendError(addr, status);
                }
            } else {
                gLogger.putt("BLECallback:onCharacteristicChanged. Null!!!!\n");
                SendError(addr, -157);
            }
        }

        @Override
        // Result of a characteristic write operation
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {

            String addr = "";
            if(gatt!=null) if(gatt.getDevice()!=null) addr = gatt.getDevice().getAddress();


            String uuid = characteristic.getUuid().toString();


            gLogger.putt("BLECallback:onCharacteristicWrite_1. Addr=%s status=%d OperationComplete:%d\n", gatt.getDevice().getAddress(), status, pendingOps);

            // Clears the write bit (1) armed by writeCharacteristic. A mask of exactly 1 drops to
            // 0, which stops the operation timer.
            lock.lock();
            try {
                pendingOps = pendingOps & 0xFFFFFFFE;
                if (pendingOps == 0) stopTimer();

            } finally {
                lock.unlock();
            }

            gLogger.putt("BLECallback:onCharacteristicWrite_2. OperationComplete:%d\n", pendingOps);


            updateNotifyState(characteristic);

            if(LIBHandler.iLogMode==2) gLogger.putt("*** BLECallback:bWaitingOperationComplete = false\n");

            // Characteristic write successful
            if (status == BluetoothGatt.GATT_SUCCESS) {

                byte[] data = characteristic.getValue();
                // The characteristic's current bytes are echoed to the listener with the write
                // action and its UUID.
                listener.OnBLEData(addr, "com.garrobex.bluetooth.le.ACTION_GATT_CHARACTERISTIC_WRITE", uuid, status, data);

            } else {
                SendError(addr, status);
            }

        }

        // Result of a descriptor write operation
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status) {

            String addr = "";
            if(gatt!=null) if(gatt.getDevice()!=null) addr = gatt.getDevice().getAddress();

            String uuid = descriptor.getUuid().toString();


            gLogger.putt("BLECallback:onDescriptorWrite_1 status=%d descriptor=%s\nOperationComplete:%d\n",
                    status, BLEGattAttributes.lookup(uuid, uuid), pendingOps
            );

            lock.lock();
            try {
                // Clears the descriptor bit (2) set by setNotification's startWriteTimer(2, 2000).
                pendingOps = pendingOps & 0xFFFFFFFD;
                if (pendingOps == 0) stopTimer();
            } finally {
                lock.unlock();
            }


            gLogger.putt("BLECallback:onDescriptorWrite_2 OperationComplete:%d\n", pendingOps);

            // Only status 15, labelled insufficient encryption in SendError, is treated as an
            // error. Every other status, failures included, is forwarded as a normal
            // descriptor-write event with the status attached.
            if (status != 15) {
                listener.OnBLEData(addr, "com.garrobex.le.ACTION_DATA_DESCRIPTION_WRITE", uuid, status, null);
            } else {
                SendError(addr, 15);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            String addr = "";
            if(gatt!=null) if(gatt.getDevice()!=null) {
                addr = gatt.getDevice().getAddress();
            }

            if (characteristic != null) {
                String uuid = characteristic.getUuid().toString();
                byte[] resData = characteristic.getValue();
                int nLen = -1;
                if (resData != null) {
                    nLen = resData.length;
                }

                gLogger.putt("BLECallback:onCharacteristicChanged_1. Addr=%s Len=%d characteristic=%s\nOperationComplete:%d\n",
                        gatt.getDevice().getAddress(), nLen,
                        BLEGattAttributes.lookup(uuid, uuid), pendingOps
                );

                lock.lock();
                try {
                    // A notification also clears the read bit (4), so an incoming notification
                    // counts as completing an outstanding read.
                    pendingOps = pendingOps & 0xFFFFFFFB;
                    if (pendingOps == 0) stopTimer();

                } finally {
                    lock.unlock();
                }

                gLogger.putt("BLECallback:onCharacteristicChanged_2. OperationComplete:%d\n", pendingOps);

                updateNotifyState(characteristic);

                // Status is fixed at 0 here because this callback receives no status.
                listener.OnBLEData(addr, "com.garrobex.bluetooth.le.ACTION_DATA_AVAILABLE_CHANGED", uuid, 0, resData);

            } else {
                gLogger.putt("BLECallback:onCharacteristicChanged. Null!!!!\n");
                SendError(addr, -157);
            }

        }

        // New services discovered
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            String addr = "";
            if(gatt!=null) if(gatt.getDevice()!=null) addr = gatt.getDevice().getAddress();

            gLogger.putt("BLECallback:onServicesDiscovered[attempts:%d]. Addr=%s status=%d\n", attempts, addr, status);

            // Resets the discovery attempt counter whether or not discovery succeeded.
            attempts = 0;

            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Cancels the 3.5 s discovery timeout. On failure, SendError cancels it instead.
                timeoutHandler.removeCallbacks(timeoutRunnable);
                listener.OnBLEData(addr, "com.garrobex.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED", deviceName, status, null);
            } else {
                SendError(addr, status);
            }
        }
    }//BLEBluetoothGattCallback

    /// ************************************************************************************************
    String address = "";      //address of current connected, unknown when not connected.
    /**
     * Stays 5 from disconnect() until the callback or the 700 ms timeout reports 0, or 1 after a
     * discovery timeout.
     */
    int connectionState = 0;   //0-disconnected; 1-connecting failed; 2-connecting; 3-connected; 4-lost; 5-disconnecting

    /**
     * Used for getSystemService and passed to connectGatt.
     */
    Context context;
    /**
     * Set once in the constructor and never changed, unlike address, which disconnect() and
     * releaseGatt() clear.
     */
    private String deviceAddress;       //address of current connected or unknown
    /**
     * Starts from the constructor's device and is refreshed from the handle's device on each
     * successful connect.
     */
    private String deviceName;
    private BluetoothDevice device;

    private boolean autoReconnect; // true - delayed connect to device when it comes online
    private BLEBluetoothGattCallback gattCallback;
    /**
     * Created in the constructor on the calling thread's looper. It runs timeoutRunnable for all
     * three timeout modes.
     */
    private Handler timeoutHandler;
    /**
     * Fallback address for timeout reports after disconnect() or releaseGatt() have cleared
     * address. It is reset to empty once a final state has been reported.
     */
    private String lastAddress = "";
    /**
     * -1 means no state has been seen yet, so the first callback is never treated as a repeat.
     */
    private int lastState = -1;

    /**
     * Handle of the active connection. disconnect() moves it into disconnectingGatt and nulls it,
     * so null makes the read, write and notify methods return early.
     */
    private BluetoothGatt gatt = null;
    private BluetoothGatt disconnectingGatt = null;
    /**
     * Set by updateNotifyState from one status characteristic and cleared on every connection
     * state change.
     */
    boolean dataReady = false;
    /**
     * Bit mask of operations awaiting callbacks: 1 write, 2 descriptor write, 4 read. It is
     * changed under lock.
     */
    private int pendingOps = 0;
    /**
     * Repeating timer armed by startWriteTimer and cancelled once pendingOps reaches 0 or the
     * timeout fires.
     */
    volatile Timer writeTimer = null;
    /**
     * Created on the constructing thread. The timer task posts its work here, so the pendingOps
     * check runs on this looper rather than on the Timer thread.
     */
    final Handler handler = new Handler();
    /**
     * Static, so all BLEConnection instances share this one lock around pendingOps and the timer
     * fields.
     */
    private static final Lock lock = new ReentrantLock();
    int timerMode = 0;//1-connection; 2-disconnect; 3-getServices;
    private long connectTimeout = 7000; //ms
    int attempts = 0;
    /**
     * Set from the result of connectGatt and cleared on every disconnect, close, timeout and state
     * change.
     */
    private boolean busy = false;

    /**
     * Flat list of (service UUID, characteristic UUID) pairs, rebuilt by
     * collectServiceCharacteristics and searched by findCharacteristic.
     */
    ArrayList<ServiceCharacteristic> serviceCharacteristics = null;
    iBLEConnection listener = null;

    // Следующие члены применяются при «зависании» BLE модулей в процессе discoverServices.
    boolean timedOut = false;
    // Отладочная передача тестовых данных
    Timer testDataTimer = null;
    volatile TimerTask writeTimerTask;
    TimerTask testDataTask;
    /**
     * TestDataTask posts its fake data through this handler.
     */
    final Handler testHandler = new Handler();
    /**
     * Static digit from 0 to 9 shared by all test tasks. Each tick fills the payload with it and
     * then advances it modulo 10.
     */
    static int testDataCounter=0;

    /// ************************************************************************************************

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // busy is cleared in every mode before the mode-specific handling.
            busy = false;
            String addr = address;
            if (addr.equals("")) addr = lastAddress; //На всякий случай
            // Mode 1: no connected callback arrived within connectTimeout (7000 ms).
            if (timerMode == 1) {//ACTION_CONNECTING_FAIL

                gLogger.putt("BLEConnection.rConnDisconn.ACTION_CONNECTING_FAIL.\n");
                // A timeout while connected (3) becomes lost (4) and is followed by disconnect().
                // In any other state it is a failed attempt (1).
                if (connectionState == 3) {
                    connectionState = 4;
                } else {
                    connectionState = 1;
                }
                listener.OnBleConnectionStatus(addr, deviceName, connectionState);
                listener.OnBLEData(addr, "com.garrobex.bluetooth.le.ACTION_GATT_FAIL", deviceName, 0, null);

                lastAddress = "";

                if (connectionState == 4) {
                    gLogger.putt("BLEConnection.rConnDisconn.ACTION_CONNECTING_FAIL." +
                            " Device no response after connect. Do disconnect\n");
                    disconnect();
                }

            } else if (timerMode == 2) {//ACTION_DISCONNECTED
                // Mode 2: disconnect() ran but no disconnected callback arrived within its delay.
                // The same reports as on the callback path are sent here, and the moved handle is
                // closed.
                gLogger.putt("BLEConnection.rConnDisconn.ACTION_GATT_DISCONNECTED.\n");
                connectionState = 0;
                String action = "com.garrobex.bluetooth.le.ACTION_GATT_DISCONNECTED";
                if (timedOut) {
                    timedOut = false;
                    connectionState = 1;
                    gLogger.putt("BLeService.Disconnected changed to FAIL(TimeoutDiscoveringServices).\n");
                    action = "com.garrobex.bluetooth.le.ACTION_GATT_FAIL";
                }

                listener.OnBleConnectionStatus(addr, deviceName, connectionState);
                listener.OnBLEData(addr, action, deviceName, 0, null);

                lastAddress = "";
                if (disconnectingGatt != null) {
                    disconnectingGatt.close();
                    disconnectingGatt = null;
                }
            } else if (timerMode == 3) { //ACTION_WAITING_SERVICES_FAIL
                // Mode 3: discovery did not finish within 3.5 s. Setting timedOut makes the
                // disconnect that follows be reported as ACTION_GATT_FAIL with state 1.
                gLogger.putt("BLEConnection.rConnDisconn.WaitingReadingServices[attempt:%d].\n", attempts);
                listener.OnBLEData(address, "com.garrobex.bluetooth.le.ACTION_GATT_ERROR", "TIMEOUT_DISCOVERING_BLE_SERVICE", -158, null);
                //При таймауте будет дисконнект с этой ошибкой.
                timedOut = true;
                disconnect();

                // Returning here keeps the tail from resetting timerMode to 0. Otherwise the
                // disconnect timeout just scheduled by disconnect() in mode 2 would do nothing
                // when it fires.
                return;
            }
            //завершаем таймаут
            timerMode = 0;
            // Modes 1 and 2 end by dropping any handle still held and clearing pending operations.
            if (gatt != null) {
                gatt.disconnect();
                if(gatt!=null) gatt.close();
                gatt = null;
            }
            stopWriteTimer();

        }

    };

    /**
     * The device's address seeds both address and deviceAddress. No GATT handle exists until
     * connect() is called.
     */
    public BLEConnection(BluetoothDevice device, Context context, iBLEConnection listener, boolean autoReconnect) {
        this.context = context;
        this.device = device;
        this.listener = listener;
        deviceName = getDeviceName(device);
        String addr = device.getAddress();
        address = addr;
        deviceAddress = addr;
        gLogger.putt("*** created BLEConnection [%s] %s\n", addr, deviceName);
        serviceCharacteristics = new ArrayList<>();
        gattCallback = new BLEBluetoothGattCallback();
        this.autoReconnect = autoReconnect;
        timeoutHandler = new Handler();
    }

    public int getConnectionState() {
        return connectionState;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    String getName2() {
        return deviceName;
    }

    /**
     * Returns the 1/2/4 mask of unfinished operations. It is read without taking the lock.
     */
    public int getPendingOps() {
        return pendingOps;
    }

    boolean isBusy() {
        return busy;
    }

    public boolean isDataReady() {
        return dataReady;
    }


    //================================================================
    // This method cleans up the Gatt connection in an orderly fashion
    // but does NOT call disable on the BT adapter.
    public void handleConnectionLost() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        // Reports lost (4) at once without waiting for a callback, then disconnects and closes the
        // handle itself. address is kept, so reconnect() can reuse it.
        connectionState = 4;
        listener.OnBleConnectionStatus(address, deviceName, connectionState);
        listener.OnBLEData(address, "com.garrobex.bluetooth.le.ACTION_GATT_LOST",
                deviceName, 0, null);

        if (gatt != null) {
            lastAddress = "";
            gatt.disconnect();
            SystemClock.sleep(5);
            if(gatt!=null){
                gatt.close();
                gatt=null;
            }
            busy = false;
        }
    }

    boolean reconnect() {
        gLogger.putt("BLEConnection.reconnect\n");
        // Reuses the stored address and auto-reconnect flag. Returns false after disconnect() or
        // releaseGatt() have emptied address.
        if (address != null && address.length() > 0) {
            return connect(address, autoReconnect);
        }
        return false;
    }

    public void stopTestDataTimer() {
        gLogger.putt("BLEConnection:startTestDataTimer\n");
        // Cancels both the task and its timer. Either may already be null.
        if (testDataTask != null) {
            testDataTask.cancel();
            testDataTask = null;
        }
        if (testDataTimer != null) {
            testDataTimer.cancel();
            testDataTimer = null;
        }
    }

    @Override
    public String toString() {
        // Uses the fixed constructor address, so the text stays the same across disconnects.
        return getDeviceAddress();
    }

    public void stopTimer() {
        // Does not take lock itself, and every caller in this class holds it. pendingOps is left
        // unchanged.
        if (writeTimerTask != null) {
            gLogger.putt("*** BLEConnection:stopTimerWaiting()\n");
            writeTimerTask.cancel();
            writeTimerTask = null;
        }
        if (writeTimer != null) {
            writeTimer.cancel();
            writeTimer = null;
        }
    }

    public void stopWriteTimer() {
        // The value before clearing is kept only for the log line below.
        final int nOperationComplete = pendingOps;

        lock.lock();
        try {
            // Zeroing the mask together with cancelling the timer means no OnBleOperationTimeout
            // follows for the abandoned operations.
            if (pendingOps > 0) {
                pendingOps = 0;
            }

            stopTimer();

        } finally {
            lock.unlock();
        }
        gLogger.putt("*** BLEConnection:stopTimerWaitingForWrite. OperationComplete:%d [%d]\n", pendingOps, nOperationComplete);
    }

    private void releaseGatt(){

        // Unlike disconnect(), this closes the handle right away without waiting for a callback.
        // It reports state 0 with no action event and keeps the old address in lastAddress.
        if (gatt != null) {
            connectionState = 0;
            listener.OnBleConnectionStatus(address, deviceName, connectionState);
            lastAddress = address;
            address = "";
            gatt.disconnect();
            SystemClock.sleep(5);
            if(gatt!=null) gatt.close();
            gatt = null;
            gattCallback = null;
            busy = false;
        }

    }

    public void closeConnection(){
        // Full teardown in order: test timer, any pending timeout, then the handle. Nothing is
        // reported when no handle exists.
        stopTestDataTimer();
        timeoutHandler.removeCallbacks(timeoutRunnable);
        releaseGatt();
    }

    public boolean disconnect() {
        stopWriteTimer();
        // With no handle, disconnected is reported at once and the method returns false. Otherwise
        // the disconnect is asynchronous and is finished by the callback or the timeout.
        if (gatt == null) {
            gLogger.putt("BLeService.BluetoothAdapter not initialized\n");
            timeoutHandler.removeCallbacks(timeoutRunnable);
            connectionState = 0;
            listener.OnBleConnectionStatus(address, deviceName, connectionState);
            listener.OnBLEData(address, "com.garrobex.bluetooth.le.ACTION_GATT_DISCONNECTED", deviceName, 0, null);
            lastAddress = "";
            return false;
        }
        // The 700 ms timer reports DISCONNECTED and closes the handle if the stack never calls back. gatt is nulled
        // before close(), so that callback has to close its own handle.
        startDisconnectTimer(700);
        // address is cleared before the callback arrives, so these reports use oldAddress and the
        // timeout falls back to lastAddress.
        String oldAddress = address;
        lastAddress = oldAddress; //На всякий случай
        address = "";
        // State 5 is reported now. The final 0 or 1 comes later from the callback or the timeout.
        connectionState = 5;
        listener.OnBleConnectionStatus(oldAddress, deviceName, connectionState);
        if(gatt!=null) refreshDeviceCache(gatt);
        if(gatt!=null) gatt.disconnect();
        disconnectingGatt = gatt;
        gatt = null;
        busy = false;

        return true;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    boolean isAutoReconnect() {
        return autoReconnect;
    }

    /**
     * Looks up the Battery Service and Battery Level characteristic among the discovered services.
     * The value arrives through onCharacteristicRead as ACTION_DATA_AVAILABLE_READ, and each
     * missing piece ends with only a log line.
     */
    public void readBattery() {
        gLogger.putt("=== BLEConnection.getBattery===.\n");
        if (gatt == null) {
            gLogger.putt("BLEConnection.getBattery. BluetoothAdapter not initialized\n");
            return;
        }
        BluetoothGattService battService = gatt.getService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"));
        if (battService == null) {
            gLogger.putt("BLEConnection.getBattery. Battery service not found!");
            return;
        }
        BluetoothGattCharacteristic battLevel = battService.getCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"));
        if (battLevel == null) {
            gLogger.putt("BLEConnection.getBattery. Battery level not found!");
            return;
        }

        readCharacteristic(battLevel);
    }

    private void startConnectTimer() {
        // All three timers post the same runnable, so timerMode must be set before posting. The
        // mode set last decides what any pending run does.
        timerMode = 1;
        gLogger.putt("BLeService.Start waiting timer: %d\n", connectTimeout);
        timeoutHandler.postDelayed(timeoutRunnable, connectTimeout);
    }

    private void startServicesTimer() {
        timerMode = 3;
        gLogger.putt("BLeService.Start waiting timer[WaitingReadingServices]: %d\n", 3500);
        timeoutHandler.postDelayed(timeoutRunnable, 3500);
    }

    private void startDisconnectTimer(long time) {
        timerMode = 2;
        gLogger.putt("BLeService.Start waiting timer: %d\n", time);
        timeoutHandler.postDelayed(timeoutRunnable, time);
    }

    void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void resetBusy() {
        busy = false;
    }

    /**
     * Returns false with no handle. Otherwise it returns whether the descriptor write was issued,
     * and completion arrives in onDescriptorWrite.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                                 boolean enabled) {


        gLogger.putt("[addr=%s] BLeService.BluetoothAdapter setCharacteristicNotification\n", address);

        if (gatt == null) {
            gLogger.putt("BLeService.BluetoothAdapter not initialized\n");
            return false;
        }
        return setNotification(characteristic, enabled);
    }

    public boolean isIndicatable(BluetoothGattCharacteristic characteristic) {
        return ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0);
    }

    /**
     * Prefers the device name, then the address, then an empty string for a null device, so
     * callers never get null.
     */
    static String getDeviceName(BluetoothDevice device) {

        if (device != null) {

            String name = device.getName();
            if (name != null) {
                return name;
            }
            // no name, fall back to the address
            name = device.getAddress();
            if (name != null) {
                return name;
            }
        }

        return "";
    }

    /**
     * The two write flags are distinct bits, so adding them equals OR-ing them. Either flag makes
     * the characteristic writable.
     */
    public static boolean isWriteable(BluetoothGattCharacteristic characteristic) {
        return ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE + BluetoothGattCharacteristic.PROPERTY_WRITE)) != 0);
    }

    /**
     * Writes the value already set on the characteristic, picks the write type, and arms a 750 ms
     * operation timer with the write bit (1) when the request is accepted.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (gatt == null) {
            gLogger.putt("BLeService.BluetoothAdapter not initialized\n");
            return false;
        }

        boolean result = false;
        if (isWriteable(characteristic)) {

            String type = "WRITE_TYPE_NO_RESPONSE";
            // A fixed set of characteristic UUIDs gets write-without-response. Every other
            // writable characteristic uses the default acknowledged write.
            if (characteristic.getUuid().toString().equals("1cce1ea8-bd34-4813-a00a-c76e028fadcb") ||
                    characteristic.getUuid().toString().equals("43c29edf-2f0a-4c43-aa22-489d169ec752") ||
                    characteristic.getUuid().toString().equals("00002a06-0000-1000-8000-00805f9b34fb") ||
                    characteristic.getUuid().toString().equals("90f80002-137b-4adb-b340-fcac2437cd55") ||
                    characteristic.getUuid().toString().equals("0000ffe1-0000-1000-8000-00805f9b34fb") ||
                    characteristic.getUuid().toString().equals("3cc30002-cb91-4947-bd12-80d2f0535a30")) {

                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                type = "WRITE_TYPE_NO_RESPONSE";

            } else {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                type = "WRITE_TYPE_DEFAULT";
            }

            result = gatt.writeCharacteristic(characteristic);

            gLogger.putt("BLeService.writeCharacteristic status[%s] = %B\n", type, result);

            // A refused request clears all pending bits, including those of other outstanding
            // operations.
            if (result) startWriteTimer(1, 750);
            else stopWriteTimer();

        } else {
            gLogger.putt("BLeService.isCharacteristicWriteable = false\n");
        }

        return result;
    }

    /**
     * Has two paths: reuse the existing handle for the same address via gatt.connect(), or create
     * a new handle. Both report state 2 and start the connect timeout.
     */
    public boolean connect(String addr, boolean _autoReconnect) {
        gLogger.putt("BLEConnection.connect. addr=%s, Reconnect=%B\n", addr, _autoReconnect);
        autoReconnect = _autoReconnect;
        timeoutHandler.removeCallbacks(timeoutRunnable);

        if (addr == null || addr.length() == 0) {
            gLogger.putt("BLEConnection.BluetoothAdapter not initialized or unspecified address.\n");
            return false;
        }

        // A handle for a different device is closed first, and the calling thread then waits 500
        // ms before connecting.
        if (gatt != null && !gatt.getDevice().getAddress().equals(addr)) {
            gLogger.putt("BLEConnection.connect.close() mBluetoothGatt!=null.\n");
            gatt.close();
            gatt = null;
            pause(500);
        }

        if (address != null && addr.equals(address) && gatt != null) {
            gLogger.putt("BLeService.Trying to use an existing mBluetoothGatt for connection.\n");
            if (gatt != null && gatt.connect()){
                gLogger.putt("mBluetoothGatt.connect() = TRUE\n");
                connectionState = 2;
                listener.OnBleConnectionStatus(addr, deviceName, connectionState);
                listener.OnBLEData(address, "com.garrobex.bluetooth.le.ACTION_GATT_CONNECTING", deviceName, 0, null);
                startConnectTimer();
                return true;
            }else{
                gLogger.putt("mBluetoothGatt.connect() = FALSE\n");
                return false;
            }

        } else {
            gLogger.putt("BLEConnection.Trying to create a new connection.\n");
            address = addr;
            connectionState = 2;
            listener.OnBleConnectionStatus(addr, deviceName, connectionState);
            listener.OnBLEData(address, "com.garrobex.bluetooth.le.ACTION_GATT_CONNECTING", deviceName, 0, null);
            startConnectTimer();
            // busy reflects only whether connectGatt produced a handle. The method still returns
            // true when it did not, and the connect timeout then reports the failure.
            busy = connectGatt(device,autoReconnect);
            return true;
        }

    }

    public static boolean isReadable(BluetoothGattCharacteristic characteristic) {
        return ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0);
    }


    /**
     * Calls a refresh() method that is not in the public SDK, through reflection. Any lookup or
     * invocation failure is logged and gives false.
     */
    public static boolean refreshDeviceCache(BluetoothGatt gatt) {

        gLogger.putt("BLEConnection.refreshDeviceCache\n");
        boolean result = false;
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                result = (Boolean) refreshMethod.invoke(gatt);

            }
        } catch (Exception ex) {

            gLogger.putt("BLEConnection.refreshDeviceCache: An exception occured while refreshing device\n");
        }

        return result;
    }



    /**
     * Returns false with no handle, for a non-readable characteristic, or on an exception.
     * Otherwise it returns whether the stack accepted the read.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean result = false;
        if (gatt == null) {
            gLogger.putt("BLeService.BluetoothAdapter not initialized\n");
            return result;
        }

        if (isReadable(characteristic)) {
            try {

                result = gatt.readCharacteristic(characteristic);

                gLogger.putt("BLeService.readCharacteristic: %B\n", result);

                // The read bit (4) and its 1000 ms timer are armed even when the request was
                // refused, so a refused read ends in OnBleOperationTimeout.
                startWriteTimer(4, 1000);

            } catch (Exception error) {
                gLogger.putt("Exception readCharacteristic: %s\n", error.getMessage().toString());
                return false;
            }
        } else {
            gLogger.putt("isCharacteristicReadable = false\n");
        }

        return result;
    }

    /**
     * Cancels any running scan, then tries the four-argument connectGatt found by reflection with
     * TRANSPORT_LE read from the class. If that fails, it falls back to a direct call with
     * BluetoothDevice.TRANSPORT_LE.
     */
    private boolean connectGatt(BluetoothDevice device, boolean autoReconnect) {

        // 2 is the value used whenever the reflected field cannot be read.
        int transport = 2;

        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = null;
        if (bluetoothManager != null)
            adapter = bluetoothManager.getAdapter();
        if (adapter != null)
            if (adapter.isDiscovering()) {
                gLogger.putt("*** BLEConnection.cancelDiscovery!!! ***\n");
                adapter.cancelDiscovery();
                SystemClock.sleep(100);
            }

        String model = android.os.Build.MODEL;
        String product = Build.PRODUCT;


        Method connectGattMethod = null;
        Method invokedMethod = null;
        gLogger.putt("LOLLIPOP\n");
        gLogger.putt("f_connect. [%s] [autoConnect: %B]\n", model, autoReconnect);

        try {
            connectGattMethod = device.getClass().getMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class);
            transport = device.getClass().getDeclaredField("TRANSPORT_LE").getInt(null);
            gLogger.putt("*** transport = %d\n", transport);
        } catch (NoSuchMethodException e) {
            transport = 2;
            gLogger.putt("LOLLIPOP NoSuchMethodException: %s\n", e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            transport = 2;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            transport = 2;
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            gLogger.putt("LOLLIPOP NoSuchFieldException: %s\n", e.getMessage());
            transport = 2;
            e.printStackTrace();
        }

        if (connectGattMethod != null) {
            try {
                gLogger.putt("connectGattMethod.invoke. transport = %d\n", transport);
                this.gatt = (BluetoothGatt) connectGattMethod.invoke(device, context, autoReconnect, this.gattCallback, transport);
                invokedMethod = connectGattMethod;
            } catch (IllegalAccessException e) {
                gLogger.putt("LOLLIPOP IllegalAccessException: %s\n", e.getMessage());
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                gLogger.putt("LOLLIPOP IllegalArgumentException: %s\n", e.getMessage());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                gLogger.putt("LOLLIPOP InvocationTargetException: %s\n", e.getMessage());
                e.printStackTrace();
            }
        }
        // метод не найден или его вызов не удался - обычное подключение
        if (invokedMethod == null) {
            gLogger.putt("NORMAL CONNECT. TRANSPORT_LE. transport = %d\n", transport);
            this.gatt = device.connectGatt(context, autoReconnect, this.gattCallback, BluetoothDevice.TRANSPORT_LE);
        }

        // true only means a handle came back. The connection itself completes later in
        // onConnectionStateChange.
        if (this.gatt == null) {
            gLogger.putt("connectGatt returned NULL\n");
        } else {
            return true;
        }

        return false;
    }

    void updateNotifyState(BluetoothGattCharacteristic characteristic){

        // dataReady follows the first byte of this one characteristic: 3 sets it and any other
        // value clears it.
        if (characteristic.getUuid().toString().equals("20b9794f-da1a-4d14-8014-a0fb9cefb2f7")) {
            byte[] resData = characteristic.getValue(); //resData[0]=3 - подключено
            if (resData[0] == 3) {
                dataReady = true;
            } else {
                dataReady = false;
            }
        }
    }

    /**
     * Enables or disables local delivery, then writes the client configuration descriptor so the
     * device starts or stops sending. Completion is tracked with bit 2 and a 2000 ms timer.
     */
    private boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {

        if (gatt == null) {
            gLogger.putt("BLeService.f_notif.mBluetoothGatt[%s] = null\n", address);
            return false;
        }

        boolean notifiable = isNotifiable(characteristic);
        boolean indication = isIndicatable(characteristic);

        String uuid = characteristic.getUuid().toString();
        String uuName = BLEGattAttributes.lookup(uuid, uuid);


        gLogger.putt("BLeService[%s]. isCharacteristicNotifiable=%B isCharacteristicIndication=%B\n", uuName, notifiable, indication);

        if (!notifiable && !indication) {
            gLogger.putt("isCharacteristicNotifiable = false\n");
            return false;
        }

        try {

            // This local result is only logged. A false return does not stop the descriptor write.
            boolean result = gatt.setCharacteristicNotification(characteristic, enabled);

            gLogger.putt("BLeService.setCharacteristicNotification [addr=%s] return = %B\n", address, result);

        } catch (Exception error) {
            gLogger.putt("BLeService.setCharacteristicNotification Exception: %s\n", error.getMessage());
            return false;
        }

        // 0x2902 is the standard Client Characteristic Configuration Descriptor.
        UUID uuid2 = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid2);

        // If the characteristic lacks that descriptor, its descriptors are logged and a new one is
        // created and attached, so the write is still attempted.
        if (descriptor == null) {
            int i = 0;
            for (BluetoothGattDescriptor bgd : characteristic.getDescriptors()) {
                gLogger.putt("%d. BluetoothGattDescriptor: %s", i++, bgd.getUuid().toString());
            }
            gLogger.putt("BLeService.setCharacteristicNotification.charNotifyDescriptor=null. try via new\n");

            descriptor = new BluetoothGattDescriptor(uuid2, 128);
        }

        characteristic.addDescriptor(descriptor);

        if (enabled) {

            // Notify wins when both properties are present. Disabling writes the same value for
            // both kinds.
            if (notifiable) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else if (indication) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            }

        } else {

            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

        }

        try {
            boolean result = gatt.writeDescriptor(descriptor);

            gLogger.putt("BLeService.setCharacteristicNotification.writeDescriptor: %B\n", result);
            // The timer is armed after the write request regardless of its result.
            startWriteTimer(2, 2000);

            return result;

        } catch (Exception error) {

            gLogger.putt("Exception writeDescriptor: %s\n", error.getMessage().toString());
        }

        return false;
    }

    public boolean isNotifiable(BluetoothGattCharacteristic characteristic) {
        return (((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0));
    }


    /**
     * Blocks the calling thread for up to waitTime ms on this object's monitor. An interrupt ends
     * the wait early and is only printed.
     */
    public void pause(int waitTime) {
        synchronized (this) {
            try {
                wait(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    //==============================================================
    /// Методы для доступа к сервисам и характеристикам.
    public ArrayList<ServiceCharacteristic> collectServiceCharacteristics(final BluetoothGatt mBluetoothGatt) {
        // Clears and refills the shared list in place, so a list returned earlier reflects the new
        // contents.
        serviceCharacteristics.clear();
        List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
        int services = -1;
        int chrs = -1;
        if (gattServices != null) {
            services = gattServices.size();
            chrs = 0;
        }
        for (BluetoothGattService gattService : gattServices) {
            String serviceUuid = gattService.getUuid().toString();

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            // Loops through available Characteristics.
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                String uuid = gattCharacteristic.getUuid().toString();
                // Adds one entry per characteristic, in service order. A UUID present in two
                // services yields two entries.
                serviceCharacteristics.add(new ServiceCharacteristic(serviceUuid, uuid));
                chrs++;
            }
        }

        gLogger.putt("BLECallbackgetServices: services: %d, characteristics: %d\n", services, chrs);


        return serviceCharacteristics;
    }

    /**
     * Maps a characteristic UUID to its service through the collected table; when a UUID appears
     * more than once, the last matching service wins. Returns null with no handle, no match, or a
     * service missing from the live handle.
     */
    public BluetoothGattCharacteristic findCharacteristic(String uuid) {
        BluetoothGattCharacteristic gc;
        //
        String suuid = null;
        for (ServiceCharacteristic sc : serviceCharacteristics) {
            if (sc.getCharacteristic().equals(uuid)) {
                suuid = sc.getService();
            }
        }
        if (gatt == null || suuid == null || uuid == null) return null;
        gc = null;
        try {
            BluetoothGattService gattService = gatt.getService(UUID.fromString(suuid));
            if (gattService != null) {
                gc = gattService.getCharacteristic(UUID.fromString(uuid));
            } else gc = null;
        } catch (Exception ex) {
            gLogger.putt("getCharacteristic exceeption: %s\n", ex.toString());
            gLogger.putt("stack: %s\n", Log.getStackTraceString(ex));
        }
        return gc;
    }

    public BluetoothGattCharacteristic findCharacteristicByService(
            String suuid, String uuid) {
        if (gatt == null || suuid == null || uuid == null) return null;
        BluetoothGattCharacteristic gc = null;
        try {
            // A missing service makes getService return null. The resulting exception is caught
            // and logged, and the method gives null.
            gc = gatt.getService(UUID.fromString(suuid)).getCharacteristic(UUID.fromString(uuid));
        } catch (Exception ex) {
            gLogger.putt("getCharacteristic exceeption: %s\n", ex.toString());
            gLogger.putt("stack: %s\n", Log.getStackTraceString(ex));
        }
        return gc;
    }

    /// Конец группы методов для доступа к сервисам и характеристикам ==============================

    // mode: 1 - запись, 2 - setCharacteristicNotification, 4 - чтение


    public void startWriteTimer(final int mode, int timeout) {

            lock.lock();
            try{
                pendingOps |= mode;

                // Only one timer exists, so arming a new operation restarts the wait from now for
                // all pending bits.
                if (writeTimerTask != null) {
                    stopTimer();
                }
            } finally {
                lock.unlock();
            }

        gLogger.putt("BLEConnection:doTimerWaitingForWrite: %d. Time: %d ms\nOperationComplete:%d\n", mode, timeout, pendingOps);

        writeTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread only posts. The check and reset run on handler's looper under
                // the lock.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        gLogger.putt("BLEConnection:doTimerWaitingForWrite.run().  OperationComplete:%d\n", pendingOps);
                        boolean bCall = false;
                        lock.lock();
                        try {

                            if (pendingOps > 0) {
                                bCall = true;
                            }

                            // stopTimer cancels the repeating schedule, so a timeout is reported
                            // at most once per arming.
                            stopTimer();

                            if(bCall) pendingOps = 0;

                        } finally {
                            lock.unlock();
                        }

                        if(bCall) {

                            // The listener callback goes to the main looper, separately from
                            // handler's thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.OnBleOperationTimeout(address);
                                }
                            });
                        }

                    }
                });
            }
        };

        try {

            if (writeTimerTask != null) {
                // A zero timeout becomes 300 ms, since Timer rejects a period of 0.
                if (timeout == 0) timeout = 300;
                writeTimer = new Timer();
                writeTimer.schedule(writeTimerTask, timeout, timeout);
            }

        } catch (Exception ex) {

            gLogger.putt("BLEConnection:doTimerWaitingForWrite: Exception: %s\n", ex.getMessage());
            stopWriteTimer();
        }

    }

}//public class BLEConnection
