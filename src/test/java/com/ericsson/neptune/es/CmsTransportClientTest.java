/*
 * Tests CmsTransportClient against properties files written at run time and, in one case, an
 * embedded Elasticsearch node. Each settings file comes from writeProps. The addresses helper
 * turns the client's transport addresses into host:port strings, which are compared with nodes,
 * the pair of loopback addresses the tests expect for a port. Port changes are checked two ways:
 * by calling updateSettings and then updateTransportAddresses directly, and by waiting for the
 * background update thread.
 */
package com.ericsson.neptune.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;
import org.elasticsearch.search.SearchHits;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CmsTransportClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Replaces the properties file in one step, so the update thread never reads half of it. */
    private String writeProps(int port) throws Exception {
        // The temporary file is created in the same folder as the target, so the move stays within
        // one directory.
        Path tmp = folder.newFile().toPath();
        Path props = folder.getRoot().toPath().resolve("es.properties");
        // An update interval of 100 ms lets the update thread pick up a rewritten file well within
        // the polling budget of updateThreadFollowsTheFileUntilClosed.
        Files.write(tmp, ("transport.tcp.port=" + port + "\nupdate.interval=100\n").getBytes());
        Files.move(tmp, props, StandardCopyOption.REPLACE_EXISTING);
        return props.toString();
    }

    private static Set<String> addresses(CmsTransportClient client) {
        Set<String> result = new HashSet<String>();
        for (TransportAddress addr : client.getTransportClient().transportAddresses()) {
            result.add(addr.getHost() + ":" + addr.getPort());
        }
        return result;
    }

    private static Set<String> nodes(int port) {
        return new HashSet<String>(Arrays.asList("127.0.0.1:" + port, "127.0.0.2:" + port));
    }

    @Test
    public void discoverNodesResolvesEveryAddressOfTheName() throws Exception {
        assertEquals(new HashSet<String>(Arrays.asList("127.0.0.1", "127.0.0.2")),
                ESUtil.discoverNodes());
    }

    @Test
    public void updateTransportAddressesFollowsTheReloadedPort() throws Exception {
        CmsTransportClient client = new CmsTransportClient(writeProps(9391), false);
        try {
            assertEquals(nodes(9391), addresses(client));
            writeProps(9392);
            // The settings are reloaded before the addresses are rebuilt, so the rebuild sees port
            // 9392 rather than 9391.
            client.updateSettings();
            client.updateTransportAddresses();
            assertEquals(nodes(9392), addresses(client));
        } finally {
            client.close();
        }
    }

    @Test
    public void updateThreadFollowsTheFileUntilClosed() throws Exception {
        CmsTransportClient client = new CmsTransportClient(writeProps(9393));
        writeProps(9394);
        // Polls at most 100 times with 50 ms pauses, about 5 seconds in all, and stops as soon as
        // both addresses are on port 9394.
        for (int i = 0; i < 100 && !addresses(client).equals(nodes(9394)); i++) {
            Thread.sleep(50);
        }
        assertEquals(nodes(9394), addresses(client));
        // The loop below expects close to have ended the update thread by the time it returns, not
        // merely to have signalled it.
        client.close();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread instanceof TransportClientThread);
        }
        // A second close is expected to return without throwing.
        client.close();
    }

    private static SearchHits search(CmsTransportClient client, QueryBuilder query) {
        // Refreshing the index makes the documents indexed just before visible to the search.
        client.getTransportClient().admin().indices().prepareRefresh("docs").get();
        return client.prepareSearch("docs").setQuery(query).get().getHits();
    }

    @Test
    public void indexesSearchesAndUpdatesOnARealNode() throws Exception {
        // The same file configures both the embedded node and the client, so their cluster name
        // and transport port agree.
        String file = getClass().getResource("/es-test.properties").getPath();
        Node node = NodeBuilder.nodeBuilder().settings(Settings.settingsBuilder()
                .loadFromPath(Paths.get(file)).put("path.home", "target/es")
                .put("network.host", "127.0.0.1").put("http.enabled", false)).node();
        CmsTransportClient client = new CmsTransportClient(file);
        try {
            client.prepareIndex("docs", "doc", "1").setSource("word", "one").get();
            client.prepareIndex("docs", "doc", "2").setSource("word", "two").get();
            assertEquals(2, search(client, QueryBuilders.matchAllQuery()).getTotalHits());
            client.update(new UpdateRequest("docs", "doc", "2").doc("word", "three")).get();
            // After the update, document 2 should be the only match for the term three, since its
            // old word two was replaced.
            SearchHits hits = search(client, QueryBuilders.termQuery("word", "three"));
            assertEquals(1, hits.getTotalHits());
            assertEquals("2", hits.getAt(0).getId());
        } finally {
            client.close();
            node.close();
        }
    }
}
