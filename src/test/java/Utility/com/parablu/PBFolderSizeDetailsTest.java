/*
 * Drives PBFolderSizeDetails.main end to end and checks the Report.csv it writes. Each run creates
 * site files in a temporary directory and serves them from a local SharePointStandIn HTTP server.
 * It seeds MongoDB through StandIns, points every token's sharePointUrl and the token endpoint
 * property at that server, applies the test's change, runs main and reads the file back. A
 * separate test checks the size and URL helpers directly.
 */
package Utility.com.parablu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.Test;

import standin.SharePointStandIn;

public class PBFolderSizeDetailsTest {

	private static final String HEADER = "User Name,ODB loginId,StatusCode,% Over all quota Used,Over all storage Size,PB folder Size\n";

	@Test
	public void reportsUsageAndPbFolderOfEveryUserNotDeleted() throws Exception {
		// Worked numbers against the 16 MB quota: a user with 3 MB under PB and 1 MB elsewhere
		// shows 4.00 MB and 25%. A user with 1 MB and no PB folder shows 6.25%. A user with no
		// site files gets status 404 and empty size columns.
		assertEquals(HEADER
				+ "alice,alice@example.com,200,25%,4.00 MB,3.00 MB\n"
				+ "bob,bob@example.com,200,6.25%,1.00 MB,No pb folder\n"
				+ "carol,carol@example.com,404,,,No pb folder\n", report(db -> {
				}));
	}

	@Test
	public void endsBeforeAnyReportWithoutOdbOrToken() throws Exception {
		// Renaming the customizable-details entries to ODB Disabled, or deleting every token,
		// stops main before it writes any file.
		assertNull(report(db -> db.getCollection("CLOUD_CUSTOMIZABLE_DETAILS").updateMany(new BasicDBObject(),
				new BasicDBObject("$set", new BasicDBObject("name", "ODB Disabled")))));
		assertNull(report(db -> db.getCollection("PCI_AUTHORIZATION_TOKENS").deleteMany(new BasicDBObject())));
	}

	@Test(timeout = 60000)
	public void refusedRefreshGivesStatusZeroAndARefusedNewTokenStatus401() throws Exception {
		String report = report(db -> db.getCollection("PCI_AUTHORIZATION_TOKENS").updateMany(new BasicDBObject(),
				new BasicDBObject("$unset", new BasicDBObject("refreshToken", ""))));
		// Without a refresh token the row has status 0 and no sizes.
		assertTrue(report, report.startsWith(HEADER + "alice,alice@example.com,0,,,No pb folder\n"));
		// Tokens from another server's endpoint are refused even after the refresh.
		HttpServer other = SharePointStandIn.start(0, Files.createTempDirectory("other"), 1);
		String endpoint = "http://127.0.0.1:" + other.getAddress().getPort() + "/common/oauth2/token";
		try {
			// This runs after report has set the property, so it takes effect: tokens come from
			// the second server, and the main server rejects them with 401. The next report call
			// sets the property back.
			report = report(db -> System.setProperty(Office365.TOKEN_ENDPOINT_PROPERTY, endpoint));
			assertTrue(report, report.startsWith(HEADER + "alice,alice@example.com,401,,,No pb folder\n"));
		} finally {
			other.stop(0);
		}
	}

	@Test
	public void formatsSizesAndBuildsUrls() {
		// The argument counts kilobytes: 1024 × 1024 stays 1024.00 MB while 3 × 1024 × 1024
		// becomes 3.00 GB, so exactly 1024 of a unit is not moved up to the next unit.
		assertEquals("1024.00 MB", PBFolderSizeDetails.formatFileSize(1024 * 1024));
		assertEquals("3.00 GB", PBFolderSizeDetails.formatFileSize(3 * 1024 * 1024));
		assertEquals("2.00 TB", PBFolderSizeDetails.formatFileSize(2L * 1024 * 1024 * 1024));
		String base = "https://example.sharepoint.com";
		// A login containing @ and dots maps to a /personal/ site with both turned into
		// underscores; a sites/ path keeps its form, with dots turned into underscores.
		assertEquals(base + "/personal/alice_example_com", PBFolderSizeDetails.getPersonalSite(base, "alice@example.com"));
		assertEquals(base + "/sites/team_a", PBFolderSizeDetails.getPersonalSite(base, "sites/team.a"));
		assertEquals(base + "/personal/alice_example_com/_api/web/getFolderByServerRelativeUrl('/personal/alice_example_com/PB//')"
				+ "?$select=StorageMetrics&$expand=StorageMetrics",
				PBFolderSizeDetails.getParabluLibrarySizeUrl(base, "alice@example.com", "", "", "other"));
		assertEquals(base + "/sites/team_a/_api/web/getFolderByServerRelativeUrl('/sites/team_a/PB/bob/x/')"
				+ "?$select=StorageMetrics&$expand=StorageMetrics",
				PBFolderSizeDetails.getParabluLibrarySizeUrl(base, "sites/team.a", "bob", "x", ""));
		assertEquals(base + "/sites/team_a/_api/site/usage", PBFolderSizeDetails.getParabluLibraryUsageURL(base, "sites/team.a", "bob", "x", ""));
	}

	/** Runs main against both stand-ins after prepare; the report written, or null when none is. */
	private static String report(Consumer<MongoDatabase> prepare) throws Exception {
		Path sites = Files.createTempDirectory("sites");
		file(sites.resolve("personal/alice_example_com/PB/alice/a.pst"), 3);
		file(sites.resolve("personal/alice_example_com/Documents/b.txt"), 1);
		file(sites.resolve("personal/bob_example_com/Documents/c.txt"), 1);
		HttpServer sharePoint = SharePointStandIn.start(0, sites, 16 * 1024 * 1024);
		String url = "http://127.0.0.1:" + sharePoint.getAddress().getPort();
		System.setProperty(Office365.TOKEN_ENDPOINT_PROPERTY, url + "/common/oauth2/token");
		MongoServer mongo = StandIns.mongo();
		// Deleted first so that a file left by an earlier run is never read as this run's.
		File report = new File("Report.csv");
		report.delete();
		try (MongoClient client = new MongoClient("127.0.0.1", mongo.getLocalAddress().getPort())) {
			client.getDatabase("parablu001").getCollection("PCI_AUTHORIZATION_TOKENS").updateMany(new BasicDBObject(),
					new BasicDBObject("$set", new BasicDBObject("sharePointUrl", url)));
			prepare.accept(client.getDatabase("parablu001"));
			prepare.accept(client.getDatabase("parablu"));
			PBFolderSizeDetails.main(new String[] { "127.0.0.1:" + mongo.getLocalAddress().getPort() });
			// Null when main wrote no file.
			return report.exists() ? new String(Files.readAllBytes(report.toPath())) : null;
		} finally {
			mongo.shutdownNow();
			sharePoint.stop(0);
		}
	}

	private static void file(Path path, int megabytes) throws Exception {
		Files.createDirectories(path.getParent());
		try (RandomAccessFile file = new RandomAccessFile(path.toFile(), "rw")) {
			// The long literal keeps the byte count from overflowing int; 3 gives 3,145,728 bytes.
			file.setLength(megabytes * 1024L * 1024);
		}
	}
}
