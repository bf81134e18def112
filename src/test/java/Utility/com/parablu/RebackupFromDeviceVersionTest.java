/*
 * Checks RebackupFromDeviceVersion against a seeded MongoDB. main reads the database address from
 * a properties file, copies qualifying device files into RE_BACKUP and records each finished
 * device in DEVICE_RE_BACKUP_TEMP. Further tests cover a rerun after a failed or partly finished
 * device, and the version comparison helpers.
 */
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
		try (MongoClient client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort())) {
			RebackupFromDeviceVersion.main(new String[] { properties(server) });

			MongoDatabase db = client.getDatabase("parablu001");
			Set<String> queued = new HashSet<>();
			// Every queued entry must belong to the single eligible user and device, matched by
			// its id text.
			for (Document file : db.getCollection("RE_BACKUP").find()) {
				assertEquals("alice", file.getString("userName"));
				assertEquals("650000000000000000000001", file.getString("deviceId"));
				queued.add(file.getString("devicePath") + "/" + file.getString("fileName"));
			}
			Set<String> expected = new HashSet<>();
			// The .pst match ignores case and reaches nested folders.
			expected.add("Documents/archive.pst");
			expected.add("Documents/Notes.PST");
			expected.add("Documents/Mail/archive.pst");
			assertEquals(expected, queued);
			Set<String> done = db.getCollection("DEVICE_RE_BACKUP_TEMP").find().map(d -> d.getString("deviceUUID")).into(new HashSet<>());
			assertTrue(done.contains("device-1"));
			// Devices 2 and 3 from the seed must not be marked finished.
			assertFalse(done.contains("device-2") || done.contains("device-3"));
		} finally {
			server.shutdownNow();
		}
	}

	@Test
	public void leavesADeviceWhoseStepFailedForTheNextRun() throws Exception {
		MongoServer server = StandIns.mongo();
		try (MongoClient client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort())) {
			MongoDatabase db = client.getDatabase("parablu001");
			// device-5's id is a string, so each of its files fails to queue.
			db.getCollection("DEVICE").insertOne(new Document("_id", "device-5-id").append("deviceUUID", "device-5")
					.append("clientVersion", "2.6.0.0").append("deleted", false).append("blocked", false).append("destCollection", "BACKUP_FILES_1"));
			// A folder entry and a file under it, so device-5 has one .pst file to try.
			db.getCollection("BACKUP_FILES_1").insertOne(new Document("deviceUUID", "device-5").append("folder", true).append("present", true)
					.append("fileName", "Mail").append("devicePath", ""));
			db.getCollection("BACKUP_FILES_1").insertOne(new Document("deviceUUID", "device-5").append("folder", false).append("present", true)
					.append("fileName", "inbox.pst").append("devicePath", "Mail"));
			// An earlier run queued one of device-1's files but did not finish.
			Document queued = db.getCollection("BACKUP_FILES_1").find(new Document("fileName", "Notes.PST")).first();
			db.getCollection("RE_BACKUP").insertOne(new Document("_id", queued.getObjectId("_id")));

			RebackupFromDeviceVersion.main(new String[] { properties(server) });

			// The pre-queued Notes.PST entry plus device-1's other two files gives 3. The rerun
			// adds no second copy of Notes.PST and nothing for device-5, yet device-1 still
			// finishes.
			assertEquals(3, db.getCollection("RE_BACKUP").count());
			Set<String> done = db.getCollection("DEVICE_RE_BACKUP_TEMP").find().map(d -> d.getString("deviceUUID")).into(new HashSet<>());
			assertTrue(done.contains("device-1"));
			assertFalse(done.contains("device-5"));
		} finally {
			server.shutdownNow();
		}
	}

	@Test
	public void comparesVersions() {
		// Missing trailing parts count as zero, so 2.5 equals 2.5.0.0.
		assertEquals(0, RebackupFromDeviceVersion.VersionCompare("2.5", "2.5.0.0"));
		assertEquals(0, RebackupFromDeviceVersion.VersionCompare("2.5.2.9", "2.5.2.9"));
		assertEquals(1, RebackupFromDeviceVersion.VersionCompare("2.5.2.9", "2.5.2"));
		// Parts compare as numbers, not text: 5 is below 10, so the second version is higher and
		// the result is 2; a result of 1 means the first is higher.
		assertEquals(2, RebackupFromDeviceVersion.VersionCompare("2.5.2.9", "2.10"));
		// The pair 2.05 and 2.5 gives -1, a value apart from 0, 1 and 2.
		assertEquals(-1, RebackupFromDeviceVersion.VersionCompare("2.05", "2.5"));
		// True only when the second version is strictly higher; equal, lower and the -1 pair all
		// give false.
		assertTrue(RebackupFromDeviceVersion.isInstalledversionLatest("2.5.2.9", "2.6.0.0"));
		assertFalse(RebackupFromDeviceVersion.isInstalledversionLatest("2.5.2.9", "2.5.2.9"));
		assertFalse(RebackupFromDeviceVersion.isInstalledversionLatest("2.5.2.9", "2.5.1"));
		assertFalse(RebackupFromDeviceVersion.isInstalledversionLatest("2.05", "2.5"));
	}

	/** A properties file naming the stand-in's address. */
	private static String properties(MongoServer server) throws Exception {
		File properties = File.createTempFile("rebackup", ".properties");
		// Holds the two keys the run is given: mongoIP and mongoPort.
		Files.write(properties.toPath(), ("mongoIP=127.0.0.1\nmongoPort=" + server.getLocalAddress().getPort()).getBytes());
		return properties.getPath();
	}
}
