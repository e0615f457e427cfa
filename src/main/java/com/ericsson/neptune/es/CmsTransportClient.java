package com.ericsson.neptune.es;

import org.apache.log4j.Logger;
import org.elasticsearch.action.ActionFuture;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;

/**
 * This class is a wrapper for TransportClient and it is made for CMS. The
 * ESUtil.updateTransportAddresses method is called periodically to update the
 * nodes. A propFileName can also be given to help configure the client.
 */
public class CmsTransportClient {

    private static Logger LOGGER = Logger.getLogger(CmsTransportClient.class);

    /* properties for the CmsTransportClient and the TransportClient */
    private String propFileName;
    /**
     * Replaced as a whole by updateSettings, possibly from the update thread; volatile makes each
     * reader see either the old or the fully built new instance.
     */
    private volatile ESSettings esSettings;

    /* Elastic Search transport client */
    private TransportClient tc;

    /* thread that periodically updates transport addresses */
    private TransportClientThread thread;

    public CmsTransportClient() {
        this(null);
    }

    /**
     * 
     * @param propFileName
     *            properties for the TransportClient stored in a file
     */
    public CmsTransportClient(String propFileName) {
        this(propFileName, true);
    }

    /**
     * 
     * @param propFileName
     *            properties for the TransportClient stored in a file
     * @param startUpdateThread
     *            if true a tread will be started which dynamically updates the
     *            nodes to which the TransportClient is connected
     */
    public CmsTransportClient(String propFileName, boolean startUpdateThread) {
        this.propFileName = propFileName;
        this.esSettings = new ESSettings(propFileName);

        // The cluster name is read only here, so a later updateSettings can change the transport
        // port used by updates but never the cluster name.
        Settings settings = Settings.settingsBuilder()
                .put("cluster.name", esSettings.getClusterName()).build();
        tc = new TransportClient.Builder().settings(settings).build();
        LOGGER.info("Created TransportClient. Cluster name = '"
                + esSettings.getClusterName() + "'");
        // Fills the node list before returning, so the client is usable without waiting for the
        // thread; if discovery fails it starts with no addresses.
        updateTransportAddresses();

        if (startUpdateThread) {
            thread = new TransportClientThread(this);
            thread.start();
        }
    }

    public TransportClient getTransportClient() {
        return tc;
    }

    public ESSettings getSettings() {
        return esSettings;
    }

    public void updateTransportAddresses() {
        ESUtil.updateTransportAddresses(tc, esSettings.getTransportPort());
    }

    public void updateSettings() {
        this.esSettings = new ESSettings(propFileName);
    }

    /**
     * Tells the thread to stop before closing the client it updates. Nulling the fields makes a
     * second close do nothing, but the request methods below then throw NullPointerException.
     */
    public void close() {
        if (thread != null) {
            thread.terminate();
            thread = null;
        }
        if (tc != null) {
            tc.close();
            tc = null;
        }
    }

    /* methods for easier access to TransportClient */
    public SearchRequestBuilder prepareSearch(String... indices) {
        return tc.prepareSearch(indices);
    }

    public IndexRequestBuilder prepareIndex(String index, String type,
            String id) {
        return tc.prepareIndex(index, type, id);
    }

    public ActionFuture<UpdateResponse> update(UpdateRequest request) {
        return tc.update(request);
    }
}
