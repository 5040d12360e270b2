package com.midatix.filechooser;

/**
 * 
 * Encapsulates file path and obtaining its extension
 *
 */
public final class FileExtension {

	private static int codeOffset = 0;
	
	/**
	 * codeOffset is initialized first by textual order, so baseCode is fixed at 2245939.
	 */
	public static final int baseCode = 2245939 + codeOffset;
	
	private final char separator;
	private final char extensionSeparator;
	private final String path;
	
	public FileExtension(String path) {
		this.path = path;
		
		separator = '/';
		extensionSeparator = '.';
	}
	
	/**
	 * Returns text after the last '.' of the file name, or the whole path if there is none. For
	 * example, "a/b.fb2" gives "fb2".
	 */
	public final String getExtension() {		
		int separatorIndex = this.path.lastIndexOf(this.extensionSeparator);
		if (separatorIndex < this.path.lastIndexOf(this.separator)) separatorIndex = -1;
        return this.path.substring(separatorIndex + 1);
	}
	
	
}
