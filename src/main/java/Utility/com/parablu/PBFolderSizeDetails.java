/*
 * Writes Report.csv with, for each user not marked deleted, the quota usage of their SharePoint
 * personal site and the size of its PB folder. main first checks that the CLOUD document links a
 * customizable detail named "ODB Enabled". It then loads one authorization token document and
 * reuses a single token element for every user, changing only its account and email id per row.
 * For each user, getSiteUsage runs before getSizeOfFolder; both build their URLs through
 * getPersonalSite, retry once after a 401, and report HTTP and parse failures through their return
 * values. formatFileSize turns the kilobyte counts into MB, GB or TB cells.
 */
package Utility.com.parablu;

import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.parablu.pcbd.domain.PciAuthorizationTokenElement;

import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.bson.Document;
import org.json.JSONObject;

public class PBFolderSizeDetails {



	private static final String PERSONAL_URL = "/personal/";
	private static final String BEARER = "Bearer ";
	
	public static final String HEADER_KEY_ACCEPT = "Accept";
	public static final String HEADER_VALUE_APPLICATION_JSON = "application/json;odata=verbose";
	public static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";
	
	
	/**
	 * args[0] is a MongoDB host:port, which is used for both the parablu001 and parablu databases.
	 * If args is empty, reading args[0] already throws ArrayIndexOutOfBoundsException before the
	 * emptiness check can run.
	 */
	public static void main(String[] args) throws ConfigurationException{

		if(StringUtils.isEmpty(args[0])){
			System.out.println("mongoIP or port cannot be empty in config file...Please configure and run again :)");

			throw new ArrayIndexOutOfBoundsException();
		}

		
		System.out.println("mongo IP:Port "+args[0]);
		MongoClientURI uri = new MongoClientURI("mongodb://reportuser:PASSWORD_PLACEHOLDER@"+args[0]+"/parablu001"); 
		MongoClient client = new MongoClient(uri);
		MongoDatabase db = client.getDatabase(uri.getDatabase());
		MongoClientURI uriPar = new MongoClientURI("mongodb://reportuser:PASSWORD_PLACEHOLDER@"+args[0]+"/parablu"); 
		MongoClient clientPar = new MongoClient(uriPar);
		MongoDatabase dbPar = clientPar.getDatabase(uriPar.getDatabase());
		
		MongoCollection cloudCollection = dbPar.getCollection("CLOUD");
		MongoCollection cloudCustomiCollection = dbPar.getCollection("CLOUD_CUSTOMIZABLE_DETAILS");
		
		Document cloud = (Document) cloudCollection.find().first();
		List<DBRef> customaizable = (List<DBRef>) cloud.get("cloudCustomisableDetails");

		boolean isOdbEnabled  = false;
		for(DBRef cust:customaizable){
			Document cu = (Document) cloudCustomiCollection.find(new BasicDBObject("_id",cust.getId())).first();
			// A linked entry only has to exist with this exact name; no other field of it is read.
			// The first match ends the search.
			if(cu!=null && StringUtils.isNotEmpty(cu.getString("name")) &&( cu.getString("name").equals("ODB Enabled"))){
				isOdbEnabled = true;
				break;
			}
		}
		if(!isOdbEnabled){
			System.out.println("ODB Enabled is false.... so return");
			// Both clients are closed on every early return, because each holds its own connection
			// pool.
			client.close();
			clientPar.close();
			return;
		}
		
		MongoCollection tokenCollection = db.getCollection("PCI_AUTHORIZATION_TOKENS");

		Document tokenDoc = (Document) tokenCollection.find().first();
		if(tokenDoc == null ){
			System.out.println("PCI_AUTHORIZATION_TOKENS is null so return");
			client.close();
			clientPar.close();
			return;
		}

		PciAuthorizationTokenElement pciAuthorizationTokenElement = new PciAuthorizationTokenElement();
		pciAuthorizationTokenElement.setAccessToken(tokenDoc.getString("accessToken"));
		pciAuthorizationTokenElement.setAuthenticationToken(tokenDoc.getString("authenticationToken"));
		pciAuthorizationTokenElement.setClientId(tokenDoc.getString("clientId"));
		pciAuthorizationTokenElement.setSharePointUrl(tokenDoc.getString("sharePointUrl"));
		pciAuthorizationTokenElement.setClientSecret(tokenDoc.getString("clientSecret"));
		pciAuthorizationTokenElement.setCloudName(tokenDoc.getString("cloudName"));
		pciAuthorizationTokenElement.setRefreshToken(tokenDoc.getString("refreshToken"));
		pciAuthorizationTokenElement.setSharePointUrl(tokenDoc.getString("sharePointUrl"));

		MongoCollection userDBCollection = db.getCollection("USER");
		// An $and holding a single condition matches exactly as {deleted:false} would. Documents
		// without a deleted field do not match.
		BasicDBObject andQuery = new BasicDBObject();
		List<BasicDBObject> whereQuery = new ArrayList<BasicDBObject>();


		whereQuery.add(new BasicDBObject("deleted", false));

		andQuery.put("$and", whereQuery);

		FindIterable<Document> users =  userDBCollection.find(andQuery);
		StringBuilder builder =  new StringBuilder();
		builder.append("User Name,ODB loginId,StatusCode,% Over all quota Used,Over all storage Size,PB folder Size"+"\n");
		// An exception for one user is caught here, so that user's row is dropped and the loop
		// moves on.
		for(Document user:users){
			// Marks where this user's row begins, so the catch can cut away a half-written row,
			// such as a name and id already appended before a later cast fails.
			int rowStart = builder.length();
			try{
				String userODBID = "";
				// odbLoginId wins when it is non-empty; otherwise emailId is used. If both are
				// missing, the URL builder inside getSiteUsage dereferences null outside its try,
				// and the row is dropped.
				if(!StringUtils.isEmpty(user.getString("odbLoginId"))){
					userODBID = user.getString("odbLoginId");
				}else{
					userODBID = user.getString("emailId");
				}
				
				
				pciAuthorizationTokenElement.setAccountId(userODBID);
				pciAuthorizationTokenElement.setEmailId(userODBID);
				
				Object[] result = getSiteUsage(pciAuthorizationTokenElement, "");
				long storageSize = getSizeOfFolder(pciAuthorizationTokenElement , "");
				builder.append(user.getString("userName")+",");
				builder.append(userODBID+",");
				// A failed usage call still fills the status column, then leaves the percent and
				// overall-size cells empty. For example, "401,,," keeps the PB size in the sixth
				// column.
				if((int) result[0]!=HttpStatus.SC_OK){
					builder.append((int)result[0]+",,,");	
				}else{
					// A "##.###" pattern has no mandatory integer digit and at most three
					// decimals, so 12.34567 prints as 12.346 and 0.5 as .5.
					String pattern = "##.###";
					DecimalFormat decimalFormat = new DecimalFormat(pattern);
					String format = decimalFormat.format((float) result[1]);
					// Storage arrives in bytes. Dividing by 1024 gives the kilobytes that
					// formatFileSize expects.
					builder.append((int)result[0]+","+format+"%,"+formatFileSize((long)result[2]/1024)+",");
				}
				// Zero covers both an empty folder and every failure path of getSizeOfFolder, so
				// all of these print "No pb folder".
				if(storageSize!=0) {
					storageSize=storageSize/1024;
					builder.append(formatFileSize(storageSize));
				}
				else {
					builder.append("No pb folder");
				}
				builder.append("\n");	
				System.out.println(builder.toString());
			}catch(Exception e){
				e.printStackTrace();
				builder.setLength(rowStart);
			}	
		}
		try{
		System.out.println(builder.toString());
		// Relative to the working directory; an existing Report.csv is overwritten.
		FileWriter fw = new FileWriter("Report.csv");
		
		fw.write(builder.toString());
		fw.close();
		}catch(Exception e){System.out.println(e);}
		client.close();
		clientPar.close();
	}
	
	
	/**
	 * Returns TotalFileStreamSize in bytes for the PB folder under the account's personal site, or
	 * 0 when the request does not end in 200 or any step throws. cloudStoragePath is appended
	 * after the PB segment.
	 */
	public static long getSizeOfFolder(PciAuthorizationTokenElement pciTokenElement,String cloudStoragePath)
	{
		String userNameToGetUrl ="" ;
		String paraBluFolderPath = getParabluLibrarySizeUrl(pciTokenElement.getSharePointUrl(),pciTokenElement.getAccountId(),userNameToGetUrl, cloudStoragePath,"");
		long folderSize = 0L;
		HttpGet httpGet = new HttpGet(paraBluFolderPath);
	
		httpGet.addHeader("Authorization",BEARER + pciTokenElement.getAccessToken());
		httpGet.addHeader(HEADER_KEY_ACCEPT,HEADER_VALUE_APPLICATION_JSON);
		HttpResponse result=null;
		try
		{
			HttpClient httpclient = HttpClientUtil.getSSlConnection();
			result = httpclient.execute(httpGet);
			int statusCode = result.getStatusLine().getStatusCode();
			// Token expired: refresh it and retry
			if (statusCode == HttpStatus.SC_UNAUTHORIZED)
			{
				// Retried once with the new token; a second 401 is handled like any other status.
				pciTokenElement = Office365.getAccessToken(pciTokenElement);
				// The first response body is consumed so its connection is freed before the same
				// request is sent again.
				EntityUtils.consume(result.getEntity());
				httpGet.setHeader("Authorization",BEARER + pciTokenElement.getAccessToken());
				result = httpclient.execute(httpGet);
				statusCode = result.getStatusLine().getStatusCode();
			}
			if(statusCode != HttpStatus.SC_OK)
			{
				return folderSize;
			}

			String json = EntityUtils.toString(result.getEntity());
			JSONObject jsonObject = new JSONObject(json);
			// optString yields an empty string, not null, for a missing key. So a response without
			// "d" reaches the reparse below, which throws into the catch.
			String itemCount = jsonObject.optString("d");
			if(itemCount != null)
			{
				jsonObject = new JSONObject(itemCount);
				String storageMetrics= jsonObject.optString("StorageMetrics");
				jsonObject = new JSONObject(storageMetrics);
				itemCount = jsonObject.optString("TotalFileStreamSize");
				// Any parse failure is caught below and leaves folderSize at 0, the same as an empty
				// folder.
				folderSize = Long.parseLong(itemCount);

			}
		}catch (Exception e){
			System.out.println(Thread.currentThread().getName()+" "+e);
			System.out.println(Thread.currentThread().getName()+" Exception While Getting Count of Files In Folder :"+e.getMessage());
		}
		finally{
			// Runs on every path, including the early return for a non-200 status.
			httpGet.releaseConnection();
		}
		return folderSize;
	}
	
	
	/**
	 * Returns {status int, percent Float, storage bytes Long}. Slot 0 stays 0 if the request never
	 * completed. If parsing fails after a 200, slots 1 and 2 stay null, so the unboxing in main
	 * throws and that user's row is dropped.
	 */
	public static Object[] getSiteUsage(PciAuthorizationTokenElement pciTokenElement,String cloudStoragePath)
	{	
		Object[] resultValues = new Object[3];
		int statusCode = 0;
		resultValues[0]=statusCode;
		String userNameToGetUrl ="";
		String paraBluFolderPath = getParabluLibraryUsageURL(pciTokenElement.getSharePointUrl(),pciTokenElement.getAccountId(),userNameToGetUrl, cloudStoragePath,"");
		HttpGet httpGet = new HttpGet(paraBluFolderPath);
		httpGet.addHeader("Authorization",BEARER + pciTokenElement.getAccessToken());
		httpGet.addHeader(HEADER_KEY_ACCEPT,HEADER_VALUE_APPLICATION_JSON);
		HttpResponse result=null;
		try
		{
			HttpClient httpclient = HttpClientUtil.getSSlConnection();
			result = httpclient.execute(httpGet);
			 statusCode = result.getStatusLine().getStatusCode();
			// Token expired: refresh it and retry
			if (statusCode == HttpStatus.SC_UNAUTHORIZED)
			{
				// Retried once with the new token; a second 401 is handled like any other status.
				pciTokenElement = Office365.getAccessToken(pciTokenElement);
				EntityUtils.consume(result.getEntity());
				httpGet.setHeader("Authorization",BEARER + pciTokenElement.getAccessToken());
				result = httpclient.execute(httpGet);
				statusCode = result.getStatusLine().getStatusCode();
			}
			if(statusCode != HttpStatus.SC_OK)
			{
				System.out.println("Response code "+statusCode);
				resultValues[0]=statusCode;
				return resultValues;
			}

			resultValues[0]=statusCode;
			String json = EntityUtils.toString(result.getEntity());
			JSONObject jsonObject = new JSONObject(json);
			String itemCount = jsonObject.optString("d");
			if(itemCount != null)
			{
				System.out.println(itemCount);
				
				jsonObject = new JSONObject(itemCount);
				String usage= jsonObject.optString("Usage");
				jsonObject = new JSONObject(usage);
				itemCount = jsonObject.optString("StoragePercentageUsed");
				resultValues[1] = Float.parseFloat(itemCount);
				itemCount = jsonObject.optString("Storage");
				resultValues[2] = Long.parseLong(itemCount);

			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println(Thread.currentThread().getName()+" "+e);
			System.out.println(Thread.currentThread().getName()+" Exception While Getting Count of Files In Folder :"+e.getMessage());
		}
		finally{
			httpGet.releaseConnection();
		}
		return resultValues;
	}
	
	
	
	
public static String getParabluLibrarySizeUrl(String office365baseUrl, String accountId, String paramUserName,
			String suffixFolderPath,String pbFolderName1) {
		
		String pbFolderName = pbFolderName1;
		pbFolderName="";
		String userName = paramUserName;
		if(!userName.isEmpty()){
			userName = "/"+userName;	
		}
		if(StringUtils.isEmpty(pbFolderName)){
			pbFolderName = "PB";
		}
		String personalSite = getPersonalSite(office365baseUrl,accountId);
		String personalUrl = PERSONAL_URL;
		// Accounts containing "sites/" already carry their own path prefix, so "/personal/" is
		// replaced by a single slash.
		if(accountId.contains("sites/")){
			personalUrl ="/";
		}
		return personalSite+"/_api/web/"+"getFolderByServerRelativeUrl(\'"
		+personalUrl+getEmailId(accountId)+"/"+pbFolderName+userName+"/"+suffixFolderPath+"/')?$select=StorageMetrics&$expand=StorageMetrics";

	}


/**
 * The returned URL depends only on the base URL and the account id: the personal site root
 * followed by /_api/site/usage.
 */
public static String getParabluLibraryUsageURL(String office365baseUrl, String accountId, String paramUserName,
		String suffixFolderPath,String pbFolderName1) {
	
	String pbFolderName = pbFolderName1;
	pbFolderName="";
	String userName = paramUserName;
	if(!userName.isEmpty()){
		userName = "/"+userName;	
	}
	if(StringUtils.isEmpty(pbFolderName)){
		pbFolderName = "PB";
	}
	String personalSite = getPersonalSite(office365baseUrl,accountId);
	String personalUrl = PERSONAL_URL;
	if(accountId.contains("sites/")){
		personalUrl ="/";
	}
	return personalSite+"/_api/site/usage";

}

	
public static String getPersonalSite(String office365baseUrl, String accountId) {
	if(accountId.contains("sites/")){
		return office365baseUrl + "/" + getEmailId(accountId);
	}
	return office365baseUrl + PERSONAL_URL + getEmailId(accountId);
}

	private static String getEmailId(String emailId){
	String replacedEmailId = emailId.replace(".","_");
	replacedEmailId = replacedEmailId.replace("@","_");
	return replacedEmailId;
	}

	/**
	 * Takes kilobytes. For 5,242,880 KB, m=5120, g=5 and t≈0.0049, so the result is "5.00 GB".
	 * Because each test is strictly greater than 1, exactly 1,048,576 KB prints as "1024.00 MB".
	 */
	public static  String formatFileSize(long size) {
        final double m = size /1024.0  ;
        final double g = size / 1024.0 /1024;
        final double t = size / 1024.0 /1024/1024;
        DecimalFormat dec = new DecimalFormat("0.00");
        String hrSize;
        
        if ( t > 1 ) {
            hrSize = dec.format(t).concat(" TB");
        } else if ( g > 1 ) {
            hrSize = dec.format(g).concat(" GB");
        } else { 
            hrSize = dec.format(m).concat(" MB");
        } 
        return  hrSize;
    }

}
