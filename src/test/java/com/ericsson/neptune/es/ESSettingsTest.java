/*
 * Checks that ESSettings returns the values from a properties file, and that it falls back to its
 * defaults when no file name is given or the file does not exist.
 */
package com.ericsson.neptune.es;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ESSettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheFile() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(),
                "cluster.name=cms\ntransport.tcp.port=9301\nupdate.interval=500\n".getBytes());
        ESSettings settings = new ESSettings(file.getPath());
        assertEquals("cms", settings.getClusterName());
        assertEquals(9301, settings.getTransportPort());
        assertEquals(500, settings.getUpdateInterval());
    }

    @Test
    public void noFileOrAnUnreadableOneGivesTheDefaults() {
        // A null name skips loading entirely, while the missing path makes FileInputStream throw,
        // which the constructor logs and ignores; both leave the properties empty.
        for (String name : new String[] { null, folder.getRoot() + "/missing" }) {
            ESSettings settings = new ESSettings(name);
            assertEquals("elasticsearch", settings.getClusterName());
            assertEquals(9300, settings.getTransportPort());
            assertEquals(60000, settings.getUpdateInterval());
        }
    }
}
