/*
 * Stand-in for the app's server (not reachable here). This file loads and checks the stand-in's
 * data files shipped in resources: games.json (games, levels, sections and their notes) and
 * catalog.json (VIP goods, recommend cards, the home-page ad).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The fixed content the server serves; read once, never changed. */
final class Catalog {
    static final String GAMES_RESOURCE = "/stubs/server/games.json";
    static final String CATALOG_RESOURCE = "/stubs/server/catalog.json";

    static final class Game {
        int id;
        String name;
        String coverColor;
        int passThreshold;
        final List<Level> levels = new ArrayList<Level>();

        Level lastLevel() {
            return levels.get(levels.size() - 1);
        }
    }

    static final class Level {
        Game game;
        String itemId;
        int level;
        boolean vipFlag;
        int bpm;
        final List<Section> sections = new ArrayList<Section>();
    }

    static final class Section {
        Level level;
        String id;
        final List<Midi.Note> notes = new ArrayList<Midi.Note>();
    }

    static final class Card {
        String cardId;
        String appName;
        String appDesc;
        String umengType;
        String color;
        int bpm;
        final List<Midi.Note> melody = new ArrayList<Midi.Note>();
    }

    int starsPerLevel;
    final Map<Integer, Game> games = new TreeMap<Integer, Game>();
    final Map<String, Level> levels = new LinkedHashMap<String, Level>();
    final Map<String, Section> sections = new LinkedHashMap<String, Section>();
    final List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
    final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    /** The home-page ad as the HomeAd entity has it, less its picture's URL. */
    final Map<String, Object> homeAd = new LinkedHashMap<String, Object>();
    String homeAdColor;

    static Catalog load() {
        Catalog catalog = new Catalog();
        try {
            catalog.readGames(Json.asObject(Json.parse(resource(GAMES_RESOURCE)), GAMES_RESOURCE));
            catalog.readCatalog(Json.asObject(Json.parse(resource(CATALOG_RESOURCE)), CATALOG_RESOURCE));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stub server's data files", e);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("bad stub server data file: " + e.getMessage(), e);
        }
        return catalog;
    }

    private static String resource(String name) throws IOException {
        InputStream in = Catalog.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), Charset.forName("UTF-8"));
        } finally {
            in.close();
        }
    }

    private void readGames(Map<String, Object> root) {
        starsPerLevel = intField(root, "starsPerLevel", "games.json");
        for (Object gameValue : Json.asList(root.get("games"), "games")) {
            Map<String, Object> gameMap = Json.asObject(gameValue, "game");
            Game game = new Game();
            game.id = intField(gameMap, "id", "game");
            String where = "game " + game.id;
            game.name = stringField(gameMap, "name", where);
            game.coverColor = stringField(gameMap, "coverColor", where);
            game.passThreshold = intField(gameMap, "passThreshold", where);
            if (games.put(game.id, game) != null) {
                throw new IllegalArgumentException("duplicate game id " + game.id);
            }
            for (Object levelValue : Json.asList(gameMap.get("levels"), where + " levels")) {
                Map<String, Object> levelMap = Json.asObject(levelValue, where + " level");
                Level level = new Level();
                level.game = game;
                level.itemId = stringField(levelMap, "itemId", where);
                where = "level " + level.itemId;
                level.level = intField(levelMap, "level", where);
                level.vipFlag = Boolean.TRUE.equals(levelMap.get("vipFlag"));
                level.bpm = intField(levelMap, "bpm", where);
                if (!game.levels.isEmpty() && level.level <= game.lastLevel().level) {
                    throw new IllegalArgumentException(where + ": levels must go up");
                }
                if (levels.put(level.itemId, level) != null) {
                    throw new IllegalArgumentException("duplicate itemId " + level.itemId);
                }
                game.levels.add(level);
                for (Object sectionValue : Json.asList(levelMap.get("sections"), where + " sections")) {
                    Map<String, Object> sectionMap = Json.asObject(sectionValue, where + " section");
                    Section section = new Section();
                    section.level = level;
                    section.id = stringField(sectionMap, "id", where);
                    if (!section.id.matches("[A-Za-z0-9_-]+")) {
                        throw new IllegalArgumentException("section id " + section.id + " must be [A-Za-z0-9_-]");
                    }
                    readNotes(sectionMap.get("notes"), "section " + section.id, section.notes, true);
                    if (sections.put(section.id, section) != null) {
                        throw new IllegalArgumentException("duplicate section id " + section.id);
                    }
                    level.sections.add(section);
                }
                if (level.sections.isEmpty()) {
                    throw new IllegalArgumentException(where + " has no sections");
                }
                where = "game " + game.id;
            }
            if (game.levels.isEmpty()) {
                throw new IllegalArgumentException(where + " has no levels");
            }
        }
    }

    private void readCatalog(Map<String, Object> root) {
        for (Object value : Json.asList(root.get("goods"), "goods")) {
            Map<String, Object> map = Json.asObject(value, "goods item");
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            // The Goods entity's field order; prices are whole fen, written back as integers.
            item.put("skuName", stringField(map, "skuName", "goods item"));
            item.put("originalPrice", (long) intField(map, "originalPrice", "goods item"));
            item.put("month", stringField(map, "month", "goods item"));
            item.put("goodsId", stringField(map, "goodsId", "goods item"));
            item.put("price", (long) intField(map, "price", "goods item"));
            item.put("buttonTip", stringField(map, "buttonTip", "goods item"));
            item.put("currency", stringField(map, "currency", "goods item"));
            goods.add(Collections.unmodifiableMap(item));
        }
        if (goods.size() != 2) {
            throw new IllegalArgumentException("goods must hold exactly two items (year, half-year)");
        }
        for (Object value : Json.asList(root.get("recommendCards"), "recommendCards")) {
            Map<String, Object> map = Json.asObject(value, "card");
            Card card = new Card();
            card.cardId = stringField(map, "cardId", "card");
            String where = "card " + card.cardId;
            if (!card.cardId.matches("[A-Za-z0-9_-]+")) {
                throw new IllegalArgumentException(where + ": id must be [A-Za-z0-9_-]");
            }
            card.appName = stringField(map, "appName", where);
            card.appDesc = stringField(map, "appDesc", where);
            card.umengType = stringField(map, "umengType", where);
            card.color = stringField(map, "color", where);
            card.bpm = intField(map, "bpm", where);
            readNotes(map.get("melody"), where, card.melody, false);
            if (cards.put(card.cardId, card) != null) {
                throw new IllegalArgumentException("duplicate " + where);
            }
        }
        Map<String, Object> ad = Json.asObject(root.get("homeAd"), "homeAd");
        homeAd.put("adType", (long) intField(ad, "adType", "homeAd"));
        homeAd.put("adId", (long) intField(ad, "adId", "homeAd"));
        homeAd.put("linkUrl", stringField(ad, "linkUrl", "homeAd"));
        homeAd.put("clickDisappear", Boolean.TRUE.equals(ad.get("clickDisappear")));
        homeAdColor = stringField(ad, "color", "homeAd");
    }

    /**
     * Notes in quarter-note beats to ticks. Game sections must fit the app's reader: every note
     * starts before beat 4, and notes come in order without overlapping.
     */
    private static void readNotes(Object value, String where, List<Midi.Note> into, boolean oneBar) {
        long previousEnd = 0;
        for (Object noteValue : Json.asList(value, where + " notes")) {
            Map<String, Object> map = Json.asObject(noteValue, where + " note");
            double beat = number(map, "beat", where);
            double length = number(map, "length", where);
            int pitch = intField(map, "pitch", where);
            long start = Math.round(beat * Midi.RESOLUTION);
            long end = start + Math.round(length * Midi.RESOLUTION);
            if (start < previousEnd || end <= start || pitch < 0 || pitch > 127) {
                throw new IllegalArgumentException(where + ": notes must be in order, not overlap, pitch 0-127");
            }
            if (oneBar && start >= 4L * Midi.RESOLUTION) {
                throw new IllegalArgumentException(where + ": a note starts at or after beat 4");
            }
            into.add(new Midi.Note(start, end, pitch));
            previousEnd = end;
        }
        if (into.isEmpty()) {
            throw new IllegalArgumentException(where + " has no notes");
        }
    }

    private static String stringField(Map<String, Object> map, String key, String where) {
        Object value = map.get(key);
        if (!(value instanceof String)) {
            throw new IllegalArgumentException(where + ": \"" + key + "\" must be a string");
        }
        return (String) value;
    }

    private static int intField(Map<String, Object> map, String key, String where) {
        Long value = Json.asLong(map.get(key));
        if (value == null) {
            throw new IllegalArgumentException(where + ": \"" + key + "\" must be a whole number");
        }
        return value.intValue();
    }

    private static double number(Map<String, Object> map, String key, String where) {
        Object value = map.get(key);
        if (!(value instanceof Number)) {
            throw new IllegalArgumentException(where + ": \"" + key + "\" must be a number");
        }
        return ((Number) value).doubleValue();
    }
}
