package Utility.com.parablu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.bson.Document;
import org.junit.Test;

public class RebackupFromDeviceVersionTest {

	@Test
	public void queuesPresentPstFilesOfEligibleDevicesOnly() throws Exception {
		MongoServer server = StandIns.mongo();
		File properties = File.createTempFile("rebackup", ".properties");
		Files.write(properties.toPath(), ("mongoIP=127.0.0.1\nmongoPort=" + server.getLocalAddress().getPort()).getBytes());
		try (MongoClient client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort())) {
			RebackupFromDeviceVersion.main(new String[] { properties.getPath() });

			MongoDatabase db = client.getDatabase("parablu001");
			Set<String> queued = new HashSet<>();
			for (Document file : db.getCollection("RE_BACKUP").find()) {
				assertEquals("alice", file.getString("userName"));
				assertEquals("650000000000000000000001", file.getString("deviceId"));
				queued.add(file.getString("devicePath") + "/" + file.getString("fileName"));
			}
			Set<String> expected = new HashSet<>();
			expected.add("Documents/archive.pst");
			expected.add("Documents/Notes.PST");
			expected.add("Documents/Mail/archive.pst");
			assertEquals(expected, queued);
			Set<String> done = db.getCollection("DEVICE_RE_BACKUP_TEMP").find().map(d -> d.getString("deviceUUID")).into(new HashSet<>());
			assertTrue(done.contains("device-1"));
			assertFalse(done.contains("device-2") || done.contains("device-3"));
		} finally {
			server.shutdownNow();
		}
	}

	@Test
	public void comparesVersions() {
		assertEquals(0, RebackupFromDeviceVersion.VersionCompare("2.5", "2.5.0.0"));
		assertEquals(0, RebackupFromDeviceVersion.VersionCompare("2.5.2.9", "2.5.2.9"));
		assertEquals(1, RebackupFromDeviceVersion.VersionCompare("2.5.2.9", "2.5.2"));
		assertEquals(2, RebackupFromDeviceVersion.VersionCompare("2.5.2.9", "2.10"));
		assertEquals(-1, RebackupFromDeviceVersion.VersionCompare("2.05", "2.5"));
		assertTrue(RebackupFromDeviceVersion.isInstalledversionLatest("2.5.2.9", "2.6.0.0"));
		assertFalse(RebackupFromDeviceVersion.isInstalledversionLatest("2.5.2.9", "2.5.2.9"));
		assertFalse(RebackupFromDeviceVersion.isInstalledversionLatest("2.5.2.9", "2.5.1"));
		assertFalse(RebackupFromDeviceVersion.isInstalledversionLatest("2.05", "2.5"));
	}
}
