package app.model;

import java.util.ArrayList;

public class ChannelEpg {
    public String name;
    /** Index i+6 holds day offset i, so index 6 is today. */
    public ArrayList<EpgList> days = new ArrayList<EpgList>();

    public ChannelEpg(String name) {
        this.name = name;
    }
}
