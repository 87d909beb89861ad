/*
 * Stand-in for android-rss's RSSReader (org.mcsoxford.rss, not served by any registry): fetches an
 * RSS 2.0 feed over HTTP with HttpURLConnection and parses it with XmlPullParser.
 */
package org.mcsoxford.rss;

import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RSSReader implements Closeable {

    public RSSFeed load(String uri) throws RSSReaderException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new RSSReaderException("HTTP " + status + " for " + uri);
            }
            InputStream in = connection.getInputStream();
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RSSReaderException(e);
        } catch (XmlPullParserException e) {
            throw new RSSReaderException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The channel's first <title> names the feed; each <item> gives its <title> and <link>. */
    private RSSFeed parse(InputStream in) throws XmlPullParserException, IOException {
        // This stub reads only titles and item links, unlike the library, whose parser also fills
        // descriptions, dates, categories and thumbnails.
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, null);
        RSSFeed feed = new RSSFeed();
        RSSItem item = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("item".equals(name)) {
                    item = new RSSItem();
                } else if ("title".equals(name)) {
                    String title = parser.nextText().trim();
                    if (item != null) {
                        item.title = title;
                    } else if (feed.title == null) {
                        feed.title = title;
                    }
                } else if ("link".equals(name) && item != null) {
                    item.link = Uri.parse(parser.nextText().trim());
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                feed.items.add(item);
                item = null;
            }
        }
        return feed;
    }

    /** Each load closes its own connection, so there is nothing left to release. */
    @Override
    public void close() {
    }
}
