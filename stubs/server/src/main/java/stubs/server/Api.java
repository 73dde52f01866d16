/*
 * Stand-in for the app's server (not reachable here). This file holds the endpoint handlers: each
 * reads its request, changes or reads the in-memory Store, and returns the payload that StubServer
 * wraps as {"code":0,"msg":"","data":<payload>} (or raw bytes for MIDI files and pictures). The
 * JSON field names follow the app's Moshi entities (LoginEntity, User, VipInfo, Goods, WXPayEntity,
 * QRCodePayEntity, AliPayEntity, EtaOrderStatusResponse, HomeAd,
 * GameListEntity, GameResponse/GameEntity, GameDetail/GameSection, RecommendEntity).
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Api {
    /** The instrument codes InstrumentActivity sends (Constants.instrumentMap keys). */
    static final Set<String> INSTRUMENTS = new HashSet<String>(
            Arrays.asList("PIANO", "GUITAR", "UKULELE", "ZHENG", "PERCUSSION", "OTHER"));

    /** The app's own check (PhoneUtil.isMobile). */
    private static final String MOBILE_PATTERN = "^1\\d{10}$";

    /** A practice report longer than a day is refused. */
    private static final long MAX_REPORT_SECONDS = 24 * 60 * 60L;

    /** The channels WXPay and AliPay order with. */
    static final Set<String> PAY_CHANNELS = new HashSet<String>(
            Arrays.asList("wxpay", "wxpay_native", "alipay_app"));

    /** The stand-in merchant's WeChat app and account, and its signing key (new each start). */
    private static final String WECHAT_APP_ID = "wx0000standin0000";
    private static final String MERCHANT_ID = "1900000000";
    private final byte[] merchantKey = new byte[32];

    /** Bytes answered as they are, not wrapped in the JSON envelope. */
    static final class Raw {
        final String contentType;
        final byte[] bytes;

        Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final Catalog catalog;
    private final Store store;
    private final StubServer server;

    Api(Catalog catalog, Store store, StubServer server) {
        this.catalog = catalog;
        this.store = store;
        this.server = server;
        new java.security.SecureRandom().nextBytes(merchantKey);
    }

    // ---------------------------------------------------------------- login and user

    /** POST /login/tourist {} -> LoginEntity of a brand-new user. */
    Object touristLogin() {
        Store.User user = store.newUser();
        return login(user, store.issueToken(user));
    }

    /** POST /login/captcha {mobile, ticket} -> null; the code is printed (no SMS here). */
    Object sendCaptcha(Map<String, Object> body) {
        String mobile = mobile(body);
        String ticket = Json.string(body, "ticket", true);
        if (ticket.trim().isEmpty()) {
            throw ApiError.badRequest("\"ticket\" is empty");
        }
        String code = store.newCaptcha(mobile, System.currentTimeMillis());
        System.out.println("[stub-server] SMS captcha for " + mobile + ": " + code);
        return null;
    }

    /**
     * POST /login/mobile {mobile, captcha} -> LoginEntity. A known mobile gets its account back;
     * otherwise the caller's tourist account (token header) takes the mobile, or a new user does.
     */
    Object mobileLogin(Map<String, Object> body, Store.User caller) {
        String mobile = mobile(body);
        String captcha = Json.string(body, "captcha", true);
        if (!store.useCaptcha(mobile, captcha.trim(), System.currentTimeMillis())) {
            throw ApiError.badRequest("验证码错误或已过期");
        }
        Store.User user = store.usersByMobile.get(mobile);
        if (user == null) {
            user = caller != null && !caller.isBound() ? caller : store.newUser();
            user.mobile = mobile;
            store.usersByMobile.put(mobile, user);
        }
        return login(user, store.issueToken(user));
    }

    /**
     * POST /login/oauth {token} -> LoginEntity. The one-key-login token cannot be checked with its
     * provider here, so the token itself names the account: the same token gives the same user.
     */
    Object oauthLogin(Map<String, Object> body, Store.User caller) {
        String key = Json.string(body, "token", true);
        if (key.trim().isEmpty()) {
            throw ApiError.badRequest("\"token\" is empty");
        }
        Store.User user = store.usersByOauthKey.get(key);
        if (user == null) {
            user = caller != null && !caller.isBound() ? caller : store.newUser();
            user.oauthKey = key;
            store.usersByOauthKey.put(key, user);
        }
        return login(user, store.issueToken(user));
    }

    /**
     * GET /login/oauth/key -> {authKey}, the key of the one-key-login SDK's account. This stand-in
     * has no such account and no key of the maker's to encrypt with: it sends the key it made at
     * start, as it is.
     */
    Object oauthKey() {
        return Json.obj("authKey", store.oauthSdkKey);
    }

    /** POST /user/set/instrument {instrument} -> the updated User. */
    Object setInstrument(Store.User user, Map<String, Object> body) {
        String instrument = Json.string(body, "instrument", true);
        if (!INSTRUMENTS.contains(instrument)) {
            throw ApiError.badRequest("unknown instrument " + instrument);
        }
        user.currentInstrument = instrument;
        return user(user);
    }

    // ---------------------------------------------------------------- VIP (billing stays unpaid)

    /** GET /vip/state -> VipInfo; a member only while a paid order's time lasts. */
    Object vipState(Store.User user) {
        return vipInfo(user);
    }

    /** GET /vip/goods/v3 -> [year, half-year] Goods on sale, prices in fen. */
    Object goods() {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> goods : catalog.goods) {
            if (!store.withdrawnGoods.contains(goods.get("goodsId"))) {
                list.add(goods);
            }
        }
        return list;
    }

    /**
     * POST /goods/order {orderNo, payChannel} -> the pay parameters of the channel. "orderNo" names
     * an order of this user made earlier (paid again through another channel), or else a goods id
     * on sale, which makes a new order. Orders stay unpaid: nothing here takes money.
     */
    Object order(Store.User user, Map<String, Object> body) {
        String key = Json.string(body, "orderNo", true);
        String channel = Json.string(body, "payChannel", true);
        if (!PAY_CHANNELS.contains(channel)) {
            throw ApiError.badRequest("unknown payChannel " + channel);
        }
        Store.Order order = store.orders.get(key);
        if (order != null && order.user == user) {
            if (order.paid) {
                throw ApiError.badRequest("order " + key + " is paid already");
            }
            order.payChannel = channel;
        } else {
            order = store.newOrder(user, goodsOnSale(key), channel);
        }
        Map<String, Object> pay = new TreeMap<String, Object>();
        if ("wxpay".equals(channel)) {
            pay.put("appId", WECHAT_APP_ID);
            pay.put("partnerId", MERCHANT_ID);
            pay.put("prepayId", "wx" + store.randomHex(14));
            pay.put("packageValue", "Sign=WXPay");
            pay.put("nonceStr", store.randomHex(16));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("sign", sign(pay));
        } else if ("wxpay_native".equals(channel)) {
            pay.put("codeUrl", "weixin://wxpay/bizpayurl?pr=" + store.randomHex(8));
        } else {
            Map<String, Object> fields = new TreeMap<String, Object>();
            fields.put("out_trade_no", order.orderNo);
            fields.put("subject", order.goods.get("skuName"));
            fields.put("total_amount", String.format("%.2f", ((Long) order.goods.get("price")) / 100.0));
            StringBuilder credential = new StringBuilder();
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                credential.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
            pay.put("credential", credential.append("sign=").append(sign(fields)).toString());
        }
        pay.put("orderNo", order.orderNo);
        return pay;
    }

    /** GET /goods/order/{orderNo}/status -> {isPaid} of this user's order. */
    Object orderStatus(Store.User user, String orderNo) {
        Store.Order order = store.orders.get(orderNo);
        if (order == null || order.user != user) {
            throw ApiError.notFound("no order " + orderNo);
        }
        return Json.obj("isPaid", order.paid);
    }

    /** GET /eta/order/{orderNo}/status -> {success}: the pay counter's view of an order. */
    Object etaStatus(String orderNo) {
        Store.Order order = store.orders.get(orderNo);
        if (order == null) {
            throw ApiError.notFound("no order " + orderNo);
        }
        return Json.obj("success", order.paid);
    }

    /** Marks the order paid and adds its goods' months to the user's membership. */
    void markPaid(String orderNo) {
        Store.Order order = store.orders.get(orderNo);
        if (order == null || order.paid) {
            throw new IllegalArgumentException("no unpaid order " + orderNo);
        }
        order.paid = true;
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(Math.max(System.currentTimeMillis(), order.user.vipExpireTime));
        end.add(Calendar.MONTH, Integer.parseInt((String) order.goods.get("month")));
        order.user.vipExpireTime = end.getTimeInMillis();
    }

    private Map<String, Object> goodsOnSale(String goodsId) {
        if (!store.withdrawnGoods.contains(goodsId)) {
            for (Map<String, Object> goods : catalog.goods) {
                if (goods.get("goodsId").equals(goodsId)) {
                    return goods;
                }
            }
        }
        throw ApiError.badRequest("no order or goods on sale " + goodsId);
    }

    /** HMAC-SHA256 of "k=v&k=v" (keys in order) under the stand-in merchant's key, upper-case hex. */
    private String sign(Map<String, Object> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(merchantKey, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- recommend cards, ads

    /** GET /base/app/recommend/card -> cards, each with its picture and looping music URL. */
    Object recommendCards() {
        List<Object> list = new ArrayList<Object>();
        for (Catalog.Card card : catalog.cards.values()) {
            list.add(Json.obj(
                    "cardId", card.cardId,
                    "appName", card.appName,
                    "appDesc", card.appDesc,
                    "imageUrl", server.baseUrl() + "/static/card/" + card.cardId + ".png",
                    "appBgMusic", server.baseUrl() + "/static/music/" + card.cardId + ".mid",
                    "umengType", card.umengType));
        }
        return list;
    }

    /** POST /base/app/recommend/card/report {cardId, type} -> null; counts the click. */
    Object recommendReport(Map<String, Object> body) {
        String cardId = Json.string(body, "cardId", true);
        Json.integer(body, "type", true);
        if (!catalog.cards.containsKey(cardId)) {
            throw ApiError.badRequest("unknown cardId " + cardId);
        }
        Long count = store.cardReports.get(cardId);
        store.cardReports.put(cardId, count == null ? 1L : count + 1);
        return null;
    }

    /** GET /ad/homepage -> the home-page ad of catalog.json, with its picture's URL. */
    Object homeAd() {
        Map<String, Object> ad = new LinkedHashMap<String, Object>(catalog.homeAd);
        ad.put("imageUrl", server.baseUrl() + "/static/ad/" + ad.get("adId") + ".png");
        return ad;
    }

    /** POST /ad/report {action, adId} -> null; the report is kept. */
    Object adReport(Map<String, Object> body) {
        long action = Json.integer(body, "action", true);
        long adId = Json.integer(body, "adId", true);
        store.adReports.add(Json.obj("action", action, "adId", adId, "time", System.currentTimeMillis()));
        return null;
    }

    // ---------------------------------------------------------------- practice time

    /** POST /practice/duration/report {duration (s), type, time (ms)} -> null; adds up per user. */
    Object practiceReport(Store.User user, Map<String, Object> body) {
        long duration = Json.integer(body, "duration", true);
        long type = Json.integer(body, "type", true);
        Long time = Json.integer(body, "time", false);
        if (duration < 0 || duration > MAX_REPORT_SECONDS) {
            throw ApiError.badRequest("\"duration\" must be 0.." + MAX_REPORT_SECONDS + " seconds");
        }
        if (time != null && time < 0) {
            throw ApiError.badRequest("\"time\" must not be negative");
        }
        user.practice.add(new Store.PracticeReport(duration, type,
                time == null ? System.currentTimeMillis() : time));
        user.practiceSeconds += duration;
        return null;
    }

    /** GET /practice/duration/widget -> the user's total reported seconds (a number). */
    Object practiceWidget(Store.User user) {
        return user.practiceSeconds;
    }

    // ---------------------------------------------------------------- games

    /** GET /game/list -> [GameListEntity] with this user's level and stars. */
    Object gameList(Store.User user) {
        List<Object> list = new ArrayList<Object>();
        for (Catalog.Game game : catalog.games.values()) {
            Store.GameProgress progress = user.progress(game.id);
            long stars = 0;
            for (Catalog.Level level : game.levels) {
                Store.Best best = progress.best.get(level.itemId);
                stars += best == null ? 0 : best.stars;
            }
            list.add(Json.obj(
                    "coverUrl", server.baseUrl() + "/static/cover/" + game.id + ".png",
                    "userMaxLevel", (long) progress.maxLevel,
                    "totalStars", (long) catalog.starsPerLevel * game.levels.size(),
                    "userCurrentStars", stars,
                    "name", game.name,
                    "id", (long) game.id));
        }
        return list;
    }

    /** GET /game/item/list/{gameId} -> GameResponse {gameItemList, passThreshold}, levels in order. */
    Object gameItemList(Store.User user, String gameIdText) {
        Catalog.Game game = game(gameIdText);
        List<Object> items = new ArrayList<Object>();
        for (Catalog.Level level : game.levels) {
            items.add(gameEntity(user, level));
        }
        return Json.obj("gameItemList", items, "passThreshold", (long) game.passThreshold);
    }

    /** GET /game/item/detail/{itemId} -> GameDetail {gameSectionList:[{id, midUrl}]}. */
    Object gameItemDetail(String itemId) {
        Catalog.Level level = catalog.levels.get(itemId);
        if (level == null) {
            throw ApiError.notFound("no game item " + itemId);
        }
        List<Object> sections = new ArrayList<Object>();
        for (Catalog.Section section : level.sections) {
            sections.add(Json.obj(
                    "id", section.id,
                    "midUrl", server.baseUrl() + "/game/midi/" + section.id + ".mid"));
        }
        return Json.obj("gameSectionList", sections);
    }

    /**
     * POST /game/user/record/save {gameId, gameItemId, score, stars, total, unlock,
     * gameSectionScoreList:[{id, score}]} -> the level's GameEntity after the save. The best stars
     * and score are kept; "unlock": true opens the next level.
     */
    Object saveRecord(Store.User user, Map<String, Object> body) {
        long gameId = Json.integer(body, "gameId", true);
        String itemId = Json.string(body, "gameItemId", true);
        long score = Json.integer(body, "score", true);
        long stars = Json.integer(body, "stars", true);
        long total = Json.integer(body, "total", true);
        Boolean unlock = Json.bool(body, "unlock", false);
        Catalog.Game game = catalog.games.get((int) gameId);
        if (game == null || game.id != gameId) {
            throw ApiError.badRequest("unknown gameId " + gameId);
        }
        Catalog.Level level = catalog.levels.get(itemId);
        if (level == null || level.game != game) {
            throw ApiError.badRequest("gameItemId " + itemId + " is not a level of game " + gameId);
        }
        if (score < 0 || total < 0) {
            throw ApiError.badRequest("\"score\" and \"total\" must not be negative");
        }
        if (stars < 0 || stars > catalog.starsPerLevel) {
            throw ApiError.badRequest("\"stars\" must be 0.." + catalog.starsPerLevel);
        }
        List<Object> sectionScores = new ArrayList<Object>();
        Object listValue = body.get("gameSectionScoreList");
        if (listValue != null) {
            if (!(listValue instanceof List)) {
                throw ApiError.badRequest("\"gameSectionScoreList\" must be an array");
            }
            for (Object entry : (List<?>) listValue) {
                if (!(entry instanceof Map)) {
                    throw ApiError.badRequest("\"gameSectionScoreList\" items must be objects");
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> item = (Map<String, Object>) entry;
                String sectionId = Json.string(item, "id", true);
                Object sectionScore = item.get("score");
                Catalog.Section section = catalog.sections.get(sectionId);
                if (section == null || section.level != level) {
                    throw ApiError.badRequest("section " + sectionId + " is not part of " + itemId);
                }
                if (!(sectionScore instanceof Number) || ((Number) sectionScore).doubleValue() < 0) {
                    throw ApiError.badRequest("section score must be a number >= 0");
                }
                sectionScores.add(Json.obj("id", sectionId, "score", sectionScore));
            }
        }

        Store.GameProgress progress = user.progress(game.id);
        Store.Best best = progress.best.get(itemId);
        if (best == null) {
            best = new Store.Best();
            progress.best.put(itemId, best);
        }
        best.stars = Math.max(best.stars, stars);
        best.score = Math.max(best.score, score);
        // Playing a level means it was reached; passing with "unlock" opens the one after it.
        progress.maxLevel = Math.max(progress.maxLevel, level.level);
        if (Boolean.TRUE.equals(unlock)) {
            int index = game.levels.indexOf(level);
            if (index + 1 < game.levels.size()) {
                progress.maxLevel = Math.max(progress.maxLevel, game.levels.get(index + 1).level);
            }
        }
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("gameId", gameId);
        record.put("gameItemId", itemId);
        record.put("score", score);
        record.put("stars", stars);
        record.put("total", total);
        record.put("unlock", Boolean.TRUE.equals(unlock));
        record.put("gameSectionScoreList", sectionScores);
        record.put("savedAt", System.currentTimeMillis());
        progress.records.add(record);
        return gameEntity(user, level);
    }

    /** GET /game/midi/{sectionId}.mid -> the section's notes as a Standard MIDI File. */
    Object sectionMidi(String sectionId) {
        Catalog.Section section = catalog.sections.get(sectionId);
        if (section == null) {
            throw ApiError.notFound("no section " + sectionId);
        }
        return new Raw("audio/midi", Midi.build(section.level.bpm, 4, section.notes));
    }

    /**
     * POST /oss/sign/once?bizName&uuid&group&fileName&privacy, the file as the body -> where it now
     * lives: {uuid, group, fileName, size, url}; GET url serves it back.
     */
    Object upload(byte[] bytes, String contentType, Map<String, String> query) {
        String fileName = query.containsKey("fileName") ? query.get("fileName") : "";
        if (fileName.trim().isEmpty()) {
            throw ApiError.badRequest("\"fileName\" is empty");
        }
        store.uploads.add(new Raw(contentType == null ? "application/octet-stream" : contentType, bytes));
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("uuid", query.containsKey("uuid") ? query.get("uuid") : "");
        result.put("group", query.containsKey("group") ? query.get("group") : "");
        result.put("fileName", fileName);
        result.put("size", (long) bytes.length);
        try {
            result.put("url", server.baseUrl() + "/oss/file/" + (store.uploads.size() - 1) + "/" + java.net.URLEncoder.encode(name, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** GET /oss/file/{id}/{name} -> an uploaded file's bytes. */
    Object uploadedFile(String idText) {
        int id = Integer.parseInt(idText);
        if (id >= store.uploads.size()) {
            throw ApiError.notFound("no file " + id);
        }
        return store.uploads.get(id);
    }

    /** GET /static/cover/{gameId}.png -> the game's cover picture. */
    Object cover(String gameIdText) {
        Catalog.Game game = game(gameIdText);
        return new Raw("image/png", Images.card(game.coverColor, game.id));
    }

    /** GET /static/card/{cardId}.png -> the card's picture. */
    Object cardImage(String cardId) {
        Catalog.Card card = card(cardId);
        return new Raw("image/png", Images.card(card.color, card.melody.size()));
    }

    /** GET /static/ad/{adId}.png -> the home-page ad's picture. */
    Object adImage(String adId) {
        if (!adId.equals(String.valueOf(catalog.homeAd.get("adId")))) {
            throw ApiError.notFound("no ad " + adId);
        }
        return new Raw("image/png", Images.card(catalog.homeAdColor, 1));
    }

    /** GET /static/music/{cardId}.mid -> the card's background music. */
    Object cardMusic(String cardId) {
        Catalog.Card card = card(cardId);
        return new Raw("audio/midi", Midi.build(card.bpm, 4, card.melody));
    }

    // ---------------------------------------------------------------- views and lookups

    private Map<String, Object> gameEntity(Store.User user, Catalog.Level level) {
        Store.GameProgress progress = user.progress(level.game.id);
        Store.Best best = progress.best.get(level.itemId);
        return Json.obj(
                "itemId", level.itemId,
                "level", (long) level.level,
                "userCurrentStars", best == null ? 0L : best.stars,
                "totalStars", (long) catalog.starsPerLevel,
                "lockFlag", level.level > progress.maxLevel,
                "vipFlag", level.vipFlag);
    }

    private static Map<String, Object> login(Store.User user, String token) {
        return Json.obj("user", user(user), "token", token);
    }

    /** User: vipInfo, currentInstrument, userId, and "mobile" once an SMS login bound one. */
    static Map<String, Object> user(Store.User user) {
        Map<String, Object> map = Json.obj(
                "vipInfo", vipInfo(user),
                "currentInstrument", user.currentInstrument,
                "userId", user.userId);
        if (user.mobile != null) {
            map.put("mobile", user.mobile);
        }
        return map;
    }

    static Map<String, Object> vipInfo(Store.User user) {
        return Json.obj("validVip", user.vipExpireTime > System.currentTimeMillis(), "expireTime", user.vipExpireTime);
    }

    private static String mobile(Map<String, Object> body) {
        String mobile = Json.string(body, "mobile", true).trim();
        if (!mobile.matches(MOBILE_PATTERN)) {
            throw ApiError.badRequest("\"mobile\" must be 11 digits starting with 1");
        }
        return mobile;
    }

    private Catalog.Game game(String idText) {
        int id;
        try {
            id = Integer.parseInt(idText);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("game id must be a number, got " + idText);
        }
        Catalog.Game game = catalog.games.get(id);
        if (game == null) {
            throw ApiError.notFound("no game " + id);
        }
        return game;
    }

    private Catalog.Card card(String cardId) {
        Catalog.Card card = catalog.cards.get(cardId);
        if (card == null) {
            throw ApiError.notFound("no card " + cardId);
        }
        return card;
    }
}
