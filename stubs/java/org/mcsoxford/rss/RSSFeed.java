/*
 * Stand-in for android-rss's RSSFeed (org.mcsoxford.rss, not served by any registry): the channel
 * title and items of one RSS 2.0 feed, filled by RSSReader.
 */
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

public class RSSFeed {
    String title;
    final List<RSSItem> items = new ArrayList<RSSItem>();

    public String getTitle() {
        return title;
    }

    public List<RSSItem> getItems() {
        return items;
    }
}
