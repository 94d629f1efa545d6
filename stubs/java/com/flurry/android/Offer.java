// Stand-in for the Flurry SDK's Offer: holds what a test builds it with.
package com.flurry.android;

public class Offer {
	public static class Image {
		private byte[] data;

		public Image(byte[] data) {
			this.data = data;
		}

		public byte[] getImageData() {
			return data;
		}
	}

	private long id;
	private String name, description, url;
	private Image image;

	public Offer(long id, String name, String description, String url, byte[] imageData) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.url = url;
		this.image = new Image(imageData);
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public Image getImage() {
		return image;
	}
}
