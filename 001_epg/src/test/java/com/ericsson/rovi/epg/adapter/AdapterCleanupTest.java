/*
 * Runs Adapter.main once against the FTP server with the three delete flags on and cast.roles
 * blank, then checks what remains on each side.
 */
package com.ericsson.rovi.epg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ericsson.rovi.epg.EpgTestSupport;

import java.io.File;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;

/** delete.xml.files, delete.ftp.files and delete.database.files each remove what they name; a blank role list is no role. */
public class AdapterCleanupTest {

	@Test
	public void cleanupFlagsRemoveDownloadsRemoteFilesAndDatabase() throws Exception {
		File dir = EpgTestSupport.config("cleanup", "delete.xml.files", "true", "delete.ftp.files", "true",
				"delete.database.files", "true", "cast.roles", "");
		FtpServer server = EpgTestSupport.startFtpServer();
		try {
			Adapter.main(new String[0]);
		} finally {
			server.stop();
		}

		// Only the generated XML stays in output; downloads, the files on the server and the
		// metadata store are gone.
		assertEquals(1, new File(dir, "output").list((d, name) -> name.endsWith(".xml")).length);
		assertEquals(0, new File(dir, "download").list().length);
		assertEquals(0, EpgTestSupport.FTP_HOME.list().length);
		assertFalse(new File(dir, "epg.metadata").exists());
	}
}
