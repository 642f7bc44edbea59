/*
 * Runs as a thread that repeatedly sleeps for intervalMillis and then invokes each method in
 * scheduledMethods on this worker.
 */
package com.dordavo.octane;

import java.lang.reflect.Method;
import java.util.LinkedList;

public class BackgroundWorker extends Thread {
    private volatile boolean stopRequested;
    private int intervalMillis;
    private LinkedList<Method> scheduledMethods = new LinkedList<Method>();

    @Override
    public void run() {
        try {
            while (true) {
                // Checked only at the top of each cycle, so a stop takes effect after the current
                // sleep and invocations finish.
                if (stopRequested) {
                    return;
                }
                Thread.sleep(intervalMillis);
                for (Method method : scheduledMethods) {
                    try {
                        // Each method gets exactly one null argument; a failure is printed and the
                        // remaining methods still run.
                        method.invoke(this, new Object[]{null});
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (InterruptedException e) {
            System.out.println(e.getMessage());
        }
    }
}
