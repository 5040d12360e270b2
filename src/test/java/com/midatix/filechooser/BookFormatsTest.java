/*
 * Runs one test per book format: books() builds each case as a file name, the file's bytes and the
 * text expected on screen, and the runner hands each row to the constructor. The test writes the
 * bytes under that name in a temporary folder, opens the file through Launcher.openBook and
 * compares the trimmed text of the full-text view. Archive cases are built in memory by zip(),
 * which takes entry names and contents in alternating order.
 */
package com.midatix.filechooser;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.midatix.Launcher;
import com.midatix.drawing.FullTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Each format opened from FileChooser shows its text in FullTextView. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BookFormatsTest {

    /**
     * The sentence is Cyrillic, so its windows-1251 bytes differ from its UTF-8 bytes and a wrong
     * charset guess shows garbled text; the same string is the expected output for both the plain
     * and the zipped case.
     */
    static final String RUSSIAN = "Все счастливые семьи похожи друг на друга, каждая несчастливая семья несчастлива по-своему.";
    /**
     * A minimal FB2 book whose only body text is two paragraphs; the title and the binary must not
     * reach the page, so the expected text is the two paragraphs joined with nothing between them.
     */
    static final String FB2 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<FictionBook "
            + "xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\">\n<description><title-info><book-title>Secret"
            + "</book-title></title-info></description>\n<body><section><p>First line.</p><p>Second line.</p>"
            + "</section></body>\n<binary id=\"i.png\" content-type=\"image/png\">QUJD</binary>\n</FictionBook>\n";

    /**
     * The {0} pattern names each run after its file name, so a failure report shows which format
     * broke.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> books() throws Exception {
        // An XHTML page whose %s is filled with each chapter's text for the EPUB entries.
        String page = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head><body><p>%s</p></body></html>";
        // Each row is name, bytes and expected text, in the order the constructor takes them.
        return Arrays.asList(new Object[][] {
            // cp1251 reads right only if detected (UTF-8 is the fallback)
            {"tolstoy.txt", (RUSSIAN + "\n").getBytes(Charset.forName("windows-1251")), RUSSIAN},
            {"book.fb2", FB2.getBytes(UTF_8), "First line.Second line."},
            {"book.fb2.zip", zip("book.fb2", FB2), "First line.Second line."},
            // a .txt whose name starts the archive's name, read from the zip in UTF-8
            {"tolstoy.txt.zip", zip("tolstoy.txt", RUSSIAN), RUSSIAN},
            {"book.epub", zip("mimetype", "application/epub+zip",
                    "META-INF/container.xml", "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:"
                            + "xmlns:container\"><rootfiles><rootfile full-path=\"content.opf\" media-type=\""
                            + "application/oebps-package+xml\"/></rootfiles></container>",
                    "content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier="
                            + "\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Emma</dc:title>"
                            + "<dc:creator>Jane Austen</dc:creator><dc:creator>Anne Other</dc:creator><dc:identifier "
                            + "id=\"id\">e1</dc:identifier></metadata><manifest><item id=\"a\" href=\"a.xhtml\" "
                            + "media-type=\"application/xhtml+xml\"/><item id=\"b\" href=\"b.xhtml\" media-type=\""
                            + "application/xhtml+xml\"/></manifest><spine><itemref idref=\"b\"/><itemref idref=\"a\"/>"
                            + "</spine></package>",
                    "a.xhtml", String.format(page, "Chapter A."), "b.xhtml", String.format(page, "Chapter B.")),
                    // the first author (as epublib prints it), the title, then the spine (b before a)
                    "Austen, Jane\n\nEmma\n\nChapter B.Chapter A."},
            {"old.doc", "x".getBytes(UTF_8), "DOC is not supported yet,\n   but coming soon."},
            // a zip with no book in it shows an empty page
            {"pictures.zip", zip("cover.png", "x"), ""},
        });
    }

    /**
     * JUnit creates a fresh folder for each run and deletes it afterwards, so runs never see each
     * other's files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final String name;
    private final byte[] bytes;
    /**
     * Compared after trimming, so whitespace the view adds around the text does not count.
     */
    private final String shown;

    public BookFormatsTest(String name, byte[] bytes, String shown) {
        this.name = name;
        this.bytes = bytes;
        this.shown = shown;
    }

    @Test
    public void opensFromChooserAndShowsItsText() throws Exception {
        File book = new File(tmp.getRoot(), name);
        // The bytes go under the case's own name, since the cases differ only by name and content,
        // including double extensions such as .fb2.zip.
        Files.write(book.toPath(), bytes);
        FullTextView view = Launcher.openBook(book);
        // trim() drops surrounding whitespace, which also lets the empty-zip case compare against
        // an empty string.
        assertEquals(shown, ((TextView) view.findViewById(R.id.TextViewReadFull)).getText().toString().trim());
    }

    /** A zip of name/text pairs. */
    static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the stream before toByteArray(), and closing is what writes
        // the archive's central directory.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Entries come in pairs, name then text, so i steps by 2; an odd count makes entries[i
            // + 1] throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(UTF_8));
            }
        }
        return out.toByteArray();
    }
}
