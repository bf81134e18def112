/*
 * Mutable holder of one account's SharePoint OAuth state: client credentials, the site URL, the
 * access and refresh tokens, and account identifiers. Office365.getAccessToken reads the id,
 * secret, refresh token and site URL from it and writes the new tokens back into it.
 */
package com.parablu.pcbd.domain;

/**
 * The SharePoint Online tokens and the account they are used for.
 */
public class PciAuthorizationTokenElement {

	private String accessToken;
	private String authenticationToken;
	private String clientId;
	private String clientSecret;
	/**
	 * Sent as the OAuth resource, so a refreshed access token is issued for this site.
	 */
	private String sharePointUrl;
	private String cloudName;
	/**
	 * Overwritten by a successful refresh only when the reply carries a new one.
	 */
	private String refreshToken;
	private String accountId;
	private String emailId;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAuthenticationToken(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getSharePointUrl() {
		return sharePointUrl;
	}

	public void setSharePointUrl(String sharePointUrl) {
		this.sharePointUrl = sharePointUrl;
	}

	public void setCloudName(String cloudName) {
		this.cloudName = cloudName;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
}
