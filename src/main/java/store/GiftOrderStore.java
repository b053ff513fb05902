package store;

import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the gift orders last returned by the pay server until they are reported as delivered.
 * Stored as a JSON array of {orderNo, prodId, quantity} under SharedPreferences key
 * "given_gift_orders".
 */
public class GiftOrderStore {
    static final String KEY = "given_gift_orders";

    /** Replaces the stored orders with the given list (an empty list clears them). */
    public static synchronized void saveGiftList(List<Map<String, String>> gifts) {
        JSONArray array = new JSONArray();
        if (gifts != null) {
            for (Map<String, String> gift : gifts) {
                array.put(new JSONObject(gift));
            }
        }
        SharedPreferencesUtil.getInstance().setString(KEY, array.toString());
    }

    /** Drops the delivered orders; orderNo may hold several numbers separated by commas. */
    public static synchronized void onGiftSent(String orderNo) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        List<String> sent = Arrays.asList(orderNo.split(","));
        List<Map<String, String>> gifts = getGiftList();
        Iterator<Map<String, String>> it = gifts.iterator();
        while (it.hasNext()) {
            if (sent.contains(it.next().get("orderNo"))) {
                it.remove();
            }
        }
        saveGiftList(gifts);
    }

    /** Orders received and not yet reported as delivered. */
    public static synchronized List<Map<String, String>> getGiftList() {
        List<Map<String, String>> result = new ArrayList<>();
        String json = SharedPreferencesUtil.getInstance().getString(KEY, "");
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Map<String, String> item = new HashMap<>();
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    item.put(k, obj.optString(k));
                }
                result.add(item);
            }
        } catch (Exception e) {
            // A damaged value counts as no orders.
        }
        return result;
    }
}
