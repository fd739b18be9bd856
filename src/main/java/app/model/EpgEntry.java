/*
 * Holds one guide entry: its start and end times as text, and its title.
 */
package app.model;

public class EpgEntry {
    public String start;
    public String end;
    public String title;

    public EpgEntry(String start, String end, String title) {
        this.start = start;
        this.end = end;
        this.title = title;
    }
}
