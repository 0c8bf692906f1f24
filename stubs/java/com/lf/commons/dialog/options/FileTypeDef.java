/*
 * Stand-in for the framework type com.lf.commons.dialog.options.FileTypeDef, which is not available here.
 * The definition of one file type of the application: id, suffixes (separated by blanks), MIME type and
 * what the application does with such files (actions: 1 open, 2 edit; plus two flags).
 */
package com.lf.commons.dialog.options;

public class FileTypeDef {

	final String id;
	final String suffixes;
	final int version;
	final String mimeType;
	final int actions;
	final boolean viewable;
	final boolean editable;

	public FileTypeDef(String id, String suffixes, int version, String mimeType, int actions, boolean viewable, boolean editable) {
		this.id = id;
		this.suffixes = suffixes;
		this.version = version;
		this.mimeType = mimeType;
		this.actions = actions;
		this.viewable = viewable;
		this.editable = editable;
	}

	public static FileTypeDef createConfigZIPTypeDef(String id, int actions, boolean viewable, boolean editable) {
		return new FileTypeDef(id, "zip", 1, "application/zip", actions, viewable, editable);
	}

	public static FileTypeDef createLicensePGPTypeDef(String id, int actions, boolean viewable, boolean editable) {
		return new FileTypeDef(id, "pgp asc", 1, "application/pgp-encrypted", actions, viewable, editable);
	}

	public static FileTypeDef createImageBMPTypeDef(String id, int actions, boolean viewable, boolean editable) {
		return new FileTypeDef(id, "bmp", 1, "image/bmp", actions, viewable, editable);
	}

	public static FileTypeDef createImageJPEGTypeDef(String id, int actions, boolean viewable, boolean editable) {
		return new FileTypeDef(id, "jpg jpeg", 1, "image/jpeg", actions, viewable, editable);
	}

	public static FileTypeDef createImageWBMPTypeDef(String id, int actions, boolean viewable, boolean editable) {
		return new FileTypeDef(id, "wbmp", 1, "image/vnd.wap.wbmp", actions, viewable, editable);
	}

	public static FileTypeDef createImagePNGTypeDef(String id, int actions, boolean viewable, boolean editable) {
		return new FileTypeDef(id, "png", 1, "image/png", actions, viewable, editable);
	}

	public static FileTypeDef createImageGIFTypeDef(String id, int actions, boolean viewable, boolean editable) {
		return new FileTypeDef(id, "gif", 1, "image/gif", actions, viewable, editable);
	}
}
