/*
 * Debug TimerTask that, on each run, posts to the connection's testHandler and sends the listener
 * an 11-byte fake notification for uuid. The payload is ten copies of the ASCII digit from the
 * shared counter, followed by a carriage return.
 */
package com.garrobex.blelib;

import java.util.TimerTask;

import static com.garrobex.blelib.BLEService.gLogger;

// Отладочная задача: периодически передаёт фиктивные данные через ACTION_DATA_AVAILABLE_CHANGED
class TestDataTask extends TimerTask {
    String uuid;
    BLEConnection connection;
    @Override
    public void run() {
        connection.testHandler.post(new Runnable() {
            @Override
            public void run() {
                gLogger.putt("BLEConnection:startTestDataTimer.run()\n");
                final byte[] data = new byte[11];
                for (int i = 0; i < data.length - 1; i++) {
                    data[i] = (byte) ('0' + BLEConnection.testDataCounter);
                }
                data[data.length - 1] = '\r';
                // For example, 7 sends "7777777777\r" and the counter becomes 8, while 9 wraps
                // back to 0.
                BLEConnection.testDataCounter = (BLEConnection.testDataCounter + 1) % 10;
                connection.listener.OnBLEData(connection.address, "com.garrobex.bluetooth.le.ACTION_DATA_AVAILABLE_CHANGED",
                        uuid, 0, data);
            }
        });
    }
}
