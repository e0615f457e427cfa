package com.ericsson.neptune.es;

import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.search.SearchHit;

/**
 * The README's example: Example PROPERTIES_FILE WORD... indexes each word as a document, updates
 * the first, then searches and prints what it finds.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        CmsTransportClient client = new CmsTransportClient(args[0]);
        try {
            for (int i = 1; i < args.length; i++) {
                client.prepareIndex("words", "word", "" + i).setSource("word", args[i]).get();
            }
            client.update(new UpdateRequest("words", "word", "1").doc("word", args[1] + " (updated)"))
                    .get();
            client.getTransportClient().admin().indices().prepareRefresh("words").get();
            for (SearchHit hit : client.prepareSearch("words").setSize(args.length).get().getHits()) {
                System.out.println(hit.getId() + " " + hit.getSourceAsString());
            }
        } finally {
            client.close();
        }
    }
}
