package l;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Asks the online dictionary for a word missing from the shipped one. */
public final class DictionaryFetcher {

    private DictionaryFetcher() {
    }

    /** The online services' address, from the system property dictionary.url. */
    public static String baseUrl() {
        return System.getProperty("dictionary.url", "http://localhost:8089");
    }

    /** Returns the answer's body, or "" when the request fails. */
    public static String fetch(String word, String fromCode, String toCode) {
        try {
            // Only the word is encoded; the language codes go in as given.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + "/dict?sl=" + fromCode
                    + "&tl=" + toCode + "&q=" + Uri.encode(word)).openConnection();
            // Ten seconds each for connecting and for every read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever the server declares.
                return out.toString(StandardCharsets.UTF_8.name());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Error statuses, timeouts and network use on the main thread all end here, so callers
            // cannot tell a failure from an empty answer.
            return "";
        }
    }
}
