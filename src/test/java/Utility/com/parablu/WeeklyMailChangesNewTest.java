/*
 * Runs WeeklyMailChangesNew.main against MongoDB and checks the HTML table it prints. Each case
 * replaces the backupdb001 database with one device, its installation time and the given batches.
 * All times are set relative to now, so rows are found by their dd/MM/yyyy date cell and the
 * checks hold on whatever day they run.
 */
package Utility.com.parablu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.bson.Document;
import org.junit.Test;

public class WeeklyMailChangesNewTest {

	@Test
	public void tabulatesTheLastSevenDays() throws Exception {
		// Installed 6 days ago. Five days ago, code 911 with 120 of 300 files gives Started,
		// Interrupted, the exit remark and (120)Completed. Three days ago, code 0 reads as resumed
		// with no end time, and a SCANNING batch counts as no attempt.
		String table = table(at(6, 8, 0), batch("911", at(5, 10, 0), at(5, 11, 0)), batch("0", at(3, 10, 0), at(3, 11, 0)),
				batch("", at(2, 10, 0), at(2, 11, 0)).append("status", "SCANNING"));
		assertTrue(table, table.contains("LAPTOP-SAMPLE"));
		assertTrue(table, row(table, 7).contains(">N/A<") && row(table, 6).contains(">N/A<"));
		String interrupted = row(table, 5);
		assertTrue(interrupted, interrupted.contains("Backup Started - 10:00:00") && interrupted.contains("Backup Interrupted - 11:00:00")
				&& interrupted.contains("User Exited the agent manually") && interrupted.contains("(120)Completed"));
		String resumed = row(table, 3);
		assertTrue(resumed, resumed.contains("Backup resumed - 10:00:00") && !resumed.contains("11:00:00"));
		for (int daysAgo : new int[] { 4, 2, 1 }) {
			assertTrue(row(table, daysAgo), row(table, daysAgo).contains(">No Attempt<"));
		}
	}

	@Test
	public void ordersTheHistoryByTimeAcrossYears() throws Exception {
		// The 911 batch lies a year back, so the batch just before day 3 is day 5's code-0 batch.
		// Day 3 therefore reads Started, not resumed as it does after a 911 batch in the first
		// test.
		String table = table(at(6, 8, 0), batch("0", at(5, 10, 0), at(5, 11, 0)),
				batch("911", at(4, 10, -1), at(4, 11, -1)), batch("0", at(3, 10, 0), at(3, 11, 0)));
		assertTrue(row(table, 3), row(table, 3).contains("Backup Started - 10:00:00"));
	}

	@Test
	public void showsABatchStartedTodayAsInProgress() throws Exception {
		// A STARTED batch at midnight today makes every one of the seven rows read In progress.
		String table = table(at(6, 8, 0), batch("", at(0, 0, 0), at(0, 0, 0)).append("status", "STARTED"));
		for (int daysAgo = 1; daysAgo <= 7; daysAgo++) {
			assertTrue(row(table, daysAgo), row(table, daysAgo).contains(">In progress<"));
		}
	}

	/** Runs main against the MongoDB stand-in holding these batches; the table it prints. */
	private static String table(long installed, Document... batches) throws Exception {
		MongoServer server = StandIns.mongo();
		try (MongoClient client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort())) {
			MongoDatabase db = client.getDatabase("backupdb001");
			// Dropped so that only the documents inserted below exist in this database.
			db.drop();
			db.getCollection("DEVICE").insertOne(new Document("userName", "sampleuser").append("deviceName", "LAPTOP-SAMPLE"));
			db.getCollection("DEVICE_BACKUP_OVERVIEW").insertOne(new Document("userName", "sampleuser")
					.append("epaInstallationDate", String.valueOf(installed)));
			db.getCollection("BACKUP_ATTEMPT").insertMany(Arrays.asList(batches));
			String printed = StandIns.printed(() -> WeeklyMailChangesNew.main(new String[] { "127.0.0.1:" + server.getLocalAddress().getPort() }));
			assertFalse(printed, printed.indexOf("<table") < 0);
			// Runs from the first <table up to, but not including, </table>.
			return printed.substring(printed.indexOf("<table"), printed.indexOf("</table>"));
		} finally {
			server.shutdownNow();
		}
	}

	private static Document batch(String errorCode, long start, long end) {
		return new Document("userName", "sampleuser").append("batchStartTimestamp", start).append("batchEndTimestamp", end)
				.append("errorCode", errorCode).append("status", "COMPLETED").append("uploadedSize", "1 MB").append("uploadedFiles", "120/300");
	}

	/** The table row of the day that many days ago. */
	private static String row(String table, int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -daysAgo);
		// Matches the date as the whole text of a cell; the row runs to the next </tr>, and a
		// missing date makes substring throw.
		int start = table.indexOf(">" + new SimpleDateFormat("dd/MM/yyyy").format(day.getTime()) + "<");
		return table.substring(start, table.indexOf("</tr>", start));
	}

	/** Epoch milliseconds of that hour, that many days and years ago. */
	private static long at(int daysAgo, int hour, int years) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DATE, -daysAgo);
		time.add(Calendar.YEAR, years);
		// Milliseconds keep the current value; only the hour, minute and second are fixed.
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		return time.getTimeInMillis();
	}
}
