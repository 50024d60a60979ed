package com.obvanex.appcloud.ebook;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Pagination rules on the reader's screen (320×470), with real text measures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BookPager pager;

    /** Page starts from the first page to the last; nextPage() on the last page stays put. */
    private List<Integer> pages(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // A new pager for each text, so no page state carries over from the previous book.
        pager = new BookPager(320, 470);
        pager.openBook(file);
        List<Integer> begins = new ArrayList<Integer>();
        begins.add(pager.getBufBegin());
        while (!pager.isLastPage()) {
            pager.nextPage();
            begins.add(pager.getBufBegin());
        }
        pager.nextPage();
        // On the last page, nextPage() leaves the start where it was.
        assertEquals(begins.get(begins.size() - 1).intValue(), pager.getBufBegin());
        return begins;
    }

    @Test
    public void pagesHoldTheSameNumberOfLinesAndBreakLongParagraphsBetweenCharacters() throws Exception {
        // one-line paragraphs, blank ones too: each page holds the same number of lines
        List<Integer> blank = pages("\n".repeat(100));
        // Each blank line is one byte, so the start of page 2 is the number of lines a page holds.
        int lines = blank.get(1);
        // The page count rounds up, e.g. 20 lines per page give (100 + 19) / 20 = 5 pages.
        assertTrue(lines > 5 && blank.size() == (100 + lines - 1) / lines);
        List<Integer> short1 = pages("字\n".repeat(100));
        // "字\n" is 4 bytes in UTF-8, so page 3 starts after 2 pages × lines × 4 bytes.
        assertEquals(Integer.valueOf(8 * lines), short1.get(2));

        // a long paragraph after lines-1 short ones: its first line ends page 1, whole pages of full lines follow
        List<Integer> begins = pages("字\n".repeat(lines - 1) + "长".repeat(1000));
        // Bytes of the long paragraph's first line: page 2 starts after the lines-1 short lines of
        // 4 bytes each and that line. Each "长" is 3 bytes.
        int firstLine = begins.get(1) - 4 * (lines - 1);
        assertTrue(firstLine > 0 && firstLine % 3 == 0);
        // Page 2 holds lines full lines of that length, e.g. 20 lines of 45 bytes give 900 bytes.
        assertEquals(lines * firstLine, begins.get(2) - begins.get(1));
    }

    @Test
    public void previousPagesReturnToTheSamePageStartsDownToTheFirst() throws Exception {
        List<Integer> begins = pages(new String(Files.readAllBytes(new File("stubs/server/www/ebook/tangshi.txt").toPath()),
                StandardCharsets.UTF_8) + "长".repeat(1000));
        assertTrue(begins.size() >= 4);
        for (int i = begins.size() - 2; i >= 0; i--) {
            pager.prePage();
            assertEquals(begins.get(i), Integer.valueOf(pager.getBufBegin()));
            assertFalse(pager.isLastPage());
        }
        pager.prePage();
        assertEquals(0, pager.getBufBegin());
    }
}
