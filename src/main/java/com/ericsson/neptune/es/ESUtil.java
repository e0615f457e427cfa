/*
 * Keeps an Elasticsearch TransportClient's address list in step with the hosts that DNS currently
 * returns for one fixed name. discoverNodes resolves that name to a set of IP strings, and
 * updateTransportAddresses compares that set with the client's current addresses on the given
 * port, removing stale ones and adding missing ones.
 */
package com.ericsson.neptune.es;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.common.transport.TransportAddress;

public class ESUtil {

    private static Logger LOGGER = Logger.getLogger(ESUtil.class);

    private ESUtil() {
        /* static utility class */
    }

    /** DNS name used to look for all ES nodes */
    private static final String ES_NODES_DNS = "es-nodes.service";

    /**
     * Collects the address of every record the name resolves to; duplicates collapse in the set,
     * and a failed lookup throws UnknownHostException.
     */
    public static Set<String> discoverNodes() throws UnknownHostException {
        Set<String> hosts = new HashSet<String>();
        InetAddress[] hostsArray = InetAddress.getAllByName(ES_NODES_DNS);
        if (hostsArray != null) {
            for (InetAddress addr : hostsArray) {
                hosts.add(addr.getHostAddress());
            }
        }
        return hosts;
    }

    public static boolean updateTransportAddresses(TransportClient client,
            int port) {
        Set<String> newNodes;
        try {
            newNodes = discoverNodes();
        } catch (Exception ex) {
            LOGGER.warn("Could not discover ES nodes.", ex);
            return false;
        }
        /* remove old nodes */
        for (TransportAddress addr : client.transportAddresses()) {
            // A known host on a different port is removed here and, as it stays in newNodes, is
            // added again below with the requested port.
            if (newNodes.contains(addr.getHost()) && addr.getPort() == port) {
                /* node already exists, don't add it again */
                newNodes.remove(addr.getHost());
            } else {
                client.removeTransportAddress(addr);
                LOGGER.info("Removed address " + addr.getHost() + ":"
                        + addr.getPort());
            }
        }
        /* add new nodes */
        for (String ip : newNodes) {
            TransportAddress addr = new InetSocketTransportAddress(
                    new InetSocketAddress(ip, port));
            client.addTransportAddress(addr);
            LOGGER.info("Added address " + ip + ":" + port);
        }
        return true;
    }
}
