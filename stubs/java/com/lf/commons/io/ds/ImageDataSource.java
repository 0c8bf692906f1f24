/*
 * Stand-in for the framework type com.lf.commons.io.ds.ImageDataSource, which is not available here.
 * A report entry whose content is an image (a screen shot), stored as PNG.
 */
package com.lf.commons.io.ds;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.lf.commons.io.DataEntry;

public class ImageDataSource extends DataEntry {

	private final BufferedImage image;

	public ImageDataSource(String name, BufferedImage image, int type) {
		super(name, null, type);
		this.image = image;
	}

	public BufferedImage getImage() {
		return image;
	}

	@Override
	public byte[] getBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Override
	public String getFileName() {
		return String.valueOf(getName()).replaceAll("[^A-Za-z0-9._-]+", "_") + ".png";
	}
}
