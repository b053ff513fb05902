/*
 * Stand-in for the game's rank-list server, which can't be had here: a RankListProvider that keeps
 * the boards in memory (one per project id and rank type, each user's best score) and answers every
 * request at once through the IRanklistCallback member of that request, with code 0 and a JSON
 * result, or code 1 and {"msg": ...} for a request it can't serve (missing ids, bad sizes).
 *
 * Sort type "asc" ranks the lowest score first (each user's lowest counts); any other value ranks
 * the highest first (each user's highest counts). Equal scores rank by who reached them first.
 * Entries are {"rank","user_id","user_name","user_avatar","source","score"}; currency is echoed.
 */
package backend;

import com.common.route.ranklist.IRanklistCallback;
import com.common.route.ranklist.RankListProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankListServer implements RankListProvider {

    public static final int CODE_OK = 0;
    public static final int CODE_BAD_REQUEST = 1;

    private static final RankListServer INSTANCE = new RankListServer();

    /** Boards by project id + "/" + rank type; each maps user id to the user's entry. */
    private final Map<String, Map<String, Entry>> boards = new HashMap<>();
    private long sequence;

    public static RankListServer getInstance() {
        return INSTANCE;
    }

    private static final class Entry {
        String userId, userName, userAvatar, source;
        int maxScore, minScore;
        long maxSeq, minSeq;
    }

    @Override
    public void queryRank(String projectId, String rankType, IRanklistCallback callback) {
        if (isEmpty(projectId) || isEmpty(rankType)) {
            if (callback != null) callback.reportDescribe(CODE_BAD_REQUEST, error("project_id and rank_type are required"));
            return;
        }
        List<Entry> ranked = ranked(projectId, rankType, null);
        JSONObject out = board(projectId, rankType, ranked.size());
        put(out, "list", entries(ranked, 0, ranked.size(), false));
        if (callback != null) callback.reportDescribe(CODE_OK, out.toString());
    }

    @Override
    public void queryUserRankList(String projectId, String rankType, String userId, int pageCount, String sortType,
                                  String currency, IRanklistCallback callback) {
        if (isEmpty(projectId) || isEmpty(rankType) || pageCount <= 0) {
            if (callback != null) callback.reportAlert(CODE_BAD_REQUEST, error("project_id, rank_type and a page count are required"));
            return;
        }
        boolean asc = isAsc(sortType);
        List<Entry> ranked = ranked(projectId, rankType, sortType);
        JSONObject out = board(projectId, rankType, ranked.size());
        put(out, "sort_type", sortType);
        put(out, "currency", currency);
        put(out, "list", entries(ranked, 0, Math.min(pageCount, ranked.size()), asc));
        put(out, "user", userEntry(ranked, userId, asc));
        if (callback != null) callback.reportAlert(CODE_OK, out.toString());
    }

    @Override
    public void queryRankList(String projectId, String rankType, String userId, int pageId, int pagePre, int pageAfter,
                              String sortType, String currency, IRanklistCallback callback) {
        if (isEmpty(projectId) || isEmpty(rankType) || pageId < 0 || pagePre < 0 || pageAfter < 0) {
            if (callback != null) callback.reportCode(CODE_BAD_REQUEST, error("project_id, rank_type and sizes of 0 or more are required"));
            return;
        }
        boolean asc = isAsc(sortType);
        List<Entry> ranked = ranked(projectId, rankType, sortType);
        int at = indexOf(ranked, userId);
        int from, to;
        if (at >= 0) {
            from = Math.max(0, at - pagePre);
            to = Math.min(ranked.size(), at + pageAfter + 1);
        } else {
            int size = pagePre + pageAfter + 1;
            from = (int) Math.min((long) pageId * size, ranked.size());
            to = Math.min(ranked.size(), from + size);
        }
        JSONObject out = board(projectId, rankType, ranked.size());
        put(out, "page_id", pageId);
        put(out, "sort_type", sortType);
        put(out, "currency", currency);
        put(out, "list", entries(ranked, from, to, asc));
        put(out, "user", userEntry(ranked, userId, asc));
        if (callback != null) callback.reportCode(CODE_OK, out.toString());
    }

    @Override
    public void addRankData(String projectId, String rankType, String userId, String userName, String userAvatar,
                            String source, int score, IRanklistCallback callback) {
        if (isEmpty(projectId) || isEmpty(rankType) || isEmpty(userId)) {
            if (callback != null) callback.reportBrief(CODE_BAD_REQUEST, error("project_id, rank_type and user_id are required"));
            return;
        }
        synchronized (boards) {
            String key = projectId + "/" + rankType;
            Map<String, Entry> board = boards.get(key);
            if (board == null) {
                board = new HashMap<>();
                boards.put(key, board);
            }
            long seq = ++sequence;
            Entry e = board.get(userId);
            if (e == null) {
                e = new Entry();
                e.userId = userId;
                e.maxScore = e.minScore = score;
                e.maxSeq = e.minSeq = seq;
                board.put(userId, e);
            } else {
                if (score > e.maxScore) {
                    e.maxScore = score;
                    e.maxSeq = seq;
                }
                if (score < e.minScore) {
                    e.minScore = score;
                    e.minSeq = seq;
                }
            }
            e.userName = userName;
            e.userAvatar = userAvatar;
            e.source = source;
        }
        JSONObject out = new JSONObject();
        put(out, "project_id", projectId);
        put(out, "rank_type", rankType);
        put(out, "user_id", userId);
        put(out, "score", score);
        if (callback != null) callback.reportBrief(CODE_OK, out.toString());
    }

    private List<Entry> ranked(String projectId, String rankType, String sortType) {
        final boolean asc = isAsc(sortType);
        List<Entry> list;
        synchronized (boards) {
            Map<String, Entry> board = boards.get(projectId + "/" + rankType);
            list = board == null ? new ArrayList<Entry>() : new ArrayList<>(board.values());
        }
        Collections.sort(list, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                int c = asc ? Integer.compare(a.minScore, b.minScore) : Integer.compare(b.maxScore, a.maxScore);
                return c != 0 ? c : Long.compare(asc ? a.minSeq : a.maxSeq, asc ? b.minSeq : b.maxSeq);
            }
        });
        return list;
    }

    private static int indexOf(List<Entry> ranked, String userId) {
        for (int i = 0; userId != null && i < ranked.size(); i++) {
            if (userId.equals(ranked.get(i).userId)) {
                return i;
            }
        }
        return -1;
    }

    private static Object userEntry(List<Entry> ranked, String userId, boolean asc) {
        int at = indexOf(ranked, userId);
        return at < 0 ? JSONObject.NULL : entry(ranked.get(at), at + 1, asc);
    }

    private static JSONArray entries(List<Entry> ranked, int from, int to, boolean asc) {
        JSONArray list = new JSONArray();
        for (int i = from; i < to; i++) {
            list.put(entry(ranked.get(i), i + 1, asc));
        }
        return list;
    }

    private static JSONObject entry(Entry e, int rank, boolean asc) {
        JSONObject o = new JSONObject();
        put(o, "rank", rank);
        put(o, "user_id", e.userId);
        put(o, "user_name", e.userName);
        put(o, "user_avatar", e.userAvatar);
        put(o, "source", e.source);
        put(o, "score", asc ? e.minScore : e.maxScore);
        return o;
    }

    private static JSONObject board(String projectId, String rankType, int total) {
        JSONObject o = new JSONObject();
        put(o, "project_id", projectId);
        put(o, "rank_type", rankType);
        put(o, "total", total);
        return o;
    }

    private static String error(String msg) {
        JSONObject o = new JSONObject();
        put(o, "msg", msg);
        return o.toString();
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException ignored) {
            // only for non-finite numbers, which are never put
        }
    }

    private static boolean isAsc(String sortType) {
        return "asc".equalsIgnoreCase(sortType);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
