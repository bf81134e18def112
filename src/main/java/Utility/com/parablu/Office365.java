/*
 * Refreshes SharePoint Online access tokens with the OAuth refresh-token grant. getAccessToken
 * posts the client id, secret, refresh token and site URL as a UTF-8 form to the token endpoint.
 * It then reads the JSON reply and writes the new tokens back onto the same element it was given,
 * which it also returns. The endpoint is read from a system property on each call and falls back
 * to the fixed default when the property is unset.
 */
package Utility.com.parablu;

import com.parablu.pcbd.domain.PciAuthorizationTokenElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Office365 {

	/** System property that points the token refresh at another OAuth token endpoint. */
	public static final String TOKEN_ENDPOINT_PROPERTY = "office365.tokenEndpoint";
	private static final String TOKEN_ENDPOINT = "https://login.microsoftonline.com/common/oauth2/token";

	/**
	 * Trades the element's refresh token for a new access token of its SharePoint resource, and
	 * sets the new tokens on the element. A refused request throws.
	 */
	public static PciAuthorizationTokenElement getAccessToken(PciAuthorizationTokenElement pciTokenElement)
			throws IOException {
		HttpPost httpPost = new HttpPost(System.getProperty(TOKEN_ENDPOINT_PROPERTY, TOKEN_ENDPOINT));
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("grant_type", "refresh_token"));
		form.add(new BasicNameValuePair("client_id", pciTokenElement.getClientId()));
		form.add(new BasicNameValuePair("client_secret", pciTokenElement.getClientSecret()));
		form.add(new BasicNameValuePair("refresh_token", pciTokenElement.getRefreshToken()));
		form.add(new BasicNameValuePair("resource", pciTokenElement.getSharePointUrl()));
		httpPost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		try {
			HttpResponse response = HttpClientUtil.getSSlConnection().execute(httpPost);
			// The body is read before the status check so that a refusal message can carry the
			// server's reply.
			String body = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("Token refresh refused: " + response.getStatusLine() + " " + body);
			}
			JSONObject json = new JSONObject(body);
			// A reply without access_token makes getString throw before either token is set, so
			// the element stays unchanged.
			pciTokenElement.setAccessToken(json.getString("access_token"));
			// When the reply holds no new refresh token, the old one is kept.
			pciTokenElement.setRefreshToken(json.optString("refresh_token", pciTokenElement.getRefreshToken()));
			return pciTokenElement;
		} finally {
			// Runs on success and on every throw, so the connection is freed either way.
			httpPost.releaseConnection();
		}
	}
}
