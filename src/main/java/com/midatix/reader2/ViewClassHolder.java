/*
 * Keeps a process-wide view class that defaults to SingleView, plus a separate override flag that
 * is read only through its getter.
 */
package com.midatix.reader2;

public final class ViewClassHolder {
	private static Class viewClass;
	private static boolean overrideActive;
	
	static {
		ViewClassHolder.viewClass = null;
	}
	
	public static Class getViewClass() {
		// The fallback is lazy, so a null set through setViewClass also reads back as SingleView.
		if (ViewClassHolder.viewClass == null) {
			ViewClassHolder.viewClass = SingleView.class;
		}
		return ViewClassHolder.viewClass;
	}
	
	public static void setViewClass(final Class viewClass) {
		ViewClassHolder.viewClass = viewClass;
	}
	
	public static void setOverrideActive(final boolean overrideActive) {
		ViewClassHolder.overrideActive = overrideActive;
	}
	
	public static void resetViewClass() {
		ViewClassHolder.viewClass = SingleView.class;
	}
	
	public static boolean isOverrideActive() {
		return ViewClassHolder.overrideActive;
	}
}
