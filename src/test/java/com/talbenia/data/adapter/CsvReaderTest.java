/*
 * Tests of CsvReader with semicolon separators, double quotes, backslash escapes and one skipped
 * leading line, built by the reader helper. They cover quoted separators, doubled quotes, escaped
 * quotes, a quoted field that spans several lines, and how strictQuotes and ignoreLeading change
 * what is kept around quotes.
 */
package com.talbenia.data.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.StringReader;
import org.junit.Test;

public class CsvReaderTest {

    private static CsvReader reader(String text, boolean strictQuotes, boolean ignoreLeading) {
        return new CsvReader(new StringReader(text), ';', '"', '\\', 1, strictQuotes, ignoreLeading);
    }

    @Test
    public void readsRecordsAfterSkippedLines() throws IOException {
        // The second record's quoted field runs over two line breaks, including an empty line, and
        // is returned as one field with the breaks kept.
        CsvReader csv = reader("skipped;line\na;\"b;c\";\"say \"\"hi\"\"\";x\\\"y\n"
                + "1;\"two\n\nlines; \"\"more\"\"\";3\n", false, true);
        assertArrayEquals(new String[] {"a", "b;c", "say \"hi\"", "x\"y"}, csv.readRecord());
        assertArrayEquals(new String[] {"1", "two\n\nlines; \"more\"", "3"}, csv.readRecord());
        // Once the input is used up, every further call returns null.
        assertNull(csv.readRecord());
        assertNull(csv.readRecord());
    }

    @Test
    public void strictQuotesAndIgnoreLeading() throws IOException {
        String text = "header\nab\"c;d\"e; \"f\"\n";
        // Without strictQuotes the text outside quotes is kept. With it, only the quoted c;d is
        // kept. Without ignoreLeading, the space before the quoted f stays in the field.
        assertArrayEquals(new String[] {"abc;de", "f"}, reader(text, false, true).readRecord());
        assertArrayEquals(new String[] {"c;d", "f"}, reader(text, true, true).readRecord());
        assertArrayEquals(new String[] {"abc;de", " f"}, reader(text, false, false).readRecord());
    }
}
