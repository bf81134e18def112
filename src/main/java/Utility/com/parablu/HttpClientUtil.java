package Utility.com.parablu;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpClientUtil {

	/**
	 * Client for the SharePoint REST calls; HTTPS uses the JVM's trust store and SSL settings.
	 */
	public static HttpClient getSSlConnection() {
		// Each call builds a new client, so no connection pool is shared between calls.
		return HttpClients.createSystem();
	}
}
