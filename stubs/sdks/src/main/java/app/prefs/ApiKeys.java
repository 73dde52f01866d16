// Stand-in for the maker's API keys, which are not part of this tree and can't be had: empty keys.
package app.prefs;

public final class ApiKeys {
    private ApiKeys() {}

    public static String appKey() {
        return "";
    }

    public static String secretKey() {
        return "";
    }
}
