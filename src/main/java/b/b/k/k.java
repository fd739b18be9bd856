package b.b.k;

import android.app.ActivityThread;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class k {
    /** The one instance. */
    public static k i = new k();

    /** The app's folder name on external storage: the running application's package name. */
    public String b() {
        return ActivityThread.currentApplication().getPackageName();
    }

    /** The body of a GET of the address as UTF-8 text, or null when it cannot be fetched. */
    public String g(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("utf-8");
        } catch (Exception e) {
            return null;
        }
    }
}
