package Utility.com.parablu;

import com.mongodb.BasicDBObject;
import com.mongodb.ErrorCategory;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoWriteException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.parablu.pcbd.domain.BackUpImage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.bson.Document;
import org.bson.types.ObjectId;

public class RebackupFromDeviceVersion {

	public static void main(String[] args) throws ConfigurationException {
		// The first argument is the properties file path, and it must define both mongoIP and
		// mongoPort.
		PropertiesConfiguration config = new PropertiesConfiguration(args[0]);
		String mongoIP = config.getProperty("mongoIP").toString();
		String mongoPort = config.getProperty("mongoPort").toString();
		MongoClientURI uri = new MongoClientURI("mongodb://YOUR_DB_USER:YOUR_DB_PASSWORD@" + mongoIP + ":" + mongoPort + "/parablu001");
		@SuppressWarnings({ "deprecation", "resource" })
		MongoClient client = new MongoClient(uri);
		MongoDatabase db = client.getDatabase(uri.getDatabase());
		MongoCollection deviceColl = db.getCollection("DEVICE");
		MongoCollection reBkpCollection = db.getCollection("RE_BACKUP");
		MongoCollection deviceReBkpTmpColl = db.getCollection("DEVICE_RE_BACKUP_TEMP");

		BasicDBObject andQuery = new BasicDBObject();
		List<BasicDBObject> whereQuery = new ArrayList<BasicDBObject>();
		whereQuery.add(new BasicDBObject("deleted", false));
		whereQuery.add(new BasicDBObject("blocked", false));
		andQuery.put("$and", whereQuery);

		FindIterable<Document> devices = deviceColl.find(andQuery);
		FindIterable<Document> completedDevices = deviceReBkpTmpColl.find();
		// Prints how many devices are neither deleted nor blocked, before filtering.
		System.out.println(deviceColl.count(andQuery));
		List<Document> filteredDevice = new ArrayList<Document>();
		Set<String> completedUUIDS = new HashSet<>();
		// If reading the completed set throws, the trace is printed and the run goes on with
		// whatever UUIDs were collected, so those devices may be processed again.
		try {
			for (Document completedDevice : completedDevices) {
				if (completedDevice != null && !StringUtils.isEmpty(completedDevice.getString("deviceUUID"))) {
					completedUUIDS.add(completedDevice.getString("deviceUUID"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(completedUUIDS.size());
		// keep devices not yet processed whose client version is newer than 2.5.2.9
		for (Document dev : devices) {
			// Devices with no clientVersion are skipped silently, without even the "already done"
			// message.
			if (dev != null && !StringUtils.isEmpty(dev.getString("clientVersion"))) {
				if (!completedUUIDS.contains(dev.getString("deviceUUID"))) {
					if (isInstalledversionLatest("2.5.2.9", dev.getString("clientVersion"))) {
						filteredDevice.add(dev);
					}
				} else {
					System.out.println(dev.getString("clientVersion") + " already done so continue");
				}
			}
		}
		System.out.println(Thread.currentThread().getName() + " filter device count : " + filteredDevice.size());
		// Devices run concurrently on the common fork-join pool and share the one client and the
		// db handle; each lambda keeps its own query and folder list.
		filteredDevice.parallelStream().forEach(dev -> {
			BasicDBObject folderQuery = new BasicDBObject();
			List<BasicDBObject> folderWhereQuery = new ArrayList<BasicDBObject>();
			folderWhereQuery.add(new BasicDBObject("deviceUUID", dev.getString("deviceUUID")));
			folderWhereQuery.add(new BasicDBObject("folder", true));
			folderWhereQuery.add(new BasicDBObject("present", true));
			folderQuery.put("$and", folderWhereQuery);

			// Each device's folders and files live in the collection named by its destCollection
			// field.
			MongoCollection bkpColl = db.getCollection(dev.getString("destCollection"));
			FindIterable<Document> folders;
			List<Document> allFoldersList = new ArrayList<>();

			int skip = 0;
			while (true) {
				// Pages of 500 documents: page n skips n*500. An empty page, detected by first(),
				// which runs its own query, ends the loop.
				folders = bkpColl.find(folderQuery).skip(skip * 500).limit(500);
				if (folders.first() != null) {
					for (Document document : folders) {
						allFoldersList.add(document);
					}
					skip++;
				} else {
					break;
				}

			}

			System.out.println(Thread.currentThread().getName() + " folder is done deviceUUID :" + dev.getString("deviceUUID") +" folders size :" + allFoldersList.size());
			
			// Shared by all folder tasks of this device; any one of them can set it, and it is
			// read only after the folder stream has finished.
			AtomicBoolean failed = new AtomicBoolean();
			try {
				allFoldersList.parallelStream().forEach(folder -> {
					FindIterable<Document> files;
					// This folder's pst files by name; names are unique within one folder.
					Map<String, String> filesSet = new HashMap<>();

					BasicDBObject filesQuery = new BasicDBObject();
					String folderName = "";
					// A folder with no devicePath sits at the root, so its own path is just its
					// name; otherwise it is parent path, slash, name. Files match on this full
					// path as their devicePath.
					if (StringUtils.isEmpty(folder.getString("devicePath"))) {
						folderName = folder.getString("fileName");
					} else {
						folderName = folder.getString("devicePath") + "/" + folder.getString("fileName");
					}
					List<BasicDBObject> filesWhereQuery = new ArrayList<BasicDBObject>();
					filesWhereQuery.add(new BasicDBObject("deviceUUID", dev.getString("deviceUUID")));
					filesWhereQuery.add(new BasicDBObject("folder", false));
					filesWhereQuery.add(new BasicDBObject("present", true));
					filesWhereQuery.add(new BasicDBObject("devicePath", folderName));

					// file names ending in "pst", case-insensitive
					Pattern pattern = Pattern.compile(Pattern.quote("pst") + "$", Pattern.CASE_INSENSITIVE);
					filesWhereQuery.add(new BasicDBObject("fileName", pattern));

					filesQuery.put("$and", filesWhereQuery);

					int fileSkip = 0;
					while (true) {
						files = bkpColl.find(filesQuery).skip(fileSkip * 500).limit(500);
						if (files.first() != null) {
							for (Document document : files) {
								filesSet.put(document.getString("fileName"), document.getObjectId("_id").toString());
							}
							fileSkip++;
						} else {
							break;
						}
					}
					for (Map.Entry<String, String> entry : filesSet.entrySet()) {
						try {
							Document rebkpFile = new Document();
							// The record is read again by id, so a file removed since paging
							// yields null and is skipped without counting as a failure.
							Document bkpFile = (Document) bkpColl.find(new BasicDBObject("_id", new ObjectId(entry.getValue()))).first();
							if (bkpFile != null) {
								String folderPath = "";
								if (StringUtils.isEmpty(folder.getString("devicePath"))) {
									folderPath = folder.getString("fileName");
								} else {
									folderPath = folder.getString("devicePath") + "/" + folder.getString("fileName");
								}
								// The backup record's id is reused as the RE_BACKUP id, so an id
								// that an earlier run queued fails on the duplicate key, which the
								// catch below does not count as a failure.
								rebkpFile.put("_id", new ObjectId(entry.getValue()));
								rebkpFile.put("userName", bkpFile.getString("userName"));
								rebkpFile.put("fileName", bkpFile.getString("fileName"));
								rebkpFile.put("devicePath", bkpFile.getString("devicePath"));
								// The device's ObjectId is stored as its hex string, not as an
								// ObjectId.
								rebkpFile.put("deviceId", dev.getObjectId("_id").toString());
								reBkpCollection.insertOne(rebkpFile);
								System.out.println("inserted");
							}
						} catch (Exception e) {
							System.out.println("Exception:" + e.getLocalizedMessage());
							// Only a duplicate-key write error is tolerated; any other exception,
							// including a failed lookup, marks the device as failed.
							if (!(e instanceof MongoWriteException && ((MongoWriteException) e).getError().getCategory() == ErrorCategory.DUPLICATE_KEY)) {
								failed.set(true);
							}
						}

					}
				});

			} catch (Exception e1) {
				e1.printStackTrace();
				// An exception escaping the folder stream also fails the device, so it is not
				// marked done.
				failed.set(true);
			}
			// A device whose folder or file steps threw is left for the next run.
			if (failed.get()) {
				return;
			}
			// Recording the UUID here is what makes the next run skip this device; if this insert
			// throws, the device will be reprocessed, and its already queued files will then hit
			// duplicate keys.
			try {
				Document deviceReBkpTmp = new Document();
				deviceReBkpTmp.put("deviceUUID", dev.getString("deviceUUID"));
				deviceReBkpTmpColl.insertOne(deviceReBkpTmp);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
		});

		client.close();
	}

	/**
	 * Keeps one image per devicePath and fileName pair, the one with the latest
	 * lastServerModifiedTime. groupingBy never creates an empty group, so get() always has a
	 * value; the output order follows the hash map iteration, not the input.
	 */
	private static List<BackUpImage> getFilteredBackupImageList(List<BackUpImage> backUpImages) {
		List<BackUpImage> filteredBackUpImages = new ArrayList<>();
		Map<String, Map<String, List<BackUpImage>>> map = backUpImages.stream()
				.collect(Collectors.groupingBy(BackUpImage::getDevicePath, Collectors.groupingBy(BackUpImage::getFileName)));
		for (Map.Entry<String, Map<String, List<BackUpImage>>> entry : map.entrySet()) {
			entry.getValue().entrySet().stream().forEach(p -> {
				filteredBackUpImages.add(p.getValue().stream().sorted(Comparator.comparing(BackUpImage::getLastServerModifiedTime).reversed()).findFirst().get());
			});
		}
		return filteredBackUpImages;
	}

	public static int VersionCompare(String versionFromServer, String installedVersion) {
		int v1Len = StringUtils.countMatches(versionFromServer, ".");
		int v2Len = StringUtils.countMatches(installedVersion, ".");
		if (v1Len != v2Len) {
			int count = Math.abs(v1Len - v2Len);
			if (v1Len > v2Len) {
				for (int i = 1; i <= count; i++) {
					installedVersion = installedVersion + ".0";
				}
			} else {
				for (int i = 1; i <= count; i++) {
					versionFromServer = versionFromServer + ".0";
				}
			}
		}
		if (versionFromServer.equals(installedVersion)) {
			return 0;
		}
		String[] v1Str = StringUtils.split(versionFromServer, ".");
		String[] v2Str = StringUtils.split(installedVersion, ".");
		for (int i = 0; i < v1Str.length; i++) {
			int num1 = Integer.parseInt(v1Str[i]);
			int num2 = Integer.parseInt(v2Str[i]);
			if (num1 != num2) {
				if (num1 > num2) {
					return 1;
				} else {
					return 2;
				}
			}
		}
		return -1;
	}

	/**
	 * Only the result 2 counts as newer, so an equal version (0) or the -1 case gives false, just
	 * as an older one does.
	 */
	public static boolean isInstalledversionLatest(String versionFromServer, String installedVersion) {
		boolean result = false;
		int comparison = VersionCompare(versionFromServer, installedVersion);
		if (comparison == 1) {
			result = false;
		} else if (comparison == 2) {
			result = true;
		}

		return result;
	}
}
