/*
 * Reads delimited records from a character stream. It skips a fixed number of leading lines once,
 * then parses one line at a time with CsvParser. When the parser reports that a record continues,
 * the fields parsed from the following lines are appended to the same record. readRecord returns
 * null once the stream ends with nothing gathered.
 */
package com.talbenia.data.adapter;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

public class CsvReader implements Closeable {

    private BufferedReader reader;
    /**
     * Turns false at the first end of stream and is never reset, so every later read also ends at
     * once.
     */
    private boolean hasMoreLines = true;

    private CsvParser parser;
    private int skipLines;
    private boolean headerSkipped;

    public CsvReader(Reader reader, char separator) {
        // Defaults to double-quote quoting and backslash escaping, with no skipped lines and
        // non-strict quotes.
        this(reader, separator, '"', '\\');
    }

    public CsvReader(Reader reader, char separator, char quoteChar, char escape) {
        this(reader, separator, quoteChar, escape, 0, false);
    }

    /**
     * skipLines is the number of leading lines to skip before the first record.
     */
    public CsvReader(Reader reader, char separator, char quoteChar, char escape, int skipLines, boolean strictQuotes) {
        // Leading whitespace is ignored unless the longer constructor is used.
        this(reader, separator, quoteChar, escape, skipLines, strictQuotes, true);
    }

    public CsvReader(Reader reader, char separator, char quoteChar, char escape, int skipLines, boolean strictQuotes, boolean ignoreLeading) {
        this.reader = new BufferedReader(reader);
        this.parser = new CsvParser(separator, quoteChar, escape, strictQuotes, ignoreLeading);
        this.skipLines = skipLines;
    }

    private String readLine() throws IOException {
        // Skipping happens only on the first read. If the stream has fewer than skipLines lines,
        // the extra readLine calls just return null.
        if (!this.headerSkipped) {
            for (int i = 0; i < this.skipLines; i++) {
                this.reader.readLine();
            }
            this.headerSkipped = true;
        }

        String nextLine = this.reader.readLine();
        if (nextLine == null) {
            this.hasMoreLines = false;
        }
        return hasMoreLines ? nextLine : null;
    }

    public String[] readRecord() throws IOException {
        String[] result = null;
        do {
            String nextLine = this.readLine();
            // If the stream ends in the middle of a record, the fields gathered so far are
            // returned, or null if none were gathered.
            if (!hasMoreLines) {
                return result;
            }
            String[] fields = this.parser.parseLine(nextLine);
            // A line that parses to no fields adds nothing. For example, joining ["a","b"] with
            // ["c"] gives ["a","b","c"].
            if (fields.length > 0) {
                if (result == null) {
                    result = fields;
                } else {
                    String[] joined = new String[result.length + fields.length];
                    System.arraycopy(result, 0, joined, 0, result.length);
                    System.arraycopy(fields, 0, joined, result.length, fields.length);
                    result = joined;
                }
            }
        } while (this.parser.continuesRecord());
        return result;
    }

    @Override
    public void close() throws IOException {
        this.reader.close();
    }

}
