// Stand-in for the W3i offer wall SDK's ApplicationInputs: keeps the values the app sets.
package com.w3i.offerwall;

public class ApplicationInputs {

	private long appId;
	private String applicationName;
	private String packageName;
	private String publisherUserId;

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public long getAppId() {
		return appId;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPublisherUserId(String publisherUserId) {
		this.publisherUserId = publisherUserId;
	}

	public String getPublisherUserId() {
		return publisherUserId;
	}
}
