/*
 * Stand-in for android-rss's RSSItem (org.mcsoxford.rss, not served by any registry): one <item>
 * of an RSS 2.0 feed, filled by RSSReader.
 */
package org.mcsoxford.rss;

import android.net.Uri;

public class RSSItem {
    String title;
    Uri link;

    public String getTitle() {
        return title;
    }

    public Uri getLink() {
        return link;
    }
}
