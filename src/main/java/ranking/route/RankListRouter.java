/*
 * Static entry points for leaderboard calls: each method takes the RankListProvider that
 * AppBootstrap.getProvider returns and forwards its arguments unchanged. When no provider is
 * found, the call returns without invoking rankListCallBack, so a caller waiting on the callback
 * gets no reply.
 */
package ranking.route;

import com.common.route.ranklist.IRanklistCallback;
import com.common.route.ranklist.RankListProvider;

import bootstrap.AppBootstrap;

public class RankListRouter {

    public static void queryRank(String project_id, String rank_type,IRanklistCallback rankListCallBack)
    {
        RankListProvider provider = AppBootstrap.getInstance().getProvider(RankListProvider.class);
        if (null != provider) {
            provider.queryRank(project_id,rank_type,rankListCallBack);
        }
    }
    /**
     * Forwards to queryUserRankList; pagecount, sort_type and currency are passed through without
     * checks.
     */
    public static void queryUserRankList(String project_id, String rank_type, String userid,int pagecount,String sort_type, String currency,IRanklistCallback rankListCallBack)
    {
        RankListProvider provider = AppBootstrap.getInstance().getProvider(RankListProvider.class);
        if (null != provider) {
            provider.queryUserRankList(project_id,rank_type,userid,pagecount,sort_type,currency,rankListCallBack);
        }
    }

    /**
     * Forwards to the provider's queryRankList; pageid, pagePre and pageAfter are passed through
     * without checks.
     */
    public static void queryRankListPaged(String project_id, String rank_type, String userid,int pageid,int pagePre,int pageAfter,String sort_type, String currency,IRanklistCallback rankListCallBack)
    {
        RankListProvider provider = AppBootstrap.getInstance().getProvider(RankListProvider.class);
        if (null != provider) {
            provider.queryRankList(project_id,rank_type,
                    userid,pageid,
                    pagePre,pageAfter,sort_type,currency,rankListCallBack);
        }
    }

    /**
     * Forwards to the provider's addRankData under a different name.
     */
    public  static  void submitRankData(String project_id, String rank_type, String user_id, String user_name, String user_avatar, String source, int score, IRanklistCallback rankListCallBack)
    {
        RankListProvider provider = AppBootstrap.getInstance().getProvider(RankListProvider.class);
        if (null != provider) {
            provider.addRankData(project_id, rank_type, user_id, user_name, user_avatar, source,score,rankListCallBack);
        }
    }


}
