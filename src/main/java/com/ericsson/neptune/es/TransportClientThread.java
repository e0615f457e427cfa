package com.ericsson.neptune.es;

/**
 * Reloads the settings of a CmsTransportClient and updates its transport addresses once every
 * update interval, until terminated.
 */
public class TransportClientThread extends Thread {

    private final CmsTransportClient client;

    private volatile boolean running = true;

    public TransportClientThread(CmsTransportClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(client.getSettings().getUpdateInterval());
            } catch (InterruptedException ex) {
                return;
            }
            client.updateSettings();
            client.updateTransportAddresses();
        }
    }

    /** Ends the thread, also while it waits, and returns once it has ended. */
    public void terminate() {
        running = false;
        interrupt();
        try {
            join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
