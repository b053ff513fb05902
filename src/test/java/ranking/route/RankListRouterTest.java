/*
 * Drives RankListRouter against RankListServer and checks what comes back through one Recorder per
 * test. Each test submits scores, runs queries and parses the newest result as JSON. The
 * member:code labels show which callback member answered and with which code: 0 where a request is
 * served, 1 where it is refused. Every assertion runs straight after its router call, so each test
 * needs the answer to arrive before that call returns. The provider is registered once for the
 * class, so each test uses its own project name to keep its scores apart from those of the other
 * tests.
 */
package ranking.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.route.ranklist.IRanklistCallback;
import com.common.route.ranklist.RankListProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.RankListServer;
import bootstrap.AppBootstrap;

/**
 * Rank lists: scores submitted through the router come back from its queries, ranked, through the
 * matching callback member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RankListRouterTest {

    /** Records every answer as "member:code:result". */
    static class Recorder implements IRanklistCallback {
        /**
         * Labels of the answers, as member:code, where member names the router operation the
         * callback stands for; results holds the raw result text at the same index.
         */
        final List<String> answers = new ArrayList<>();
        final List<String> results = new ArrayList<>();

        private void add(String member, int code, String result) {
            answers.add(member + ":" + code);
            results.add(result);
        }

        /**
         * Each router operation reaches its own member: queryRank answers through reportDescribe,
         * queryUserRankList through reportAlert, queryRankListPaged through reportCode and
         * submitRankData through reportBrief, which the label assertions below rely on.
         */
        @Override public void reportDescribe(int code, String result) { add("queryRank", code, result); }
        @Override public void reportAlert(int code, String result) { add("queryUserRankList", code, result); }
        @Override public void reportCode(int code, String result) { add("queryRankList", code, result); }
        @Override public void reportBrief(int code, String result) { add("addRankData", code, result); }

        /**
         * Parses the newest result; throws when nothing has been answered yet or when that result
         * is not a JSON object.
         */
        JSONObject last() throws Exception {
            return new JSONObject(results.get(results.size() - 1));
        }
    }

    @BeforeClass
    public static void register() {
        // Registers RankListServer only when no provider is set yet, so a provider registered
        // earlier in the same JVM is kept.
        if (AppBootstrap.getInstance().getProvider(RankListProvider.class) == null) {
            AppBootstrap.getInstance().register(RankListProvider.class, RankListServer.getInstance());
        }
    }

    /**
     * User ids of a ranked list in their given order, so whole rankings can be compared in one
     * assertion.
     */
    private static List<String> userIds(JSONArray list) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString("user_id"));
        }
        return ids;
    }

    @Test
    public void submittedScoresComeBackRanked() throws Exception {
        String project = "p-roundtrip";
        Recorder cb = new Recorder();
        RankListRouter.submitRankData(project, "weekly", "u1", "Ann", "", "game", 120, cb);
        RankListRouter.submitRankData(project, "weekly", "u2", "Bob", "", "game", 300, cb);
        RankListRouter.submitRankData(project, "weekly", "u3", "Cid", "", "game", 200, cb);
        // A second, lower score for u1: the weekly board below still lists 120 for u1, while the
        // user entry of the asc query shows 90.
        RankListRouter.submitRankData(project, "weekly", "u1", "Ann", "", "game", 90, cb);
        // A different list name, so u4's 999 does not count toward the weekly total of 3.
        RankListRouter.submitRankData(project, "daily", "u4", "Dee", "", "game", 999, cb);
        // Only the first submit answer is checked; the other four stay in answers ahead of the
        // query entries.
        assertEquals("addRankData:0", cb.answers.get(0));

        RankListRouter.queryRank(project, "weekly", cb);
        assertEquals("queryRank:0", cb.answers.get(cb.answers.size() - 1));
        JSONObject board = cb.last();
        assertEquals(3, board.getInt("total"));
        // Descending by score: 300, 200, 120.
        assertEquals(java.util.Arrays.asList("u2", "u3", "u1"), userIds(board.getJSONArray("list")));
        assertEquals(120, board.getJSONArray("list").getJSONObject(2).getInt("score"));

        // With 2 the list is cut to the top two, while the user entry still gives u1's full rank,
        // 3.
        RankListRouter.queryUserRankList(project, "weekly", "u1", 2, "desc", "coin", cb);
        assertEquals("queryUserRankList:0", cb.answers.get(cb.answers.size() - 1));
        JSONObject top = cb.last();
        assertEquals(java.util.Arrays.asList("u2", "u3"), userIds(top.getJSONArray("list")));
        assertEquals(3, top.getJSONObject("user").getInt("rank"));

        // asc puts the lowest score first, and that is u1's.
        RankListRouter.queryUserRankList(project, "weekly", "u1", 3, "asc", "coin", cb);
        JSONObject lowest = cb.last();
        assertEquals("u1", lowest.getJSONArray("list").getJSONObject(0).getString("user_id"));
        assertEquals(90, lowest.getJSONObject("user").getInt("score"));
    }

    @Test
    public void pagedQueryAroundUserOrByPage() throws Exception {
        String project = "p-paged";
        Recorder cb = new Recorder();
        // Scores 10 to 60, so u6 leads and u1 is last.
        for (int i = 1; i <= 6; i++) {
            RankListRouter.submitRankData(project, "all", "u" + i, "n" + i, "", "game", i * 10, cb);
        }
        // ranks: u6 u5 u4 u3 u2 u1
        RankListRouter.queryRankListPaged(project, "all", "u3", 0, 1, 2, "desc", "coin", cb);
        assertEquals("queryRankList:0", cb.answers.get(cb.answers.size() - 1));
        // u3 stands fourth of six; the answer is the slice around it, one entry above and two
        // below.
        assertEquals(java.util.Arrays.asList("u4", "u3", "u2", "u1"), userIds(cb.last().getJSONArray("list")));

        // An unknown user id still gives a page, here u4 and u3, but no user entry.
        RankListRouter.queryRankListPaged(project, "all", "nobody", 1, 1, 0, "desc", "coin", cb);
        JSONObject page = cb.last();
        assertEquals(java.util.Arrays.asList("u4", "u3"), userIds(page.getJSONArray("list")));
        // isNull holds whether user is missing or JSON null.
        assertTrue(page.isNull("user"));
    }

    @Test
    public void badRequestAnswersError() {
        Recorder cb = new Recorder();
        // An empty user id and then an empty project id are each refused with code 1, and no other
        // answer is recorded.
        RankListRouter.submitRankData("p-bad", "all", "", "n", "", "game", 1, cb);
        RankListRouter.queryRank("", "all", cb);
        assertEquals(java.util.Arrays.asList("addRankData:1", "queryRank:1"), cb.answers);
    }
}
