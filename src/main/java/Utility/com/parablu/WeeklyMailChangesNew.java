/*
 * Builds a weekly backup activity summary for one user as an HTML table and writes it to a local
 * file. main reads that user's batch records from MongoDB and turns each into a
 * BackupHistoryElement holding formatted start and end times, an action text derived from its
 * error code, and its attempt records. It then walks the seven days ending yesterday and fills one
 * EmailProps with statuses, remarks, dates and completion details for each weekday. Weekday slots
 * are keyed by Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, and times travel as
 * "MM/dd/yyyy HH:mm:ss" strings that helpers cut down to their date or time part.
 * setNoAttemptForSendmail and then setDynamicDeviceTemplate must run after the day loop, because
 * they read what it left in the EmailProps.
 */
package Utility.com.parablu;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.parablu.pcbd.domain.BackupAttempt;
import com.parablu.pcbd.domain.BackupHistoryElement;
import com.parablu.pcbd.domain.Device;
import com.parablu.pcbd.domain.DeviceBackupOverView;
import com.parablu.pcbd.domain.EmailProps;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.bson.Document;
import org.springframework.util.CollectionUtils;

/*This program is intended to generate a Weekly Activity Summary*/

public class WeeklyMailChangesNew {
	
	/**
	 * Date-only pattern used for every day comparison; two times on the same calendar day format
	 * to equal strings, so the string serves as a day key.
	 */
	private final static String MM_DD_YYYY = "MM/dd/yyyy";
	private final static String INSIDE_SEND_CLOUD_OVER_VIEW_JOB_TIMER = " @@@@@@@@@@@@@@@@@@@@@@@@@@ inside send cloud over view job timer ";
	private final static String BEFORE_SENDING_MAIL = " @@@ Before sending mail ";
	/**
	 * Status for a day with no recorded activity that falls after the agent installation day.
	 */
	private final static String NO_ATTEMPT = "No Attempt";
	private final static String NILL = " ";
	private static final String PARSE_EXCEPTION = "ParseException  ";
	private static final String INVALID_DAY_VALUE = "Invalid Day value";
	private static final String NUMBER_FORMAT_EXCEPTION = "NumberFormatException  ";
	/**
	 * Pattern of the start and end strings built by getDate; getDay and getTime later re-parse
	 * these strings with Date's own parser.
	 */
	private final static String MM_DD_YYYY_HH_MM_SS = "MM/dd/yyyy HH:mm:ss";


	/**
	 * Runs the report once: connect, load data for the fixed user name, build the statuses day by
	 * day, render the HTML, print it, write it to a file, then close the client. Database and
	 * record-parsing exceptions propagate out of main.
	 */
	public static void main(String args[]) throws Exception {

		// A first argument names the host:port to connect to instead of the fixed host.
		String mongoHost = args.length > 0 ? args[0] : "mongo-host.example:48765";
		MongoClientURI mongoClientURIBK = new MongoClientURI(
				"mongodb://dbuser:<password>@" + mongoHost + "/backupdb001");
		
		MongoClient mongoClientBK = new MongoClient(mongoClientURIBK);
		// Uses the database named in the connection string's path.
		final MongoDatabase db = mongoClientBK.getDatabase(mongoClientURIBK.getDatabase());
		// Batches and their attempts are both read from BACKUP_ATTEMPT; attempts are picked out
		// further down by a batchId field.
		MongoCollection<Document> batchDBCollection = db.getCollection("BACKUP_ATTEMPT");
		MongoCollection<Document> attemptsDBCollection = db.getCollection("BACKUP_ATTEMPT");
		MongoCollection<Document> devicebkpCol = db.getCollection("DEVICE_BACKUP_OVERVIEW");
		MongoCollection<Document> deviceColl = db.getCollection("DEVICE");
		
		// An $and holding a single condition matches the same documents as that condition alone;
		// more filters can be appended to whereQuery.
		BasicDBObject andQuery=new BasicDBObject();
		
		List<BasicDBObject> whereQuery = new ArrayList<BasicDBObject>();
		
		whereQuery.add(new BasicDBObject("userName", "sampleuser"));

		andQuery.put("$and", whereQuery);
       
		FindIterable<Document> batchList = batchDBCollection.find(andQuery);
        // first() yields null when nothing matches, which is why the overview and device are
        // null-checked before use.
        Document deviceBkpOverview = devicebkpCol.find(new BasicDBObject("userName", "sampleuser")).first();
        Document device = deviceColl.find(new BasicDBObject("userName", "sampleuser")).first();
        // Prints the size of the whole DEVICE_BACKUP_OVERVIEW collection, not only this user's
        // entries.
        System.out.println(devicebkpCol.count());
		
		List<BackupHistoryElement> backupHistoryElements = new ArrayList<>();
		for(Document document : batchList)
		{
			BackupHistoryElement backupHistoryElement = new BackupHistoryElement();
			// The ObjectId is kept as its hex string; the same string is the lookup key for the
			// attempts below.
			backupHistoryElement.setBatchId(document.getObjectId("_id").toString());
			backupHistoryElement.setDeviceName("bat");
			backupHistoryElement.setUserName("batUserName");
			backupHistoryElement.setPolicyName("policyName");
			// Timestamps are epoch milliseconds; all later day matching reads the strings produced
			// here, not the raw numbers.
			backupHistoryElement.setStartTime(getDate(document.getLong("batchStartTimestamp")));
			backupHistoryElement.setEndTime(getDate(document.getLong("batchEndTimestamp")));
			backupHistoryElement.setUploadedSize(document.getString("uploadedSize"));
			// The action text must match the literals tested in the day loop exactly, including
			// trailing periods, or the batch gets no end entry.
			backupHistoryElement.setAction(getCommentsForBackupBatch(document.getString("errorCode")));
			String uploadedFiles = document.getString("uploadedFiles");
			// uploadedFiles is read as count/total text: for "120/150", parts[0] is "120" and the
			// file count becomes 120. A non-numeric first part is only printed, and setNoOfFiles
			// is never called for that batch.
			String[] parts = uploadedFiles.split("/");
			try {
				backupHistoryElement.setNoOfFiles(Integer.parseInt(parts[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<BackupAttempt> attempts = new ArrayList<>();
			// The query value is a String, so it matches attempts only when their batchId is
			// stored as text rather than as an ObjectId.
			FindIterable<Document> attemptList = attemptsDBCollection.find(new BasicDBObject("batchId",document.getObjectId("_id").toString()));
			for(Document attempt : attemptList)
			{
				BackupAttempt backupAttempt = new BackupAttempt();
				backupAttempt.setBatchStartTimestamp(attempt.getLong("batchStartTimestamp"));
				backupAttempt.setBatchEndTimestamp(attempt.getLong("batchEndTimestamp"));
				backupAttempt.setUploadedSize(attempt.getString("uploadedSize"));
				backupAttempt.setTotalNoOfFiles(attempt.getLong("totalNoOfFiles"));
				backupAttempt.setStatus(attempt.getString("status"));
				backupAttempt.setErrorCode(attempt.getString("errorCode"));
				attempts.add(backupAttempt);
			}
			// The raw status is kept so the day loop can skip batches marked SCANNING, compared
			// without regard to case.
			backupHistoryElement.setStatus(document.getString("status"));
			backupHistoryElement.setBackupAttempts(attempts);
			backupHistoryElements.add(backupHistoryElement);
		}
		StringBuilder bodyData = new StringBuilder();		
		// A single EmailProps collects all seven days; the helpers below write into its weekday
		// slots in place.
		EmailProps tempEmail = new EmailProps();
		setDaysElementForSendmail(tempEmail);
		// Holds the action of the last non-scanning batch processed and chooses between "Backup
		// Started" and "Backup resumed". It is never reset between days, so each later pass begins
		// with the last action seen in the previous pass.
		String prviousState = "";
			// i runs from 0 to 6, giving the dates from seven days ago through yesterday, oldest
			// first; today is never examined.
			for (int i = 0; i < 7; i++) {
				String dateToCheck = getDateForApproprioteDay(i);
				// End times are "MM/dd/yyyy HH:mm:ss" strings; sort by the time they stand for.
				backupHistoryElements.sort(Comparator.comparing(element -> new Date(element.getEndTime())));
				// The date is stored in its weekday slot even when no batch ends that day, so
				// setNoAttemptForSendmail has a date to compare against the installation day.
				setDate(tempEmail, getDayOfTheWeek(dateToCheck), dateToCheck);
				for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
					if (backupHistoryElement != null){
						// Scanning batches are skipped entirely and leave prviousState untouched.
						if (!backupHistoryElement.getStatus().equalsIgnoreCase("SCANNING")) {
							// Only batches whose end falls on the day being checked are reported
							// in this pass; since each pass has a different date, a batch is
							// reported in one pass at most.
							if (dateToCheck.equals(getDay(backupHistoryElement.getEndTime()))) {
								int dayVal = getDayOfTheWeek(getDay(backupHistoryElement.getEndTime()));
								// A start is recorded only if its day is not before the first day
								// of the window, so a batch that began earlier shows only its end
								// entry. The start goes into the slot of the start day. For
								// example, a batch starting Monday at 23:50:00 and ending Tuesday
								// puts "Backup Started - 23:50:00" on Monday during Tuesday's
								// pass.
								if (isBackupStartedinWindowPeriod(
										getDay(backupHistoryElement.getStartTime()))) {
									int startDayVal = getDayOfTheWeek(getDay(backupHistoryElement.getStartTime()));
									// An empty previous action covers both the first batch and a
									// batch whose error code was blank.
									if (prviousState.equalsIgnoreCase("Successfully Completed")
											|| StringUtils.isEmpty(prviousState)) {
										setBackupStatusForDay(tempEmail, startDayVal,
												getStatusWithTime(backupHistoryElement.getStartTime(),
														"Backup Started"),
												"", getDay(backupHistoryElement.getStartTime()), "");
									} else {
										setBackupStatusForDay(tempEmail, startDayVal,
												getStatusWithTime(backupHistoryElement.getStartTime(),
														"Backup resumed"),
												"", getDay(backupHistoryElement.getStartTime()), "");
									}

								}
								System.out.println(backupHistoryElement.getEndTime()+"................"+backupHistoryElement.getAction());
								// Only five actions add an end entry. The four checks below write
								// "Backup Interrupted" with the action as the remark, and "User
								// stopped BackUp manually" writes "Aborted". A successful batch
								// and every other code add only a start entry.
								if ("User Exited the agent manually".equals(backupHistoryElement.getAction())) {
									setBackupStatusForDay(tempEmail, dayVal,
											getStatusWithTime(backupHistoryElement.getEndTime(), "Backup Interrupted"),
											backupHistoryElement.getAction(), dateToCheck,
											getCompletionDetails(backupHistoryElement));
								}
								if ("Network disconnected during backup".equals(backupHistoryElement.getAction())) {
									setBackupStatusForDay(tempEmail, dayVal,
											getStatusWithTime(backupHistoryElement.getEndTime(), "Backup Interrupted"),
											backupHistoryElement.getAction(), dateToCheck,
											getCompletionDetails(backupHistoryElement));
								}
								if ("User paused BackUp manually.".equals(backupHistoryElement.getAction())) {
									setBackupStatusForDay(tempEmail, dayVal,
											getStatusWithTime(backupHistoryElement.getEndTime(), "Backup Interrupted"),
											backupHistoryElement.getAction(), dateToCheck,
											getCompletionDetails(backupHistoryElement));
								}
								if ("Backup Deferred.".equals(backupHistoryElement.getAction())) {
									setBackupStatusForDay(tempEmail, dayVal,
											getStatusWithTime(backupHistoryElement.getEndTime(), "Backup Interrupted"),
											backupHistoryElement.getAction(), dateToCheck,
											getCompletionDetails(backupHistoryElement));
								}
								if ("User stopped BackUp manually".equals(backupHistoryElement.getAction())) {
									setBackupStatusForDay(tempEmail, dayVal,
											getStatusWithTime(backupHistoryElement.getEndTime(), "Aborted"),
											backupHistoryElement.getAction(), dateToCheck,
											getCompletionDetails(backupHistoryElement));
								}
							}
							prviousState = backupHistoryElement.getAction();
						}
					}
				}
			}
			
		// Only the installation date and the device name are taken from the database; no other
		// overview or device field is filled here.
		DeviceBackupOverView backupOverView = new DeviceBackupOverView();
		Device deviceObject = new Device();
		if (deviceBkpOverview != null) {
			backupOverView.setEpaInstallationDate(deviceBkpOverview.getString("epaInstallationDate"));
		}
		if (device != null) {
			deviceObject.setDeviceName(device.getString("deviceName"));
		}
		                                                                                       
				// Must follow the day loop, so that only weekdays still lacking any status receive
				// a fallback value.
				setNoAttemptForSendmail(tempEmail, backupHistoryElements, backupOverView);
				bodyData.append(setDynamicDeviceTemplate(deviceObject, tempEmail, backupOverView));
			
		// The same HTML is printed and then written; a write failure is only printed, and the
		// client is still closed afterwards.
		System.out.println(bodyData);
		try {
	        FileWriter myWriter = new FileWriter("/home/exampleuser/Desktop/test.html");
	        myWriter.write(bodyData.toString());
	        myWriter.close();
	        System.out.println("Successfully wrote to the file.");
	      } catch (IOException e) {
	        System.out.println("An error occurred.");
	        e.printStackTrace();
	      }
		mongoClientBK.close();
	}
	
	/**
	 * Maps an error code string to the action text used in the report. A null or blank code gives
	 * "", and so does an unlisted code, because comments starts empty. The codes are distinct, so
	 * at most one if matches; "1996", for example, yields "Backup Deferred.".
	 */
	private static String getCommentsForBackupBatch(String errorCode) {
		String comments =  "";
		if(StringUtils.isEmpty(errorCode))
		{
			return "";
		}
		if ("0".equals(errorCode)) {
			comments = "Successfully Completed";
		}
		if("909".equals(errorCode))
		{
			comments = "Network disconnected during backup";
		}
		if ("911".equals(errorCode)) {
			comments =  "User Exited the agent manually";
		}
		if ("912".equals(errorCode)) {
			comments =   "Machine Utilization exceeded during backup";
		}
		if ("2304".equals(errorCode)) {
			comments =     "Backup temporarily suspended because server is busy.Will be retried later";
		}
		if ("1992".equals(errorCode)) {
			comments =   "User paused BackUp manually.";
		}
		if ("1981".equals(errorCode)) {
			comments =   "User storage limit reached.";
		}
		if ("1996".equals(errorCode)) {
			comments =   "Backup Deferred.";
		}
		if ("1207".equals(errorCode)) {
			comments =   "User stopped BackUp manually";
		}
		if ("1208".equals(errorCode)) {
			comments =   "Admin paused BackUp manually";
		}
		if ("1209".equals(errorCode)) {
			comments =   "Admin stopped BackUp manually";
		}
		return comments;
	}

	/**
	 * Writes one status, remark, date and completion text into the slot for dayValue, 1 for Sunday
	 * through 7 for Saturday; any other value is only printed. Statuses containing "Backup
	 * Interrupted" or "Completed", non-empty completion text and non-empty remarks each get a
	 * trailing <hr> separator, and an empty remark becomes a single space. For example, "Backup
	 * Interrupted - 14:05:09" with "(120)Completed" is stored as "Backup Interrupted -
	 * 14:05:09<hr>" and "(120)Completed<hr>".
	 */
	private static void setBackupStatusForDay(EmailProps email, int dayValue, String status, String remark, String date,
			String complitionDetails) {
		if (status.contains("Backup Interrupted") || status.contains("Completed")) {
			status = status + "<hr>";
		}
		if (!StringUtils.isEmpty(complitionDetails)) {
			complitionDetails = complitionDetails + "<hr>";
		}
		String tempRemark = " ";
		if (!StringUtils.isEmpty(remark)) {
			tempRemark = remark + "<hr>";
		}
		switch (dayValue) {
		case 1:
			email.setSundayStatus(status);
			email.setSundayRemarks(tempRemark);
			email.setSundayDate(date);
			email.setSundayComplitionDetails(complitionDetails);
			break;
		case 2:
			email.setMondayStatus(status);
			email.setMondayRemarks(tempRemark);
			email.setMondayDate(date);
			email.setMondayComplitionDetails(complitionDetails);
			break;
		case 3:
			email.setTuesdayStatus(status);
			email.setTuesdayRemarks(tempRemark);
			email.setTuesdayDate(date);
			email.setTuesdayComplitionDetails(complitionDetails);
			break;
		case 4:
			email.setWednesdayStatus(status);
			email.setWednesdayRemarks(tempRemark);
			email.setWednesdayDate(date);
			email.setWednesdayComplitionDetails(complitionDetails);
			break;
		case 5:
			email.setThursdayStatus(status);
			email.setThursdayRemarks(tempRemark);
			email.setThursdayDate(date);
			email.setThursdayComplitionDetails(complitionDetails);
			break;
		case 6:
			email.setFridayStatus(status);
			email.setFridayRemarks(tempRemark);
			email.setFridayDate(date);
			email.setFridayComplitionDetails(complitionDetails);
			break;
		case 7:
			email.setSaturdayStatus(status);
			email.setSaturdayRemarks(tempRemark);
			email.setSaturdayDate(date);
			email.setSaturdayComplitionDetails(complitionDetails);
			break;
		default:
			System.out.println(INVALID_DAY_VALUE);
		}
	}

	/**
	 * Sets each weekday's display name from WeeklyMailChanges.DaysEnum and gives it a one-space
	 * remark, so that no day starts with an empty remark field.
	 */
	private static void setDaysElementForSendmail(EmailProps email) {
		email.setMonday(WeeklyMailChanges.DaysEnum.MONDAY.toString());
		email.setMondayRemark(" ");
		email.setTuesday(WeeklyMailChanges.DaysEnum.TUESDAY.toString());
		email.setTuesdayRemark(" ");
		email.setWednesday(WeeklyMailChanges.DaysEnum.WEDNESDAY.toString());
		email.setWednesdayRemark(" ");
		email.setThursday(WeeklyMailChanges.DaysEnum.THURSDAY.toString());
		email.setThursdayRemark(" ");
		email.setFriday(WeeklyMailChanges.DaysEnum.FRIDAY.toString());
		email.setFridayRemark(" ");
		email.setSaturday(WeeklyMailChanges.DaysEnum.SATURDAY.toString());
		email.setSaturdayRemark(" ");
		email.setSunday(WeeklyMailChanges.DaysEnum.SUNDAY.toString());
		email.setSundayRemark(" ");
	}

	private static String getEndDate() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 55);

		cal.add(Calendar.DATE, -1);
		Date date = cal.getTime();

		DateFormat formatter = new SimpleDateFormat(MM_DD_YYYY);

		return formatter.format(date);

	}

	private String getStartDate() {
		Calendar cal = new GregorianCalendar();
		cal.add(Calendar.DATE, -7);
		Date date = cal.getTime();

		DateFormat formatter = new SimpleDateFormat(MM_DD_YYYY);

		return formatter.format(date);
	}

	/**
	 * Returns the MM/dd/yyyy date 7 - i days before now: 0 gives the day a week ago and 6 gives
	 * yesterday. isBackupStartedinWindowPeriod uses 0 as the start of the window.
	 */
	private static String getDateForApproprioteDay(int i) {
		Calendar cal = new GregorianCalendar();
		cal.add(Calendar.DATE, -7+i);
		Date date = cal.getTime();

		DateFormat formatter = new SimpleDateFormat(MM_DD_YYYY);

		return formatter.format(date);
	}

	/**
	 * Reduces an "MM/dd/yyyy HH:mm:ss" string to its MM/dd/yyyy day by parsing it through
	 * Date(String) and reformatting it. If the catch is taken, the empty initial value is
	 * returned.
	 */
	private static String getDay(String startDate) {
		String date = "";
		try {

			SimpleDateFormat df2 = new SimpleDateFormat(MM_DD_YYYY);
			Date dateD = new Date(startDate);
			date = df2.format(dateD);
		} catch (NumberFormatException e) {
			System.out.println(NUMBER_FORMAT_EXCEPTION + e);
			System.out.println(NUMBER_FORMAT_EXCEPTION + e.getMessage());
		}
		return date;
	}

	/**
	 * Parses an MM/dd/yyyy string and returns Calendar.DAY_OF_WEEK, the same 1 (Sunday) to 7
	 * (Saturday) numbering that setDate and setBackupStatusForDay switch on.
	 */
	private static int getDayOfTheWeek(String dat) {
		SimpleDateFormat format = new SimpleDateFormat(MM_DD_YYYY);
		Date date = null;

		try {
			date = format.parse(dat);
		} catch (ParseException e) {
			System.out.println(PARSE_EXCEPTION + e);
			System.out.println(PARSE_EXCEPTION + e.getMessage());
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		return calendar.get(Calendar.DAY_OF_WEEK);

	}

	/**
	 * Formats epoch milliseconds as MM/dd/yyyy HH:mm:ss in the JVM's default time zone, so the day
	 * a batch lands on depends on the zone the job runs in.
	 */
	private static String getDate(long dateVal) {
		String date = "";
		try {

			SimpleDateFormat df2 = new SimpleDateFormat(MM_DD_YYYY_HH_MM_SS);
			Date dateD = new Date(dateVal);
			date = df2.format(dateD);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Records only the date for a weekday slot, using the same 1-to-7 numbering; status fields are
	 * left as they are.
	 */
	private static void setDate(EmailProps email, int dayValue, String date) {

		switch (dayValue) {
		case 1:
			email.setSundayDate(date);
			break;
		case 2:
			email.setMondayDate(date);
			break;
		case 3:
			email.setTuesdayDate(date);
			break;
		case 4:
			email.setWednesdayDate(date);
			break;
		case 5:
			email.setThursdayDate(date);
			break;
		case 6:
			email.setFridayDate(date);
			break;
		case 7:
			email.setSaturdayDate(date);
			break;
		default:
			System.out.println(INVALID_DAY_VALUE);
		}

	}

	private static void setBackupStatusForPreviousDays(EmailProps email, List<Integer> batchStartDayValue,
			String batchId) {
		String status = "In progress";
		batchStartDayValue.stream().forEach(dayValue -> {
			switch (dayValue) {
			case 1:
				email.setSundayStatus(status);
				break;
			case 2:
				email.setMondayStatus(status);
				break;
			case 3:
				email.setTuesdayStatus(status);
				break;
			case 4:
				email.setWednesdayStatus(status);
				break;
			case 5:
				email.setThursdayStatus(status);
				break;
			case 6:
				email.setFridayStatus(status);
				break;
			case 7:
				email.setSaturdayStatus(status);
				break;
			default:
				System.out.println(INVALID_DAY_VALUE);
			}
		});
	}

	/**
	 * Returns the full weekday name, in the default locale, for the day that lies day days back. 7
	 * names today's weekday one week ago, which matches the date from getDateForApproprioteDay(0).
	 */
	private static String getWeekDay(int day) {
		Calendar cal = Calendar.getInstance();
		// the day of the week spelled out completely
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");

		if (day != 0) {
			cal.add(Calendar.DATE, -day);
		}
		return simpleDateformat.format(cal.getTime());
	}

	/**
	 * Uses the same offset as getWeekDay but prints the date day-first as dd/MM/yyyy, unlike the
	 * month-first strings used for matching.
	 */
	private static String getWeekDate(int day) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd/MM/yyyy");

		if (day != 0) {
			cal.add(Calendar.DATE, -day);
		}
		return simpleDateformat.format(cal.getTime());
	}

	/**
	 * Returns the status list of the weekday that lies day days back, so table rows 7 down to 1
	 * show the slots filled during passes i = 0 to 6. Returns null only for an out-of-range
	 * weekday, and the template helpers render that as an empty cell.
	 */
	private static List<String> getStatus(int day, EmailProps email) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -day);
		int dayValue = cal.get(Calendar.DAY_OF_WEEK);

		switch (dayValue) {
		case 1:
			return email.getSundayStatus();

		case 2:
			return email.getMondayStatus();

		case 3:
			return email.getTuesdayStatus();

		case 4:
			return email.getWednesdayStatus();

		case 5:
			return email.getThursdayStatus();

		case 6:
			return email.getFridayStatus();

		case 7:
			return email.getSaturdayStatus();

		default:
			System.out.println(INVALID_DAY_VALUE);
		}
		return null;
	}

	/**
	 * Uses the same day-to-slot mapping as getStatus, but returns the remarks column.
	 */
	private static List<String> getRemarks(int day, EmailProps email) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -day);
		int dayValue = cal.get(Calendar.DAY_OF_WEEK);
		switch (dayValue) {
		case 1:
			return email.getSundayRemarks();

		case 2:
			return email.getMondayRemarks();

		case 3:
			return email.getTuesdayRemarks();

		case 4:
			return email.getWednesdayRemarks();

		case 5:
			return email.getThursdayRemarks();

		case 6:
			return email.getFridayRemarks();

		case 7:
			return email.getSaturdayRemarks();

		default:
			System.out.println(INVALID_DAY_VALUE);
		}
		return null;
	}

	/**
	 * Uses the same day-to-slot mapping, but returns the completion texts, which are file counts
	 * built by getCompletionDetails.
	 */
	private static List<String> getCompletionPercentage(int day, EmailProps email) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -day);
		int dayValue = cal.get(Calendar.DAY_OF_WEEK);
		switch (dayValue) {
		case 1:
			return email.getSundayComplitionDetails();

		case 2:
			return email.getMondayComplitionDetails();

		case 3:
			return email.getTuesdayComplitionDetails();

		case 4:
			return email.getWednesdayComplitionDetails();

		case 5:
			return email.getThursdayComplitionDetails();

		case 6:
			return email.getFridayComplitionDetails();

		case 7:
			return email.getSaturdayComplitionDetails();

		default:
			System.out.println(INVALID_DAY_VALUE);
		}
		return null;
	}

	private static List<Integer> getDaysOfBatch(String activityStartDateString, int currentDayTemp) {
		int currentDay = currentDayTemp;
		String batchStartDateString = getDateForApproprioteDay(0);
		Date activityStartTime = null;
		Date batchStartTime = null;
		SimpleDateFormat format = new SimpleDateFormat(MM_DD_YYYY);
		try {
			activityStartTime = format.parse(activityStartDateString);
			batchStartTime = format.parse(batchStartDateString);

		} catch (ParseException e) {
			System.out.println(PARSE_EXCEPTION + e);
			System.out.println(PARSE_EXCEPTION + e.getMessage());
		}
		Date date;
		if (activityStartTime != null && activityStartTime.before(batchStartTime)) {
			date = batchStartTime;
		} else {
			date = activityStartTime;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int startDay = calendar.get(Calendar.DAY_OF_WEEK);
		List<Integer> days = new ArrayList<Integer>();
		if (startDay > currentDay) {
			currentDay = currentDay + 7;
		}
		if (activityStartTime != null && !activityStartTime.before(batchStartTime)) {
			startDay++;
		}
		for (int i = startDay; i < currentDay; i++) {
			int day = i % 7;
			if (day == 0) {
				day = 7;
			}
			days.add(day);
		}
		return days;
	}

	/**
	 * Appends <br> after each entry, so [A, B] gives "A<br>B<br>"; a null or empty list gives "".
	 */
	private static String getMultipleStatusTemplate(List<String> statusList) {
		StringBuilder statusTemplate = new StringBuilder();
		if (!CollectionUtils.isEmpty(statusList)) {
			statusList.forEach(status -> {
				statusTemplate.append(status).append("<br>");
			});
		}
		return statusTemplate.toString();

	}

	/**
	 * Joins entries the same way as getMultipleStatusTemplate; this one serves the remarks column.
	 */
	private static String getMultipleStatusTemplateRemarks(List<String> statusList) {
		StringBuilder statusTemplate = new StringBuilder();
		if (!CollectionUtils.isEmpty(statusList)) {
			statusList.forEach(status -> {
				statusTemplate.append(status).append("<br>");
			});
		}
		return statusTemplate.toString();
	}

	/**
	 * Joins entries the same way again; this one serves the completion details column.
	 */
	private static String getCompletionPercentageString(List<String> statusList) {
		StringBuilder statusTemplate = new StringBuilder();
		if (!CollectionUtils.isEmpty(statusList)) {
			statusList.forEach(status -> {
				statusTemplate.append(status).append("<br>");
			});
		}
		return statusTemplate.toString();
	}

	/**
	 * Fills every weekday whose status list is still empty, in priority order. It writes "In
	 * progress" when checkIsBkpRunning holds. Otherwise it writes "N/A" when the day is not after
	 * the installation day or the data needed to decide is missing. In every other case it writes
	 * "No Attempt". checkIsBkpRunning does not depend on the day, so it returns the same answer
	 * for every empty weekday.
	 */
	private static void setNoAttemptForSendmail(EmailProps email, List<BackupHistoryElement> backupHistoryElements, DeviceBackupOverView deviceBkpOverview) {
		if (CollectionUtils.isEmpty(email.getMondayStatus())) {
			// check for backup run
			if(checkIsBkpRunning(backupHistoryElements)){
				email.setMondayStatus("In progress");
			} else if(!checkDeviceRegisterIsAfter(deviceBkpOverview, email.getMondayDate())){
				email.setMondayStatus("N/A");
			}else {
				email.setMondayStatus(NO_ATTEMPT);
			}

		}
		if (CollectionUtils.isEmpty(email.getTuesdayStatus())) {
			// check for backup run
			if(checkIsBkpRunning(backupHistoryElements)){
				email.setTuesdayStatus("In progress");
			} else if(!checkDeviceRegisterIsAfter(deviceBkpOverview, email.getTuesdayDate())){
				email.setTuesdayStatus("N/A");
			}else {
				email.setTuesdayStatus(NO_ATTEMPT);
			}

		}
		if (CollectionUtils.isEmpty(email.getWednesdayStatus())) {
			// check for backup run
			if(checkIsBkpRunning(backupHistoryElements)){
				email.setWednesdayStatus("In progress");
			} else if(!checkDeviceRegisterIsAfter(deviceBkpOverview, email.getWednesdayDate())){
				email.setWednesdayStatus("N/A");
			}else {
				email.setWednesdayStatus(NO_ATTEMPT);
			}

		}
		if (CollectionUtils.isEmpty(email.getThursdayStatus())) {
			// check for backup run
			if(checkIsBkpRunning(backupHistoryElements)){
				email.setThursdayStatus("In progress");
			} else if(!checkDeviceRegisterIsAfter(deviceBkpOverview, email.getThursdayDate())){
				email.setThursdayStatus("N/A");
			}else {
				email.setThursdayStatus(NO_ATTEMPT);
			}

		}
		if (CollectionUtils.isEmpty(email.getFridayStatus())) {
			// check for running backup
			if(checkIsBkpRunning(backupHistoryElements)){
				email.setFridayStatus("In progress");
			} else if(!checkDeviceRegisterIsAfter(deviceBkpOverview, email.getFridayDate())){
				email.setFridayStatus("N/A");
			}else {
				email.setFridayStatus(NO_ATTEMPT);
			}

		}
		if (CollectionUtils.isEmpty(email.getSaturdayStatus())) {
			// check for running backup
			if(checkIsBkpRunning(backupHistoryElements)){
				email.setSaturdayStatus("In progress");
			} else if(!checkDeviceRegisterIsAfter(deviceBkpOverview, email.getSaturdayDate())){
				email.setSaturdayStatus("N/A");
			}else {
				email.setSaturdayStatus(NO_ATTEMPT);
			}

		}
		if (CollectionUtils.isEmpty(email.getSundayStatus())) {
			// check for running backup
			if(checkIsBkpRunning(backupHistoryElements)){
				email.setSundayStatus("In progress");
			} else if(!checkDeviceRegisterIsAfter(deviceBkpOverview, email.getSundayDate())){
				email.setSundayStatus("N/A");
			}else {
				email.setSundayStatus(NO_ATTEMPT);
			}
		}
	}

	/**
	 * Can return true only for a list holding exactly one non-null element; empty or longer lists
	 * give false. Parsing with the date-only pattern reads the leading MM/dd/yyyy and ignores the
	 * rest, which yields midnight of that day. The result is true only if that midnight lies after
	 * now minus eight days and also after now minus one day.
	 */
	private static boolean checkIsBkpRunning(List<BackupHistoryElement> backupHistoryElements) {
		boolean result = false;
		if(!CollectionUtils.isEmpty(backupHistoryElements)&&backupHistoryElements.size()==1&&backupHistoryElements.get(0) != null){
		
				try {
					Date batchStartDate = new SimpleDateFormat(MM_DD_YYYY).parse(backupHistoryElements.get(0).getStartTime());
					Date batchEndDate = new SimpleDateFormat(MM_DD_YYYY).parse(backupHistoryElements.get(0).getStartTime());
					
					Calendar cal = Calendar.getInstance(); 
					cal.add(Calendar.DATE, -8);
					Date mailStartDate = cal.getTime();
					boolean isBefore = mailStartDate.before(batchStartDate);
					 cal = Calendar.getInstance();
					 cal.add(Calendar.DATE, -1);
					 Date mailEndDate= cal.getTime();
					 
					 boolean isAfter   = batchEndDate.after( mailEndDate); 
					if(isAfter && isBefore){
					 	result = true;
					} 
				} catch (ParseException e) {
					System.out.println(NUMBER_FORMAT_EXCEPTION + e );
					System.out.println(NUMBER_FORMAT_EXCEPTION + e.getMessage());
				}
				
		}
		return result;
	}

	/**
	 * Returns true only when daysDate is a later calendar day than the installation day. The
	 * installation value is read as epoch milliseconds in decimal text, then formatted and
	 * re-parsed, which truncates it to midnight. So for an install on a Tuesday afternoon, a
	 * daysDate of Tuesday gives false and Wednesday gives true. A missing overview, installation
	 * date or day date also gives false.
	 */
	private static boolean checkDeviceRegisterIsAfter(DeviceBackupOverView device, String daysDate) {
		boolean result = false;
		if(device != null && StringUtils.isNotEmpty(device.getEpaInstallationDate())&&!StringUtils.isEmpty(daysDate)){
			try {
				Date date = new SimpleDateFormat(MM_DD_YYYY).parse(daysDate);
				// get epaRegistrartion date andformat
				SimpleDateFormat df2 = new SimpleDateFormat(MM_DD_YYYY);
				Date dateD = new Date(Long.parseLong(device.getEpaInstallationDate()));
				Date dateD1 = new SimpleDateFormat(MM_DD_YYYY).parse(df2.format(dateD));
				// check for Days date is after epaRegistrationDate
				boolean isAfter = date.after(dateD1);
				if (isAfter) {
					result = true;
				}
			} catch (ParseException e) {
				System.out.println(NUMBER_FORMAT_EXCEPTION + e );
				System.out.println(NUMBER_FORMAT_EXCEPTION + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Appends the clock part of a stored time to a status, so "Backup Started" at "… 09:15:00"
	 * becomes "Backup Started - 09:15:00".
	 */
	private static String getStatusWithTime(String time, String status) {
		String formatedTime = getTime(time);
		return status + " - " + formatedTime;
	}

	/**
	 * Shows the parsed file count, so 120 files give "(120)Completed"; setBackupStatusForDay later
	 * adds an <hr>.
	 */
	private static String getCompletionDetails(BackupHistoryElement backupHistoryElement) {
		return "(" + backupHistoryElement.getNoOfFiles() + ")" + "Completed";
	}

	/**
	 * Returns only the HH:mm:ss part of an "MM/dd/yyyy HH:mm:ss" string, or "" if the catch is
	 * taken.
	 */
	private static String getTime(String startDate) {
		String date = "";
		try {
			SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
			Date dateD = new Date(startDate);
			date = df2.format(dateD);
		} catch (NumberFormatException e) {
			System.out.println(NUMBER_FORMAT_EXCEPTION + e );
			System.out.println(NUMBER_FORMAT_EXCEPTION + e.getMessage());
		}
		return date;
	}

	/**
	 * Returns false only when the start day parses and falls strictly before the day a week ago.
	 * An empty or unparsable start string leaves activityStartTime null, and the method then
	 * returns true.
	 */
	private static boolean isBackupStartedinWindowPeriod(String activityStartDateString) {
		String batchStartDateString = getDateForApproprioteDay(0);
		Date activityStartTime = null;
		Date batchStartTime = null;
		SimpleDateFormat format = new SimpleDateFormat(MM_DD_YYYY);
		try {
			activityStartTime = format.parse(activityStartDateString);
			batchStartTime = format.parse(batchStartDateString);

		} catch (ParseException e) {
			System.out.println(PARSE_EXCEPTION + e);
			System.out.println(PARSE_EXCEPTION + e.getMessage());
		}
		if (activityStartTime != null && activityStartTime.before(batchStartTime)) {
			return false;
		} else {
			return true;
		}
	}

	private static boolean isdateAfter(String batchEndDate, String windowEndDate) {
		boolean isAfter = false;
		try {
			SimpleDateFormat format = new SimpleDateFormat(MM_DD_YYYY);
			if (StringUtils.isNotEmpty(batchEndDate) && StringUtils.isNotEmpty(windowEndDate)) {
				Date formatedBatchEndDate = format.parse(batchEndDate);
				Date formatedWindowEndDate = format.parse(windowEndDate);
				isAfter = formatedBatchEndDate.after(formatedWindowEndDate);
			}
		} catch (Exception e) {
			System.out.println(NUMBER_FORMAT_EXCEPTION + e );
			System.out.println(NUMBER_FORMAT_EXCEPTION + e.getMessage());
		}
		return isAfter;
	}

	/**
	 * Renders the report as a single HTML table: a device-name row, a last-successful-backup row
	 * (empty when the overview holds null), a day-wise header, then seven day rows ordered from a
	 * week ago to yesterday. Each row takes its weekday name and date from the current clock and
	 * its three data cells from the EmailProps slot for that weekday.
	 */
	private static String setDynamicDeviceTemplate(Device device, EmailProps email,
			DeviceBackupOverView bkpOverview) {
		StringBuilder bodyData = new StringBuilder();

		bodyData.append("<table class=\"table\" style=\"width:100%\">");
		bodyData.append("<thead>")
				.append("<tr align=\"center\" style=\"border: 1px solid black;\">")
				.append("<th style=\"border: 1px solid black;text-align: center\">")
					.append("Device Name")
				.append("</th>")
				.append("<th colspan=\"4\" style=\"border: 1px solid black;text-align: center\">")
					.append(device.getDeviceName())
				.append("</th>")
				.append("</tr>")
				.append("</thead>");
		bodyData.append("<tbody>")
				.append("<tr align=\"center\" style=\"border: 1px solid black;\">")
				.append("<th style=\"border: 1px solid black;text-align: center\">")
					.append("Last Successful").append("<br>").append("Backup")
				.append("</th>")
				.append("<th colspan=\"4\" style=\"border: 1px solid black;text-align: center\">")
					.append(Optional.ofNullable(bkpOverview.getLastSuccessfulBkp()).orElse(""))
				.append("</th>")
				.append("</tr>")
				.append("<tr align=\"center\" style=\"border: 1px solid black;\">")
				.append("<th colspan=\"5\" style=\"border: 1px solid black;text-align: center\">")
					.append("Day Wise Status")
				.append("</th>")
				.append("</tr>").append("<th style=\"border: 1px solid black;text-align: center\">")
					.append("Day")
				.append("</th>").append("<th style=\"border: 1px solid black;text-align: center\">")
					.append("Date")
				.append("</th>").append("<th style=\"border: 1px solid black;text-align: center\">")
					.append("Backup Status")
				.append("</th>").append("<th style=\"border: 1px solid black;text-align: center\">")
					.append("Completion Details")
				.append("<th style=\"border: 1px solid black;text-align: center\">")
					.append("Details")
				.append("</th>")
				.append("<tr align=\"center\" style=\"border: 1px solid black;\">")
					.append("<td style=\"border: 1px solid black;width:").append("20%;\">")
						.append(getWeekDay(7))
					.append("</td>")
					.append("<td style=\"border: 1px solid black;width:").append(";\">")
						.append(getWeekDate(7))
					.append("</td>")
					.append("<td style=\"border: 1px solid black;width:").append("30%;\">")
						.append(getMultipleStatusTemplate(getStatus(7, email)))
					.append("</td>").append("<td style=\"border: 1px solid black;width:").append("20%;\">")
							.append(getCompletionPercentageString(getCompletionPercentage(7, email)))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
							.append(getMultipleStatusTemplateRemarks(getRemarks(7, email)))
					.append("</td>").append("</tr>")
				.append("<tr align=\"center\" style=\"border: 1px solid black;\">")
					.append("<td style=\"border: 1px solid black;\">")
						.append(getWeekDay(6))
					.append("</td>")
					.append("<td style=\"border: 1px solid black;\">")
						.append(getWeekDate(6))
					.append("</td>")
					.append("<td style=\"border: 1px solid black;\">")
						.append(getMultipleStatusTemplate(getStatus(6, email)))
					.append("</td>")
					.append("<td style=\"border: 1px solid black;\">")
						.append(getCompletionPercentageString(getCompletionPercentage(6, email))).append("</td>")									
					.append("<td style=\"border: 1px solid black;\">")
						.append(getMultipleStatusTemplateRemarks(getRemarks(6, email)))
					.append("</td>")
				.append("</tr>")
				.append("<tr align=\"center\" style=\"border: 1px solid black;\">")
					.append("<td style=\"border: 1px solid black;\">")
						.append(getWeekDay(5))
					.append("</td>")
					.append("<td style=\"border: 1px solid black;\">")
						.append(getWeekDate(5))
					.append("</td>")
					.append("<td style=\"border: 1px solid black;\">")
						.append(getMultipleStatusTemplate(getStatus(5, email)))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getCompletionPercentageString(getCompletionPercentage(5, email))).append("</td>")									
					.append("<td style=\"border: 1px solid black;\">")
						.append(getMultipleStatusTemplateRemarks(getRemarks(5, email)))
					.append("</td>")
				.append("</tr>")
				.append("<tr align=\"center\" style=\"border: 1px solid black;\">")
					.append("<td style=\"border: 1px solid black;\">")
						.append(getWeekDay(4))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getWeekDate(4))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getMultipleStatusTemplate(getStatus(4, email)))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getCompletionPercentageString(getCompletionPercentage(4, email))).append("</td>")									
					.append("<td style=\"border: 1px solid black;\">")
						.append(getMultipleStatusTemplateRemarks(getRemarks(4, email)))
					.append("</td>")
				.append("</tr>")
				.append("<tr align=\"center\" style=\"border: 1px solid black;\">")
					.append("<td style=\"border: 1px solid black;\">")
						.append(getWeekDay(3))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getWeekDate(3))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getMultipleStatusTemplate(getStatus(3, email)))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getCompletionPercentageString(getCompletionPercentage(3, email))).append("</td>")									
					.append("<td style=\"border: 1px solid black;\">")
						.append(getMultipleStatusTemplateRemarks(getRemarks(3, email)))
					.append("</td>")
				.append("</tr>")
				.append("<tr align=\"center\" style=\"border: 1px solid black;\">")
					.append("<td style=\"border: 1px solid black;\">")
						.append(getWeekDay(2))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getWeekDate(2))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getMultipleStatusTemplate(getStatus(2, email)))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getCompletionPercentageString(getCompletionPercentage(2, email))).append("</td>")									
					.append("<td style=\"border: 1px solid black;\">")
						.append(getMultipleStatusTemplateRemarks(getRemarks(2, email)))
					.append("</td>")
				.append("</tr>")
				.append("<tr align=\"center\" style=\"border: 1px solid black;\">")
					.append("<td style=\"border: 1px solid black;\">")
						.append(getWeekDay(1))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getWeekDate(1))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getMultipleStatusTemplate(getStatus(1, email)))
					.append("</td>").append("<td style=\"border: 1px solid black;\">")
						.append(getCompletionPercentageString(getCompletionPercentage(1, email))).append("</td>")									
					.append("<td style=\"border: 1px solid black;\">")
						.append(getMultipleStatusTemplateRemarks(getRemarks(1, email)))
					.append("</td>")
				.append("</tr>")
				.append("</tbody>");

		bodyData.append("</table>")
				.append("<br>");
		return bodyData.toString();
	}
}
