/*
 * Feeds lines to CsvParser and checks the fields of each row it returns.
 */
package app.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The CSV rules the import page reads word lists with, including what ExportDialog writes. */
public class CsvParserTest {

    private static ArrayList<String[]> parse(String... lines) {
        return new CsvParser().parse(new ArrayList<>(Arrays.asList(lines)));
    }

    @Test
    public void separatorsQuotesAndEscapes() {
        // In order, the rows cover plain fields, a quoted comma, backslash escapes for a quote and
        // a backslash, doubled quotes, two empty fields and a three-field row.
        ArrayList<String[]> rows = parse(
                "apple,Apfel",
                "\"hello, friend\",Hallo",
                "\"say \\\"hi\\\"\",\"a \\\\ b\"",
                "\"say \"\"hi\"\"\",x",
                ",",
                "a,b,c");
        assertArrayEquals(new String[]{"apple", "Apfel"}, rows.get(0));
        assertArrayEquals(new String[]{"hello, friend", "Hallo"}, rows.get(1));
        assertArrayEquals(new String[]{"say \"hi\"", "a \\ b"}, rows.get(2));
        assertArrayEquals(new String[]{"say \"hi\"", "x"}, rows.get(3));
        assertArrayEquals(new String[]{"", ""}, rows.get(4));
        assertEquals(3, rows.get(5).length);
    }

    @Test
    public void quotedLineBreakJoinsLinesAndAnOpenQuoteEndsWithTheFile() {
        // An open quote carries the field onto the next line, joined with "\n", so three lines
        // give two rows. A quote that is never closed is ended by the end of the input.
        ArrayList<String[]> rows = parse("\"two", "lines\",zwei", "last,\"open");
        assertEquals(2, rows.size());
        assertArrayEquals(new String[]{"two\nlines", "zwei"}, rows.get(0));
        assertArrayEquals(new String[]{"last", "open"}, rows.get(1));
    }
}
