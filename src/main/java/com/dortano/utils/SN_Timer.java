/*
 * run() is meant for its own thread. It loops, sleeping one period and sending msgWhat, until
 * close() or an interrupt. The handler side reads counter through getCounter and resets it through
 * setCouter.
 */
package com.dortano.utils;

import com.dortano.handler.SN_MainMsg;

/**
 * Counts ticks and sends its message code to SN_MainHandler on each one: every 200 ms for
 * MSG_TIMER_TICK_200MS, every second for MSG_TIMER_TICK_1S, every 20 s for MSG_TIMER_TICK_20S.
 */
public class SN_Timer implements Runnable {
    private final int msgWhat;
    private final long period;
    private volatile int counter;
    private volatile boolean running = true;

    public SN_Timer(int msgWhat) {
        this.msgWhat = msgWhat;
        // Any code other than the 200 ms and 20 s ones, MSG_TIMER_TICK_1S included, gets a
        // one-second period.
        switch (msgWhat) {
            case SN_MainMsg.MSG_TIMER_TICK_200MS:
                period = 200;
                break;
            case SN_MainMsg.MSG_TIMER_TICK_20S:
                period = 20000;
                break;
            default:
                period = 1000;
                break;
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
            // Checked again after the sleep, so a close() during the sleep sends no further tick.
            if (!running) {
                return;
            }
            // counter holds the ticks since start or since the last setCouter: five 200 ms ticks
            // make it 5 after one second.
            counter++;
            SN_MainMsg.sendMsg(msgWhat);
        }
    }

    public void setCouter(int value) {
        counter = value;
    }

    public int getCounter() {
        return counter;
    }

    public void close() {
        running = false;
    }
}
