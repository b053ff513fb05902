/*
 * Asks the pay server for gift orders granted to this device and reports back the ones that were
 * delivered. getQryGivenGift sends a request only when the given_gift online parameter is 1 and no
 * query has been marked done. It turns the server's gift list into orderNo/prodId/quantity maps,
 * saves them in GiftOrderStore and passes them to the callback. upSendGivenGiftResult takes a
 * comma-separated order list, notifies GiftOrderStore and posts each id to the upload endpoint.
 * Both requests identify the app by a dbtId chosen by app type and by device id.
 */
package app.appsflyer;

import android.text.TextUtils;

import com.common.common.AppType;
import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.givengift.bean.GivenGift;
import com.common.common.givengift.bean.GivenGiftData;
import com.common.common.givengift.bean.PayQryGivenGiftOut;
import com.common.common.givengift.bean.UpGivenGiftResult;
import com.common.common.givengift.net.NetCallback;
import com.common.common.net.NetConfigHelper;
import com.common.common.utils.LogUtil;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SdkKeyUtil;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.givengift.callback.GetGivenGiftCallback;
import com.google.gson.reflect.TypeToken;

import network.HttpClient;
import response.UpSendResultResp;
import store.GiftOrderStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 关联礼包处理类
 */
public class GivenGiftProviderImpl implements GivenGiftProvider {
    private String tag = "GivenGiftProviderImp";
    private static String qryPath = "/PayServer/givenGift/qryGivenGift";
    private static String upSendPath = "/PayServer/givenGift/upSendGivenGiftResult";
    /**
     * Read once when the class loads, so later changes to the online parameter are not seen. Any
     * value other than 1 turns the feature off.
     */
    private static boolean haveGivenGift = PriceFormatter.parseInt(BaseActivityHelper.getOnlineConfigParams("given_gift"), 0) == 1;
    /**
     * Per instance. Set only after a successful response that had a callback to receive it;
     * failures leave it false, so the next call queries again.
     */
    private boolean queryGivenGift = false;    // 避免多次请求订单接口，只查询一次


    @Override
    public void getQryGivenGift(final GetGivenGiftCallback callback) {
        LogUtil.d(tag, "getQryGivenGift: haveGivenGift = " + haveGivenGift + ", queryGivenGift = " + queryGivenGift);
        // 在线参数控制下发关联礼包、且尚未成功查询过关联礼包
        if (!queryGivenGift && haveGivenGift) {
            String url = NetConfigHelper.getInstance().getServerHost("pay") + qryPath;

            final Map<String, Object> contentMap = new HashMap<>();
            // SDK builds send the dbtId from SdkKeyUtil. Other app types put the app key from
            // UserAppHelper into the same dbtId field.
            if (AppType.SDK.name.equals(UserAppHelper.getAppType())) {
                contentMap.put("dbtId", SdkKeyUtil.getDbtId(UserAppHelper.curApp()));
            } else {
                contentMap.put("dbtId", UserAppHelper.getUmengAppKey());
            }

            contentMap.put("deviceId", UserAppHelper.getDeviceId(false));

            HttpClient.request(contentMap, url, 1, new TypeToken<PayQryGivenGiftOut>() {}.getType(), new NetCallback<PayQryGivenGiftOut>() {
                @Override
                public void onSuccess(PayQryGivenGiftOut payQryGivenGiftOut) {
                    LogUtil.d(tag, "getQryGivenGift---onSuccess---code:" + payQryGivenGiftOut.getCode() + ",msg:" + payQryGivenGiftOut.getMsg());

                    List<Map<String, String>> result = new ArrayList<>();

                    GivenGiftData data = payQryGivenGiftOut.getData();
                    // A null data object or gift list gives an empty result, which is still saved
                    // and delivered.
                    if (data != null && data.getGiftList() != null){
                        for (GivenGift gg : data.getGiftList()) {
                            Map<String, String> item = new HashMap<>();
                            item.put("orderNo", gg.getId());
                            item.put("prodId", gg.getProdId());
                            // The numeric product count is stored as text, e.g. 3 becomes "3".
                            item.put("quantity", gg.getProdNum() + "");
                            result.add(item);
                        }
                    }

                    // Saved before the callback check, so the store holds the list even when no
                    // callback is given.
                    GiftOrderStore.saveGiftList(result);
                    // 通知礼包已处理
                    if (callback != null) {
                        queryGivenGift = true;
                        LogUtil.d(tag, "getQryGivenGift result = " + result);
                        callback.onGivenGiftCallback(result);
                    }
                }

                @Override
                public void onFailed(String code, String errorMsg) {
                    LogUtil.d(tag, "getQryGivenGift---onFailed---code:" + code + ",errorMsg:" + errorMsg);
                    if (callback != null) {
                        // A failed request still replies with an empty list, and queryGivenGift
                        // stays false so a retry is possible.
                        callback.onGivenGiftCallback(new ArrayList<Map<String, String>>());
                    }
                }
            });
        } else {
            if (callback != null) {
                // The feature is off or a query is already marked done: reply with an empty list
                // at once, without a request.
                callback.onGivenGiftCallback(new ArrayList<Map<String, String>>());
            }
        }
    }

    @Override
    public void upSendGivenGiftResult(String orderNo) {
        LogUtil.d(tag, "upSendGivenGiftResult: orderNO:" + orderNo);
        // A null or empty order string is ignored and touches neither the store nor the server.
        if (TextUtils.isEmpty(orderNo)){
            LogUtil.w(tag, "upSendGivenGiftResult: empty orderNo !");
            return;
        }
        // The store is updated before the request is sent and whatever its outcome.
        GiftOrderStore.onGiftSent(orderNo);
        String url = NetConfigHelper.getInstance().getServerHost("pay") + upSendPath;

        final Map<String, Object> contentMap = new HashMap<>();
        if (AppType.SDK.name.equals(UserAppHelper.getAppType())) {
            contentMap.put("dbtId", SdkKeyUtil.getDbtId(UserAppHelper.curApp()));
        } else {
            contentMap.put("dbtId", UserAppHelper.getUmengAppKey());
        }

        contentMap.put("deviceId", UserAppHelper.getDeviceId(false));

        List<UpGivenGiftResult> upSendGiftResList = new ArrayList<>();
        // Splits on commas, so "A,B" becomes two results with ids A and B.
        for (String oNo : orderNo.split(",")) {
            UpGivenGiftResult item = new UpGivenGiftResult();
            item.setId(oNo);
            upSendGiftResList.add(item);
        }

        contentMap.put("upSendGiftResList", upSendGiftResList);

        // The response is only logged. A failed upload is not retried here.
        HttpClient.request(contentMap, url, 1, new TypeToken<UpSendResultResp>() {}.getType(), new NetCallback<UpSendResultResp>() {
            @Override
            public void onSuccess(UpSendResultResp payQryGivenGiftOut) {
                LogUtil.d(tag, "upSendGivenGiftResult---onSuccess---code:" + payQryGivenGiftOut.getCode() + ",msg:" + payQryGivenGiftOut.getMsg());
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                LogUtil.d(tag, "upSendGivenGiftResult---onFailed---code:" + code + ",errorMsg:" + errorMsg);
            }
        });
    }
}
