/*
 * Builds a URL with encoded query parameters. INSTANCE is an empty starting point whose setUrl
 * returns a new builder, so chains that start with setUrl share no text, while addParams changes
 * the builder it is called on.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接带参数的网页地址：UrlBuilder.INSTANCE.setUrl(url).addInt(...).addString(...).build()
 */
public final class UrlBuilder {

    public static final UrlBuilder INSTANCE = new UrlBuilder(null);

    private final StringBuilder url;

    private UrlBuilder(String url) {
        this.url = new StringBuilder(url == null ? "" : url);
    }

    /**
     * 以url开始一个新的地址
     */
    public UrlBuilder setUrl(String url) {
        return new UrlBuilder(url);
    }

    public UrlBuilder addParams(String key, String value) {
        // The first parameter gets '?' and later ones '&', also when the base URL already has a
        // query. For example, a.html with addInt("id", 3) and addString("n", "a b") gives
        // a.html?id=3&n=a+b.
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(encode(key)).append('=').append(encode(value));
        return this;
    }

    public UrlBuilder addString(String key, Object value) {
        // A null value becomes an empty value, for example key=.
        return addParams(key, value == null ? null : value.toString());
    }

    public UrlBuilder addInt(String key, int value) {
        return addParams(key, String.valueOf(value));
    }

    public String build() {
        return url.toString();
    }

    private static String encode(String text) {
        try {
            // URLEncoder uses form encoding, so spaces become + rather than %20; null is encoded
            // as an empty string.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
