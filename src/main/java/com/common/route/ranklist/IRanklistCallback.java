package com.common.route.ranklist;

/**
 * Answers of the rank-list server, one member per request; each gets the server's code (0 = done)
 * and its JSON result text. The names are those WELTEVEX.CallbackDispatcher overrides to pass
 * the answers on to the game (event names in brackets).
 */
public interface IRanklistCallback {

    /** Answer to queryRank ("ranklistQueryRankCallback"). */
    void reportDescribe(int code, String result);

    /** Answer to queryUserRankList ("ranklistQueryUserRankListCallback"). */
    void reportAlert(int code, String result);

    /** Answer to queryRankList ("ranklistQueryRankListCallback"). */
    void reportCode(int code, String result);

    /** Answer to addRankData ("ranklistAddRankDataCallback"). */
    void reportBrief(int code, String result);
}
