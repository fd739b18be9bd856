package app.epg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {
    /** Today plus the given number of days, as yyyy-MM-dd. */
    public static String getDate(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * The encoded-text setting holds the app's hidden text. Its decoding is not part of this source,
     * so the bytes are handed back unchanged.
     */
    public static byte[] decode(byte[] data) {
        return data;
    }
}
