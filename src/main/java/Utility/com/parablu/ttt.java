/*
 * Prints a CHUNK_DETAIL_ collection name picked from the hash of one fixed string, then the
 * base-36 folder token that getUniqueODUserFolder derives from each of several fixed device UUIDs.
 */
package Utility.com.parablu;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ttt {

	private static final String MM_DD_YYYY = "MM/dd/yyyy";
	private static final String PARSE_EXCEPTION = " ParseException  :";
	private static final String ERROR_TRYING_TO_ADD_USER = " Error trying to add user ";
	private static final String MSG = " msg ";
	private static final String EXCEPTION = "Exception :";
	private static final String REPORT_GENERATED_ON = "Report generated on ";
	private static final String DD_MM_YYYY = "dd-MMM-yyyy";
	private static final String NUMBER_FORMAT_EXCEPTION = "NumberFormatException  ";
	private static final String INVALID_DATE_VALUE = "Invalid date value ....";
	private static final String STATUS_STARTED = "STARTED";
	private static final String MM_DD_YYYY_HH_MM_SS = "MM/dd/yyyy HH:mm:ss";
	private static final String YYYY_MM_DD = "yyyy/MM/dd";
	private static final String USER_NAME = "User Name";
	private static final String DEVICE_NAME = "Device Name";
	private static final String RESTORE = "RESTORE";

	public static void main(String[] args) {

		int hashCode = Arrays.hashCode("cccda8fd4759e00390d5c93f91541e20".getBytes());
		// The remainder of an int by 101 lies between -100 and 100, so the absolute value picks
		// one of 101 suffixes, 0 to 100.
		int chunkDetailDest = Math.abs(hashCode % 101);
		System.out.println("CHUNK_DETAIL_" + chunkDetailDest);
		System.out.println("d55f117c880c65b808c5e01e817a5faa " + getUniqueODUserFolder("d55f117c880c65b808c5e01e817a5faa"));
		System.out.println("53f3f7fe8369e48b189c0391ae0ef883 " + getUniqueODUserFolder("53f3f7fe8369e48b189c0391ae0ef883"));
		System.out.println("94d2040e066fba3a5328aa2acd0546dc " + getUniqueODUserFolder("94d2040e066fba3a5328aa2acd0546dc"));
		System.out.println("49bb377633c6b1074b991167e622c1c8 " + getUniqueODUserFolder("49bb377633c6b1074b991167e622c1c8"));
		System.out.println("63602fbec74285394693a418942a850f " + getUniqueODUserFolder("63602fbec74285394693a418942a850f"));
		System.out.println("de40edd0c340538fb58df71c87f9eadb " + getUniqueODUserFolder("de40edd0c340538fb58df71c87f9eadb"));

	}

	/**
	 * The MD5 text is turned into bytes, and its first 8 bytes are read big-endian as one long,
	 * printed in base 36; the text must give at least 8 bytes or getLong throws
	 * BufferUnderflowException.
	 */
	private static String getUniqueODUserFolder(String deviceUUID) {
		String convertedString = "";
		String md5Val = MD5Generator.generateMD5OfString(deviceUUID);

		// first 8 bytes of the MD5 text as a base-36 number
		Long l = ByteBuffer.wrap(md5Val.getBytes()).getLong();
		convertedString = Long.toString(l, 36);

		return convertedString;

	}

	/**
	 * Returns epoch milliseconds for the current local time shifted by i - 7 days: i = 0 gives one
	 * week ago, i = 7 gives now, with the time of day kept.
	 */
	private static long getDateForApproprioteDayTimeStamp(int i) {

		Calendar cal = new GregorianCalendar();
		cal.add(Calendar.DAY_OF_MONTH, -7 + i);
		Date date = cal.getTime();
		return date.getTime();

	}

}
