/*
 * Queue of received packets for one device with a timed wait: the driver callback adds packets and
 * notifies, and a reader waits, then takes the oldest. All methods share the object's monitor.
 */
package com.valsato.beds.service.hiddriverwrapper.impl;

import java.util.LinkedList;
import java.util.Queue;

class ScheduledRx {

    private Queue<byte[]> inBuffer = new LinkedList<byte[]>();

    synchronized void waitForResponse(long readTimeout) throws InterruptedException{
        long scheduledTime = System.currentTimeMillis();  // Scheduled time
        long remainingWaitingTime = readTimeout;
        boolean timedOut = false;
        // Stops on data, on timeout, or at once when readTimeout is not positive; for example,
        // with readTimeout 1000, a wake at 300 ms with no data leaves 700 ms. A timeout returns
        // normally, so callers check isResponseAvailable.
        while (!isResponseAvailable() && !timedOut && remainingWaitingTime > 0) {
            wait(remainingWaitingTime);
            long currentTime = System.currentTimeMillis();
            timedOut = currentTime - readTimeout >= scheduledTime;
            remainingWaitingTime = scheduledTime - currentTime + readTimeout;
        }
    }

    synchronized boolean isResponseAvailable() {
        return ! inBuffer.isEmpty();
    }

    synchronized void setResponse(byte[] response) {
        // null packets are ignored and wake no waiter.
        if(response != null){
            inBuffer.add(response);
            notifyAll();
        }
    }
    
    synchronized void clearBuffer(){
        inBuffer.clear();
    }
    
    synchronized byte[] getResponse() {
        if(isResponseAvailable()) {
            return inBuffer.poll();
        }
        // Returns an empty array instead of null when nothing is queued.
        return new byte[0];
    }
}
