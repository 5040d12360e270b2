/*
 * Strips FB2 metadata and embedded binary data while dom4j parses. An element is detached as soon
 * as it starts, so its whole subtree stays out of the document text that the parse returns.
 */
package com.midatix.filechooser;

final class BinaryTagFilter implements org.dom4j.ElementHandler {

	org.dom4j.Element currentNode;
	String currentPath;
	final BookLoader loader;
	
	BinaryTagFilter(BookLoader loader) { 
		this.loader = loader; 
	}
	
	/**
	 * Called for each element. Detaches any element whose path contains "description" or
	 * "binary", ignoring case.
	 */
	@Override
	public final void onStart(org.dom4j.ElementPath elementPath) {
		currentNode = elementPath.getCurrent();		
		String currentPath = elementPath.getPath();
		
		this.currentPath = currentPath;
		
		// The whole path is tested, so every descendant of a matching element matches too, such as
		// /FictionBook/description/title-info.
		final boolean descriptionNode = currentPath.toLowerCase().contains("description");
		final boolean binaryNode = currentPath.toLowerCase().contains("binary");
				
		if(descriptionNode || binaryNode) {		
			currentNode.detach();
		}		
        
	}

	@Override
	public final void onEnd(org.dom4j.ElementPath elementPath) {
		
	}		

}
