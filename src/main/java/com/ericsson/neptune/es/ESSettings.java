package com.ericsson.neptune.es;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Settings of a CmsTransportClient, read from an optional properties file. A missing or unreadable
 * file gives the defaults.
 */
public class ESSettings {

    private static Logger LOGGER = Logger.getLogger(ESSettings.class);

    private final Properties props = new Properties();

    public ESSettings(String propFileName) {
        if (propFileName == null) {
            return;
        }
        try (InputStream in = new FileInputStream(propFileName)) {
            props.load(in);
        } catch (IOException ex) {
            LOGGER.warn("Could not read " + propFileName + ", using defaults.", ex);
        }
    }

    public String getClusterName() {
        return props.getProperty("cluster.name", "elasticsearch");
    }

    public int getTransportPort() {
        return Integer.parseInt(props.getProperty("transport.tcp.port", "9300"));
    }

    /** Milliseconds between two runs of the update thread. */
    public long getUpdateInterval() {
        return Long.parseLong(props.getProperty("update.interval", "60000"));
    }
}
