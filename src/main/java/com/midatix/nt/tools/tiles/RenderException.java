/*
 * Checked exception that carries only a message, for RenderCallback.onError.
 */
package com.midatix.nt.tools.tiles;

public final class RenderException extends Exception
{
	public RenderException(String message) {
		super(message);
	}
}
