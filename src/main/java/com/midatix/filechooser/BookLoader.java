/*
 * Turns a book file into text for display and, for PDF, into page bitmaps. loadFile chooses a
 * reader by file extension: TXT, FB2, ZIP and EPUB return their whole text in one string, and
 * other types return a fixed message or "". A PDF is opened and registered with BookState and
 * DocumentNavigator, and the load returns the text of four pages around the saved page. After
 * that, getPageText, renderPage and the preload and page-change methods use the shared PDF and the
 * static page count, rendering on background threads and handing bitmaps to the UI thread. Loads
 * that reach the end of loadFile save the file's directory in a private app file, which
 * readLastVisited reads back.
 */
package com.midatix.filechooser;

import android.content.Context;
import android.graphics.Bitmap;

import com.midatix.reader.BookState;
import com.midatix.reader.ScreenSize;
import com.midatix.drawing.FullTextView;
import com.midatix.nt.tools.pdf.DocumentNavigator;
import com.midatix.nt.tools.pdf.PDF;
import com.midatix.nt.tools.pdf.PageTurner;
import com.midatix.nt.tools.pdf.Size;
import com.midatix.pr.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.sf.jazzlib.ZipInputStream;

/**
 * BookLoader object is used to read files in file system and store its content in Strings for furhter
 * processing (FullTextView, DocumentNavigator, etc.)
 * 
 */
public final class BookLoader {

	/**
	 * Bitmap of the current PDF page. onPageChanged's render thread sets it, and so does
	 * setBitmap.
	 */
	Bitmap bitmap;
	/**
	 * Only the name is used, as the name of a file in the app's private storage.
	 */
	final private File lastVisitedFile;	
	private String fileType;
	/**
	 * Static, so it is shared by every loader, even though it is written through this. It is 0
	 * until a PDF with pages loads, and getPageText returns "" for every page while it stays 0.
	 */
	private static int pageCount;
	/**
	 * Page number last passed to onPageChanged. loadFile sets it to 0, so the first page change
	 * after a load always renders.
	 */
	private int currentPage;
	/**
	 * Multiplies the view size in renderPage. At 1 the bitmap matches the screen's portrait size.
	 */
	private static double scale = 1;

	private final EncodingDetector encodingDetector;


	private PDF pdfDocument;


	/**
	 * Returns the most recently constructed loader, which is stored
	 * by the constructor.
	 */
	public static BookLoader getInstance() {
		return instance;
	}

	/**
	 * Null until the first constructor call.
	 */
	private static BookLoader instance;

	/**
	 * Shared by every parseXml call. The handler it carries is replaced on each call.
	 */
	private static final org.dom4j.io.SAXReader parser = new org.dom4j.io.SAXReader();

	public BookLoader() {
		instance = this;

		lastVisitedFile = new File("lastVisited.txt");

		// Resets the static count, so a new loader reports no PDF pages even if an earlier loader
		// opened one.
		this.pageCount = 0;

		this.encodingDetector = new EncodingDetector();
	}


	/**
	 * Returns the first Author object, which extractEpubText appends through its string form. With
	 * no authors, get(0) throws, the error is logged and "" is returned.
	 */
	private static Object firstAuthor(nl.siegmann.epublib.domain.Book book) {
		try {
			return book.getMetadata().getAuthors().get(0);
		} catch (Exception e) {
			Logger.log("2 " + e.toString() + e.getMessage());
		}
		return "";
	}

	/**
	 * Simple parsing of EPUB documents
	 * @param file	EPub document file
	 * @return 	Content of EPUB document
	 */
	private static String readEpub(File file) {
		// Stays "" if the file cannot be opened.
		String result = "";

		try {
			result = extractEpubText(new FileInputStream(file));
		} catch (Exception ex) {
			Logger.log("13 " + ex.toString() + ex.getMessage());
		}

		return result;
	}
	
	/**
	 * Builds the first author, a blank line, the first title, a blank line, then the body text of
	 * every spine resource in spine order. Any exception discards all text built so far and returns "".
	 */
	private static String extractEpubText(InputStream in) {		
		org.dom4j.DocumentFactory documentFactory = 
				new org.dom4j.DocumentFactory();		
		// A local parser with its own factory carries no BinaryTagFilter, so EPUB elements named
		// description or binary are kept.
		org.dom4j.io.SAXReader parser = new org.dom4j.io.SAXReader(documentFactory);
		nl.siegmann.epublib.epub.EpubReader reader = new nl.siegmann.epublib.epub.EpubReader();
		
		StringBuilder result = new StringBuilder();
		
		try {
			ZipInputStream zipInputStream = 
					new ZipInputStream(in);

			nl.siegmann.epublib.domain.Book book;

			// UTF-8 is passed to epublib as the encoding for reading the archive.
			book = reader.readEpub(zipInputStream, "UTF-8");
			result.append(firstAuthor(book));			
			result.append('\n');
			result.append('\n');		
			
			result.append(book.getMetadata().getFirstTitle());
			result.append('\n');
			result.append('\n');
		
			nl.siegmann.epublib.domain.Spine spine = book.getSpine();
		
			int spineSize = spine.size();
			for(int resourceIndex = 0; resourceIndex < spineSize; resourceIndex++) {
				// Each spine resource is parsed as XML, and only the direct children of its root
				// are scanned.
				Iterator docChildren = 
						parser.read(spine.getResource(resourceIndex).getInputStream()).getRootElement().elementIterator();
				
				while (docChildren.hasNext()) {
					org.dom4j.Element node = (org.dom4j.Element) docChildren.next();
					// Only "body" and "BODY" match. A child named "Body" is skipped.
					if(!node.getName().equals("body") 
							&& !node.getName().equals("BODY")) {
						continue;
					}
					
					// The body's text is appended with no separator, so the last text of one
					// resource runs into the first text of the next.
					result.append(node.getStringValue());		
				}
			}
		} catch (Exception e) {
			Logger.log("1 " + e.toString() + e.getMessage());
			return "";
		}		
				
		return result.toString();
	}


	/**
	 * Reads FB2 document from stream of text
	 * @param in	data stream
	 * @return		content of the FB2 file
	 */
	private String readFb2Text(InputStreamReader in) {
		// Reads the whole stream, patches the opening FictionBook tag and the first "href==", then
		// hands the result to parseXml.
		String content = "";

		try {
			content = readLines(in);

			StringBuilder b = new StringBuilder();
			b.append(content);
			String toReplace = "<FictionBook ";
			int start = b.indexOf(toReplace);
			// If the tag is missing, start is -1 and the search runs from 0. The start > 0 test
			// below blocks the replacement either way.
			int end = b.indexOf(">", start);
			// Adds 1 so the replacement also covers the closing '>'.
			end += 1;

			// The tag is swapped for one with fixed namespace declarations. A tag at index 0 is
			// left unchanged, because the test needs start > 0.
			if(start > 0 && end > 0) {
				b.replace(start, end, "<FictionBook " +
						"xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" " +
						"xmlns:xlink=\"http://www.w3.org/1999/xlink\" " +
						"xmlns:l=\"http://www.w3.org/1999/xlink\">" +
						" ");
			}

			toReplace = "href==";	
			start = b.indexOf(toReplace);
			end = start + toReplace.length();

			// Only the first "href==" is rewritten.
			if(start > 0) {
				b.replace(start, end, "href=");
			}

			content = b.toString();
			// If a step throws, content keeps the raw or patched XML assigned last, and that is
			// returned instead of parsed text.
			content = parseXml(content);
		} catch (Exception e) {
			Logger.log("6 " + e.toString() + e.getMessage());
		}
		return content;
	}

	private String readZip(File file) {
		// Stays null when no entry qualifies, and loadFile then returns null.
		String result = null;

		try (ZipFile zipFile = new ZipFile(file)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			while (entries.hasMoreElements()) {	
				ZipEntry entry = entries.nextElement();
				String zipName = entry.getName();

				// The encoding is detected for every entry, including entries that are then
				// skipped.
				String encoding = EncodingDetector.readZipEntryEncoding(zipFile, entry);

				InputStream zipFileInputStream = zipFile.getInputStream(entry);
				InputStreamReader zipFilleInputStreamReader = new InputStreamReader(zipFileInputStream, encoding);

				// .fb2 entries are read as FB2; .txt entries, or an entry whose name starts the
				// archive name, e.g. "book" inside "book.zip", as plain text.
				if(zipName.endsWith(".fb2")) {
					// Breaks only when a second qualifying entry appears, so the first one found
					// wins. For example, a.txt listed before b.fb2 gives a.txt's text.
					if(result != null) break;
					result = readFb2Text(zipFilleInputStreamReader);
				}

				else if(file.getName().startsWith(zipName) || zipName.endsWith(".txt")) {
					if(result != null) break;
					result = readLines(zipFilleInputStreamReader);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure gives "", even if an entry was already read.
			result = "";			
		}

		return result;
	}

	/**
	 * Appends '\n' after every line, so CRLF endings become '\n' and a last line without a break
	 * gains one. On an error it returns the lines read so far.
	 */
	private static String readLines(InputStreamReader in)  {
		BufferedReader reader;
		StringBuilder sb = new StringBuilder();

		try {
			reader = new BufferedReader(in);

			String line;								
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append('\n');				
			}

			// Closing the BufferedReader also closes the wrapped reader and its stream, but only
			// when reading succeeds.
			reader.close();				
		} catch (Exception e) {
			Logger.log("12 " + e.toString() + e.getMessage());
		}

		return sb.toString();
	}

	/**
	 * The parser is static and shared, so the filter installed here stays in effect for every
	 * later parse through it. On DocumentException this returns "".
	 */
	final private String parseXml(String content) {		
		String result = "";

		StringReader reader = new StringReader(content);
		BinaryTagFilter binaryTagFilter = new BinaryTagFilter(this);
		// The handler must be in place before read, so description and binary elements are dropped
		// during this parse.
		parser.setDefaultHandler(binaryTagFilter);

		try {
			// The document's string value joins the text of all elements that remain.
			result = parser.read(reader).getStringValue();
		} catch (org.dom4j.DocumentException e) {
			Logger.log("!!! read error " + e);
		}		

		return result;
	}

	/**
	 * Detects the file's encoding first and decodes the whole file with it. Returns "" on any
	 * error.
	 */
	private static String readTxt(File file)  {
		String content = "";

		try {

			String encoding = EncodingDetector.readFileEncoding(file);

			FileInputStream fis = new FileInputStream(file);
			InputStreamReader reader = new InputStreamReader(fis, encoding);

			content = readLines(reader);			

		} catch (Exception e) {
			Logger.log("4 " + e.toString() + e.getMessage());
		}	

		return content;
	}

	/**
	 * Synchronized, so the preload and page-change threads render one page at a time on the shared
	 * PDF. page is 1-based.
	 */
	private synchronized Bitmap renderPage(final int page) {
		int pageIndex = page-1;			

		int screenWidth = ScreenSize.getRealWidth();
		int screenHeight = ScreenSize.getRealHeight();
		// The view is always portrait: its width is the shorter screen side and its height the
		// longer side.
		int viewWidth = Math.min(screenWidth, screenHeight);
		viewWidth = (int) Math.round(viewWidth * scale);

		screenWidth = ScreenSize.getRealWidth();
		screenHeight = ScreenSize.getRealHeight();
		int viewHeight = Math.max(screenWidth, screenHeight);
		viewHeight = (int) Math.round(viewHeight * scale);

		Size size = new Size(0, 0);
		this.pdfDocument.getPageSize(pageIndex, size);

		int docWidth = size.width;
		int docHeight = size.height;

		// Ratios are in thousandths and truncated by integer division. Taking the smaller one fits
		// the page on both axes. For a 1080x1920 view and a 600x800 page, ratioW is 1800 and
		// ratioH is 2400, so 1800 is used.
		int ratioW = (viewWidth * 1000) / docWidth;
		int ratioH = (viewHeight * 1000) / docHeight;

		int scaleFactor = Math.min(ratioW, ratioH);

		final int[] pdfPage = this.pdfDocument.drawPage(
				pageIndex, 
				scaleFactor,
				0, 
				0, 
				0, 
				false, 
				false, 
				new Size(viewWidth, viewHeight));

		// The pixel array is read as viewWidth by viewHeight colors and stored in RGB_565, which
		// uses 2 bytes per pixel.
		return Bitmap.createBitmap(
				pdfPage, 
				viewWidth, 
				viewHeight,			
				Bitmap.Config.RGB_565);
	}

	/**
	 * Reads FB2 document from file
	 * @param file	file to read
	 * @return		content of the file
	 */
	private String readFb2(File file)  {
		// Returns "" if the encoding cannot be detected or the file cannot be opened.
		String content = "";

		try {
			String encoding = EncodingDetector.readFileEncoding(file);
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader reader = new InputStreamReader(fis, encoding);


			content = readFb2Text(reader);			
		} catch (Exception e) {
			Logger.log("5 " + e.toString() + e.getMessage());
		}	

		return content;
	}	

	public final String getPageText(int page) {
		// Converts the 1-based page to the PDF's 0-based index. Out-of-range pages, and every page
		// when no PDF is loaded, give "".
		page -= 1;

		String result = "";

		if(page < this.pageCount && page >= 0) {
			result = this.pdfDocument.getPageText(page);
			// Empty or whitespace-only text is replaced by a placeholder. For example, page index
			// 2 becomes "Page 3 has no text. ".
			Boolean isPageEmpty = result.matches("\\s*");

			if(isPageEmpty) {
				result = "Page " + (page + 1) + " has no text. ";
			}
		}

		return result;
	}

	/**
	 * Loads file in FB2, TXT, ZIP, EPUB or PDF format into String and returns it.
	 * @param path of the file to read
	 * @return content of the file as String
	 */
	public final String loadFile(String path) {
		String result = "";					

		File file = new File(path);
		// A missing or unreadable path, or a directory, returns "" and leaves the saved directory
		// unchanged.
		if(!file.exists() || !file.canRead() || !file.isFile())
			return result;

		String filePath = file.toString();		
		fileType = (new FileExtension(filePath)).getExtension();

		if(fileType.equalsIgnoreCase("zip")) {	
			result = readZip(file);			
		} else if(fileType.equalsIgnoreCase("fb2")) {	
			result = readFb2(file);			
		} else if(fileType.equalsIgnoreCase("txt")) {
			result = readTxt(file);
		} else if(fileType.equalsIgnoreCase("epub")) {
			result = readEpub(file);
		} else if(fileType.equalsIgnoreCase("pdf")) {	

			this.pdfDocument = new PDF(file, 2); 
			this.currentPage = 0;
			// Written to the static field, so every instance sees the new count.
			this.pageCount = pdfDocument.countPages();
			// A file that does not parse has no pages: it reads as empty, like a missing file.
			if (this.pageCount == 0) return result;

			BookState bookState = BookState.getInstance();

			bookState.setFormat("pdf");
			bookState.setPdf(pdfDocument);

			DocumentNavigator.setPageCount(this.pageCount);
			int pageIndex = bookState.getCurrentPage();
			// BookState's saved page is used as the 1-based offset for the pages of text returned.
			DocumentNavigator.setPageIndex(pageIndex);

			result = getPageContext(path, pageIndex);								

		} else if(fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("docx")) {
			result = "\n\n   DOC is not supported yet,\n   but coming soon.";
		} else {
			// Other extensions are only logged, so the result stays "".
			Logger.log(fileType);
		}

		String absolutePath = file.getAbsolutePath();
		// Keeps everything before the last '/'. For /sdcard/books/a.txt this is /sdcard/books.
		String currentDir = absolutePath.substring(0, absolutePath.lastIndexOf("/"));

		try {
			Context context = FileChooser.getInstance().getApplicationContext();

			// MODE_PRIVATE overwrites the previous directory. This runs for every type that gets
			// past the checks, including unsupported ones.
			FileOutputStream lastVisitedStream = context
					.openFileOutput(lastVisitedFile.getName(), Context.MODE_PRIVATE);

			OutputStreamWriter osw;

			osw = new OutputStreamWriter(lastVisitedStream, "UTF-8");
			osw.write(currentDir);
			osw.close();
		} catch (IOException e) {
			Logger.log("3 " + e.toString() + e.getMessage());
			e.printStackTrace();
		}


		return result;
	}

	public final String getPageContext(String path, int offset) {
		// Clearing first means that an exception partway through leaves empty slots instead of the
		// previous document's text.
		DocumentNavigator.setPrevText("");
		DocumentNavigator.setCurrText("");
		DocumentNavigator.setNextText("");
		DocumentNavigator.setNextNextText("");

		// Fills the four navigator slots from offset-1 to offset+2 and returns them joined. For
		// offset 1, the previous slot is "" because page 0 is out of range, and slots past the
		// last page are also "".
		DocumentNavigator.setPrevText(getPageText(offset - 1));
		String prevText = DocumentNavigator.getPrevText();

		DocumentNavigator.setCurrText(getPageText(offset));
		String currText = DocumentNavigator.getCurrText();

		DocumentNavigator.setNextText(getPageText(offset + 1));
		String nextText = DocumentNavigator.getNextText();

		DocumentNavigator.setNextNextText(getPageText(offset + 2));	
		String nextNextText = DocumentNavigator.getNextNextText();

		return prevText + currText 
				+ nextText 
				+ nextNextText;
	}

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}	

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final void preloadNext(int pageIndex) {	

		final int nextPage = pageIndex + 1;

		// Pages are 1-based, so the last page counts as having a next page only up to pageCount.
		if(nextPage <= this.pageCount) {
			Thread nextThread = new Thread(new Runnable() {
				public void run() {
					// On OutOfMemoryError, the thread runs garbage collection and tries again
					// until a render succeeds.
					while (true) {
						try {
							final Bitmap bitmap = renderPage(nextPage);
							// The bitmap is handed to PageTurner on the UI thread.
							FullTextView.getInstance().runOnUiThread(new Runnable() {
								public void run() {
									PageTurner.setNextBitmap(bitmap);
								}
							});		
							return;
						} catch (OutOfMemoryError e) {
							System.gc();
						}
					}
				}
			});

			nextThread.start();
		} else {			
			// With no next page, the slot is cleared at once on the calling thread.
			PageTurner.setNextBitmap(null);
		}
	}	

	public final void onPageChanged() {
		final int pageIndex = DocumentNavigator.getPageIndex();

		// For the same page, the thumbnail is refreshed without rendering.
		if(currentPage == pageIndex) {	
			FullTextView.getInstance().initThumbnail();
		} else {
			Thread currentThread = new Thread(new Runnable() {
				public void run() {
					try {
						final Bitmap rendered = renderPage(pageIndex);
						// A page turned away from while it rendered leaves the newer page's bitmap.
						if (pageIndex != currentPage) return;
						bitmap = rendered;

						FullTextView.getInstance().runOnUiThread(new Runnable() {
							public void run() {
								FullTextView.getInstance().initThumbnail();								
							}
						});
					} catch (OutOfMemoryError e) {
						// Unlike the preload threads, there is no retry, and bitmap keeps its old
						// page.
						Logger.log("error out of mem again");
					}
				}
			});				

			currentThread.start();

			// Set on the calling thread right after the render starts, so a later call marks its
			// page as current and the older render is dropped.
			currentPage = pageIndex;
		}
	}
		
	public final void preloadPrevious(int pageIndex) {		
		final int prevPage = pageIndex - 1;
		// Page 1 has no previous page, so its slot is cleared instead.
		if(prevPage > 0) {
			Thread prevThread = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							final Bitmap bitmap = renderPage(prevPage);	

							FullTextView.getInstance().runOnUiThread(new Runnable() {
								public void run() {
									PageTurner.setPrevBitmap(bitmap);
								}
							});


							return;
						} catch (OutOfMemoryError e) {
							System.gc();
						}
					}
				}
			});

			prevThread.start();

		} else {			
			PageTurner.setPrevBitmap(null);
		}
	}


	/**
	 * Returns "" when the file was never written or cannot be read.
	 */
	public final String readLastVisited() {
		String result = "";

		try {
			Context context = FileChooser.getInstance().getApplicationContext();
			FileInputStream lastVisitedStream = context.openFileInput(lastVisitedFile.getName());
			InputStreamReader reader;
			reader = new InputStreamReader(lastVisitedStream, "UTF-8");
			result = readLines(reader);
			// Trim removes the '\n' that readLines adds.
			result = result.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
