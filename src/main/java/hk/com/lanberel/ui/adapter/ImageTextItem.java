/*
 * Holds the bitmap, title and background colour that ImageTextAdapter shows for one row.
 */
package hk.com.lanberel.ui.adapter;

import android.graphics.Bitmap;

public class ImageTextItem {
	Bitmap image;
	String title;
	/**
	 * Stays 0, fully transparent ARGB, until setBackground is called, because the constructor does
	 * not set it.
	 */
	int background;

	public ImageTextItem(Bitmap image, String title) {
		super();
		this.image = image;
		this.title = title;
	}

	public int getBackground() {
		return background;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
