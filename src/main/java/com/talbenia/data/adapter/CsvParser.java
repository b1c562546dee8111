package com.talbenia.data.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits one CSV line into fields. A quoted field may hold separators and a doubled quote; the
 * escape character takes a following quote or escape character literally. A line that ends inside
 * quotes leaves its last field pending, and the next line continues it.
 */
public class CsvParser {

    private final char separator;
    private final char quoteChar;
    private final char escape;
    /** Drops the characters outside quotes. */
    private final boolean strictQuotes;
    /** Drops the white space before an opening quote. */
    private final boolean ignoreLeading;

    /** The text of a quoted field that runs onto the next line. */
    private String pending;

    public CsvParser(char separator, char quoteChar, char escape, boolean strictQuotes, boolean ignoreLeading) {
        this.separator = separator;
        this.quoteChar = quoteChar;
        this.escape = escape;
        this.strictQuotes = strictQuotes;
        this.ignoreLeading = ignoreLeading;
    }

    /**
     * @return whether the last parsed line ended inside a quoted field
     */
    public boolean continuesRecord() {
        return pending != null;
    }

    /**
     * Returns the fields that the line completes; a field still open at its end is not among them.
     */
    public String[] parseLine(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        // A line after an unclosed quote starts inside quotes, with the carried text in front.
        boolean inQuotes = pending != null;
        if (inQuotes) {
            field.append(pending);
            pending = null;
        }
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            boolean hasNext = i + 1 < line.length();
            // The escape acts only before a quote or another escape; before anything else it is an
            // ordinary character. Example: x\"y gives x"y.
            if (c == escape && hasNext && (line.charAt(i + 1) == quoteChar || line.charAt(i + 1) == escape)) {
                // With strictQuotes, an escaped pair outside quotes is still consumed but dropped.
                if (inQuotes || !strictQuotes) {
                    field.append(line.charAt(i + 1));
                }
                i++;
            } else if (c == quoteChar) {
                // Inside quotes a doubled quote stands for one quote: "say ""hi""" gives say "hi".
                if (inQuotes && hasNext && line.charAt(i + 1) == quoteChar) {
                    field.append(c);
                    i++;
                } else {
                    // The text before the opening quote is dropped only when it is all white
                    // space: ; "f" gives f, while ab"c keeps ab.
                    if (!inQuotes && ignoreLeading && field.toString().trim().isEmpty()) {
                        field.setLength(0);
                    }
                    inQuotes = !inQuotes;
                }
            } else if (c == separator && !inQuotes) {
                fields.add(field.toString());
                field.setLength(0);
            } else if (inQuotes || !strictQuotes) {
                field.append(c);
            }
        }
        if (inQuotes) {
            // The line break is not part of the line, so it is put back into the carried text.
            pending = field.append('\n').toString();
        } else {
            // The last field is always added, so an empty line gives one empty field and a;b; ends
            // with an empty one.
            fields.add(field.toString());
        }
        return fields.toArray(new String[0]);
    }

}
