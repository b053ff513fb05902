package com.common.route.ranklist;

/**
 * The rank-list service (looked up through bootstrap.AppBootstrap by ranking.route.RankListRouter).
 * Every request is answered through the matching IRanklistCallback member.
 */
public interface RankListProvider {

    /** The board project_id / rank_type. Answer: reportDescribe. */
    void queryRank(String projectId, String rankType, IRanklistCallback callback);

    /** The first pageCount entries of the board and the user's own entry. Answer: reportAlert. */
    void queryUserRankList(String projectId, String rankType, String userId, int pageCount, String sortType,
                           String currency, IRanklistCallback callback);

    /**
     * A page of the board: pagePre entries above the user and pageAfter below; for a user not on
     * the board, page pageId (from 0) of pagePre + pageAfter + 1 entries. Answer: reportCode.
     */
    void queryRankList(String projectId, String rankType, String userId, int pageId, int pagePre, int pageAfter,
                       String sortType, String currency, IRanklistCallback callback);

    /** Submits a user's score. Answer: reportBrief. */
    void addRankData(String projectId, String rankType, String userId, String userName, String userAvatar,
                     String source, int score, IRanklistCallback callback);
}
