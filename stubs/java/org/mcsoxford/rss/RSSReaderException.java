/*
 * Stand-in for android-rss's RSSReaderException (org.mcsoxford.rss, not served by any registry):
 * thrown by RSSReader.load when the feed cannot be fetched (HTTP error, I/O error) or parsed.
 */
package org.mcsoxford.rss;

public class RSSReaderException extends Exception {

    public RSSReaderException(String message) {
        super(message);
    }

    public RSSReaderException(Throwable cause) {
        super(cause);
    }
}
