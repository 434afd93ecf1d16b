package nl.galreno.seksoa.ui.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static class to provide 'singletons' for
 * {@link SimpleDateFormat}s so that there isn't a
 * need to 'constantly' create new SimpleDateFormats.
 */
public class DateHelper {

    // 24 mei 2012
    private static SimpleDateFormat newsDateFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("nl"));

    /**
     * LONG style with a Dutch locale; the pattern comes from the platform's locale data, so it may
     * differ from the news format.
     */
    private static DateFormat articleDateFormat = DateFormat.getDateInstance(DateFormat.LONG, new Locale("nl"));

    /**
     * Return a SimpleDateFormat for News (full)
     *
     * @return the SimpleDateFormat
     */
    public static SimpleDateFormat getNewsDateFormat() {
        // Returns one shared instance; SimpleDateFormat is not thread-safe, so it must not be used
        // from several threads at once.
        return newsDateFormat;
    }

    /**
     * Returns a {@link java.text.DateFormat} for articles
     *
     * @return the DateFormat
     */
    public static DateFormat getArticleDateFormat() {
        return articleDateFormat;
    }
}
