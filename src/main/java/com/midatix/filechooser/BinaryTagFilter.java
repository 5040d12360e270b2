package com.midatix.filechooser;

final class BinaryTagFilter implements org.dom4j.ElementHandler {

	org.dom4j.Element currentNode;
	String currentName;
	final BookLoader loader;
	
	BinaryTagFilter(BookLoader loader) { 
		this.loader = loader; 
	}
	
	/**
	 * Called for each element. Detaches any element whose path contains "description" or
	 * "binary", ignoring case.
	 */
	@Override
	public final void onStart(org.dom4j.ElementPath node) {
		currentNode = node.getCurrent();		
		String currentName = node.getPath();
		
		this.currentName = currentName;
		
		final boolean descriptionNode = currentName.toLowerCase().contains("description");
		final boolean binaryNode = currentName.toLowerCase().contains("binary");
				
		if(descriptionNode || binaryNode) {		
			currentNode.detach();
		}		
        
	}

	@Override
	public final void onEnd(org.dom4j.ElementPath tag) {
		
	}		

}
