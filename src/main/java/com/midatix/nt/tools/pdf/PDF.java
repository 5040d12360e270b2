/*
 * Java wrapper over a native PDF library. The constructors open a document by path or by file
 * descriptor, and the native methods then read page counts, sizes, text, search hits and rendered
 * pixels. Every native method is synchronized on the instance, so native calls on one PDF object
 * never run at the same time. Native memory is released through memClear when the object is
 * finalized.
 */
package com.midatix.nt.tools.pdf;

import com.midatix.pr.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.util.List;

public class PDF {

	static {
		// Runs once, when the class is first loaded and before any instance exists; Android
		// resolves the name to libnt.so.
		System.loadLibrary("nt");
	}

	public final int cached = -1;
	public final int passed = 0;

	public PDF(File file, int process) {
		try {
			// Opens the document with an empty password. Exceptions are only logged, so the object
			// is still built, and parse's return code is ignored.
			parse(file.getAbsolutePath(), process, "");
		} catch (Exception ex) {
			Logger.log("!!! PDF PDF >>> " + ex);
		}
	}

	public PDF(FileDescriptor fd, int size) {
		// Unlike the path constructor, this one catches nothing, and getFileMeta's result is
		// ignored.
		getFileMeta(fd, size, "");
	}

	/* Размер документа */
	// получить количество страниц
	public synchronized native int countPages();

	// получить размеры страницы
	public synchronized native int getPageSize(int page, Size size);

	/* Текст */
	// получить текст со страницы
	public synchronized native String getPageText(int page);

	// найти текст на странице
	public synchronized native List findText(String text, int page);

	/* Изображение */
	// изобразить страницу
	public synchronized native int[] drawPage(int page, int x, int y, int width, int height, boolean autocontrast, boolean showWidget, Size size);

	public synchronized native void clearPages();

	private synchronized native void memClear();

	private synchronized native int parse(String path, int process, String password);

	private synchronized native int getFileMeta(FileDescriptor fd, int size, String password);

	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable throwable) {
		}

		// The empty catch means memClear runs even if super.finalize throws.
		memClear();
	}

	public boolean isCached() {
		return true;
	}

	public boolean isPassed() {
		return false;
	}
}
