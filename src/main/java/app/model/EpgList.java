package app.model;

import java.util.ArrayList;

/** One day's schedule. */
public class EpgList extends ArrayList<EpgEntry> {
}
