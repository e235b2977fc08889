/*
 * Turns lines into records with one flag, quoted, carried from line to line. While it is set, a
 * line break becomes part of the cell and the record continues on the next line; when a line ends
 * unquoted, the cell and the record are closed. Each record is copied into its own array before
 * cells is cleared.
 */
package app.about;

import java.util.ArrayList;

/**
 * Splits CSV lines into cells. A ',' separates cells, and a cell may be quoted with '"'. Inside
 * quotes a backslash takes the next character as it is (ExportDialog writes '"' and '\' as '\"'
 * and '\\'), '""' stands for one quote, and a line break goes on into the next line.
 */
public class CsvParser {

    /** One array of cells per record, in file order; the list may be changed by the caller. */
    public ArrayList<String[]> parse(ArrayList<String> lines) {
        ArrayList<String[]> rows = new ArrayList<>();
        ArrayList<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;

        for (String line : lines) {
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (!quoted) {
                    // A quote opens quoting anywhere, even in the middle of a cell, and is itself
                    // not kept.
                    if (c == '"') {
                        quoted = true;
                    } else if (c == ',') {
                        cells.add(cell.toString());
                        cell.setLength(0);
                    } else {
                        cell.append(c);
                    }
                } else if (c == '\\' && i + 1 < line.length()) {
                    cell.append(line.charAt(++i));
                } else if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cell.append(c);
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cell.append(c);
                }
            }

            if (quoted) {
                cell.append('\n');
            } else {
                cells.add(cell.toString());
                cell.setLength(0);
                rows.add(cells.toArray(new String[0]));
                cells.clear();
            }
        }

        // A quote left open at the end of the file closes there.
        if (quoted) {
            // Drops the line feed that was added after the last line.
            cells.add(cell.substring(0, cell.length() - 1));
            rows.add(cells.toArray(new String[0]));
        }
        return rows;
    }
}
