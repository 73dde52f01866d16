/*
 * Stand-in for the app's server (not reachable here). This file is the stand-in's in-memory state:
 * users and their tokens, SMS captchas, chosen instruments, practice time, game progress and saved
 * game records, VIP orders and memberships, the report counters and uploaded files. Nothing is
 * written to disk; a restart forgets everything.
 * Callers hold the StubServer's lock while they use it.
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    /** How long an SMS captcha stays valid. */
    static final long CAPTCHA_LIFETIME_MS = 5 * 60 * 1000L;

    static final class User {
        final String userId;
        String currentInstrument = "";
        /** Set once the user signs in by SMS; null for tourists. */
        String mobile;
        /** The one-key-login token that signed this user in; null otherwise. */
        String oauthKey;
        long practiceSeconds;
        /** End of the membership in epoch milliseconds; only a paid order moves it. */
        long vipExpireTime;
        final List<PracticeReport> practice = new ArrayList<PracticeReport>();
        final Map<Integer, GameProgress> games = new HashMap<Integer, GameProgress>();

        User(String userId) {
            this.userId = userId;
        }

        GameProgress progress(int gameId) {
            GameProgress progress = games.get(gameId);
            if (progress == null) {
                progress = new GameProgress();
                games.put(gameId, progress);
            }
            return progress;
        }

        boolean isBound() {
            return mobile != null || oauthKey != null;
        }
    }

    static final class PracticeReport {
        final long duration;
        final long type;
        final long time;

        PracticeReport(long duration, long type, long time) {
            this.duration = duration;
            this.type = type;
            this.time = time;
        }
    }

    static final class GameProgress {
        /** Highest level the user may play; level 1 is always open. */
        int maxLevel = 1;
        /** itemId -> best result on that level. */
        final Map<String, Best> best = new HashMap<String, Best>();
        final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
    }

    static final class Best {
        long stars;
        long score;
    }

    /** A VIP order; it stays unpaid unless a test marks it paid (StubServer.markPaid). */
    static final class Order {
        final String orderNo;
        final User user;
        final Map<String, Object> goods;
        String payChannel;
        boolean paid;

        Order(String orderNo, User user, Map<String, Object> goods, String payChannel) {
            this.orderNo = orderNo;
            this.user = user;
            this.goods = goods;
            this.payChannel = payChannel;
        }
    }

    static final class Captcha {
        final String code;
        final long expiresAt;

        Captcha(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 100001;

    /** The one-key-login SDK key this server hands out (GET /login/oauth/key). */
    final String oauthSdkKey = randomHex(16);

    final Map<String, User> usersById = new LinkedHashMap<String, User>();
    final Map<String, User> usersByToken = new HashMap<String, User>();
    final Map<String, User> usersByMobile = new HashMap<String, User>();
    final Map<String, User> usersByOauthKey = new HashMap<String, User>();
    final Map<String, Captcha> captchas = new HashMap<String, Captcha>();
    final Map<String, Long> cardReports = new HashMap<String, Long>();
    final List<Map<String, Object>> adReports = new ArrayList<Map<String, Object>>();
    /** Uploaded files; a file's id is its index. */
    final List<Api.Raw> uploads = new ArrayList<Api.Raw>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** Goods ids that tests took out of sale. */
    final Set<String> withdrawnGoods = new HashSet<String>();

    User newUser() {
        User user = new User(String.valueOf(nextUserId++));
        usersById.put(user.userId, user);
        return user;
    }

    /** A fresh random token for the user; earlier tokens stay valid. */
    String issueToken(User user) {
        String token;
        do {
            token = randomHex(16);
        } while (usersByToken.containsKey(token));
        usersByToken.put(token, user);
        return token;
    }

    User userForToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    String newCaptcha(String mobile, long now) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(mobile, new Captcha(code, now + CAPTCHA_LIFETIME_MS));
        return code;
    }

    /** True and the captcha used up when it matches and has not expired. */
    boolean useCaptcha(String mobile, String code, long now) {
        Captcha captcha = captchas.get(mobile);
        if (captcha == null || captcha.expiresAt < now || !captcha.code.equals(code)) {
            return false;
        }
        captchas.remove(mobile);
        return true;
    }

    Order newOrder(User user, Map<String, Object> goods, String payChannel) {
        String orderNo;
        do {
            orderNo = "VIP" + randomHex(8);
        } while (orders.containsKey(orderNo));
        Order order = new Order(orderNo, user, goods, payChannel);
        orders.put(orderNo, order);
        return order;
    }

    String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }
}
