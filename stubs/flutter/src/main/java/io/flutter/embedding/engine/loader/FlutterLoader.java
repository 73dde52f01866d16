// Stand-in for the Flutter embedding (the host program, which cannot be had here): Flutter asset lookup.
package io.flutter.embedding.engine.loader;

/**
 * Maps a Flutter asset name to its path inside the Android assets: Flutter packs its assets under
 * the "flutter_assets" folder, and a package's assets under "packages/NAME/".
 */
public class FlutterLoader {

    private static final String ASSETS_DIR = "flutter_assets";

    /** For example "sounds/tick.mp3" gives "flutter_assets/sounds/tick.mp3". */
    public String getLookupKeyForAsset(String asset) {
        return ASSETS_DIR + "/" + asset;
    }

    /** For example ("a.mp3", "sounds") gives "flutter_assets/packages/sounds/a.mp3". */
    public String getLookupKeyForAsset(String asset, String packageName) {
        return getLookupKeyForAsset("packages/" + packageName + "/" + asset);
    }
}
