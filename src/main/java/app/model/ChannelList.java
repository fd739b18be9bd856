package app.model;

import android.content.Context;

import app.epg.ChannelLoader;

import java.util.ArrayList;

/**
 * The channels of ChannelLoader.sourceCache, an ipTV TXT list: "group,#genre#" lines open a group,
 * "name,url" lines are channels.
 */
public class ChannelList {
    public ArrayList<String> names = new ArrayList<String>();
    public ArrayList<String> urls = new ArrayList<String>();

    public ChannelList(Context context) {
        for (String raw : ChannelLoader.sourceCache.split("\n")) {
            String line = raw.trim();
            int c = line.indexOf(',');
            if (c <= 0 || line.endsWith(",#genre#")) {
                continue;
            }
            names.add(line.substring(0, c).trim());
            urls.add(line.substring(c + 1).trim());
        }
        ChannelLoader.channelNames.clear();
        ChannelLoader.channelNames.addAll(names);
    }
}
