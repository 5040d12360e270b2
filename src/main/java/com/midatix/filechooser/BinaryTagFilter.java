package com.midatix.filechooser;

final class BinaryTagFilter implements d.a.k {

	d.a.j currentNode;
	String currentName;
	final BookLoader loader;
	
	BinaryTagFilter(BookLoader loader) { 
		this.loader = loader; 
	}
	
	/**
	 * Called for each element. Calls n() on any element whose name contains "description" or
	 * "binary", ignoring case.
	 */
	@Override
	public final void a(d.a.l node) {
		currentNode = node.b();		
		String currentName = node.a();
		
		this.currentName = currentName;
		
		final boolean descriptionNode = currentName.toLowerCase().contains("description");
		final boolean binaryNode = currentName.toLowerCase().contains("binary");
				
		if(descriptionNode || binaryNode) {		
			currentNode.n();
		}		
        
	}

	@Override
	public final void b(d.a.l tag) {
		
	}		

}
