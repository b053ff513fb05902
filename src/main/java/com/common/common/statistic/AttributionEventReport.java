/*
 * Counts app events against a remotely fetched attribution config and reports each configured key
 * event once. A key event is reported after every one of its trigger events has been seen its
 * configured number of times and the device's user properties match. requestConfig fetches,
 * decrypts and caches the config on a worker thread, and falls back to the cache when the request
 * fails. parseConfig deserializes it, opens a SharedPreferences file named after the config date
 * version "dt", and calls flattenConfigData to build eventIndex from event names to the key events
 * waiting on them. After that, onEvent adds common fields and checkEventConditions updates
 * persisted counters under a lock on the singleton, so progress survives restarts and is wiped
 * when "dt" changes.
 */
package com.common.common.statistic;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.net.NetConfigHelper;
import com.common.common.utils.LogUtil;
import com.common.common.utils.PermissionCompat;
import com.common.common.utils.RequestSigner;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.ThreadPoolHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionEventReport {
    private static final String TAG = "COM-AttributionEventReport";
    /**
     * Key in the app-wide preferences holding the "dt" of the last applied config; that value
     * picks which per-version prefs file holds the progress.
     */
    private static final String ATTRIBUTION_CONFIG_DATA_VERSION = "dbt_attribution_config_dt";
    /**
     * App-wide key holding the last config string taken from a valid response; it is read back
     * when the request fails or the response is not valid.
     */
    private static final String PREF_KEY_ATTRIBUTION_CACHE = "dbt_Attribution_cache";
    /**
     * Prefix of the per-version prefs file name; parseConfig appends the config "dt", so each date
     * version keeps its own counters.
     */
    private static final String PREF_ATTRIBUTION_PREFS = "DBT_ATTRIBUTION_PREFS";
    /**
     * Prefix joined with an eventStorageKey; stores how many matching events that trigger has
     * counted so far.
     */
    private static final String PREF_ATTRIBUTION_EVENT = "DBT_ATTRIBUTION_EVENT";
    /**
     * Prefix joined with a key event name; set to true by markConditionMet once every trigger of
     * that key event has been met.
     */
    private static final String PREF_ATTRIBUTION_EVENT_CONDITION_MEET = "DBT_ATTRIBUTION_EVENT_CONDITION_MEET_";
    /**
     * Prefix joined with an eventStorageKey; a true flag makes both flattenConfigData and
     * checkEventConditions skip that trigger.
     */
    private static final String PREF_ATTRIBUTION_EVENT_MEET = "DBT_ATTRIBUTION_EVENT_MEET_";
    /**
     * Prefix joined with a key event name; counts how many of its triggers have been met so far,
     * compared against the trigger list size.
     */
    private static final String PREF_ATTRIBUTION_EVENT_COUNT = "DBT_ATTRIBUTION_EVENT_COUNT_";
    /**
     * Single key counting how many key events have been reported; compared with the number of key
     * events in the config.
     */
    private static final String PREF_ATTRIBUTION_EVENT_ATTRIBUTION_COUNT = "DBT_ATTRIBUTION_EVENTATTRIBUTION_COUNT";
    /**
     * Prefix joined with a key event name; holds 0 (nothing yet), ATTRIBUTION_PRE_MEET or
     * ATTRIBUTION_MET.
     */
    private static final String PREF_ATTRIBUTION_EVENT_ATTRIBUTION_MEET = "DBT_ATTRIBUTION_EVENT_ATTRIBUTION_MEET";
    /**
     * Once true, flattenConfigData returns before building eventIndex, so no further events are
     * matched for this date version.
     */
    private static final String PREF_ATTRIBUTION_EVENT_ALL_ATTRIBUTION_MEET = "DBT_ATTRIBUTION_EVENT_ALL_ATTRIBUTION_MEET";

    /**
     * String.valueOf of a null reference yields this text, so it marks a value that is absent in
     * the config or in the event.
     */
    private static final String VALUE_NULL = "null";
    private static final String TYPE_NUMBER = "number";
    private static final String TYPE_STRING = "string";
    private static final String TYPE_COUNT = "count";
    private static final String OPERATOR_EQUAL = "=";
    /**
     * Numeric "greater than or equal" operator; OPERATOR_E and OPERATOR_NE are the string equal
     * and not-equal operators.
     */
    private static final String OPERATOR_GET = ">=";
    private static final String OPERATOR_E = "e";
    private static final String OPERATOR_NE = "ne";

    /**
     * Extra fields added to every tracked event in addCommonPropsAndTrack, so config args can test
     * launch days and app version.
     */
    private static final String FIELD_DAYS = "_day";
    private static final String FIELD_APP_VER = "_app_ver";

    // 关键事件的所有触发条件已满足，待判断用户属性后上报
    private static final int ATTRIBUTION_PRE_MEET = 1;
    // 关键事件已上报
    private static final int ATTRIBUTION_MET = 2;

    /**
     * Event name to the key events still waiting on it. It stays null until flattening, and
     * entries are removed as their triggers are met.
     */
    private HashMap<String, List<AttributionConfigBean.DataBean>> eventIndex;
    /**
     * Per-version prefs file; it is null before the first parse, and every counter helper falls
     * back to 0, false or a no-op while it is null.
     */
    private SharedPreferences prefs;
    /**
     * Three states: null means no parse has set it, which is the only state in which requestConfig
     * sends a request; false after a failed parse; true once the index is built.
     */
    private Boolean ready;
    private AttributionConfigBean config;

    /**
     * Eagerly created singleton, also used as the lock in matchEvent.
     */
    private static final AttributionEventReport instance = new AttributionEventReport();

    /*--------------------------------------Private methods--------------------------------------*/

    private AttributionEventReport() {
    }

    /**
     * A null dt is ignored; an empty string is stored as is, which clearDataVersion relies on.
     */
    private void saveDataVersion(String dt) {
        if (dt != null) {
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), ATTRIBUTION_CONFIG_DATA_VERSION, dt);
        }
    }
    /**
     * 判断事件属性是否满足配置的条件
     *
     * @param list 配置的属性条件
     * @param prop 事件属性
     * @return
     */
    private boolean matchUserProperties(List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean.ArgsBean> list, Map<String, Object> prop) {
        // Every arg must pass (logical AND), so an empty list returns true. For example, an arg
        // {name "_day", type "number", ">=", "3"} passes for _day 5 and fails for 2. A non-numeric
        // value makes BigDecimal throw, and the catch turns that into false.
        try {
            for (AttributionConfigBean.DataBean.ConditionsBean.EventsBean.ArgsBean args : list) {
                final String name = args.getName();
                final AttributionConfigBean.DataBean.ConditionsBean.EventsBean.EventConditionBean comparator = args.getComparator();
                final String type = comparator.getType();
                final String operator = comparator.getOperator();

                // Both sides are compared as strings, so JSON numbers or booleans in the event
                // work too; a key missing from prop gives "null".
                final String configValue = String.valueOf(comparator.getValue());
                final String propValue = String.valueOf(prop.get(name));
                // A name that is absent from both the config value and the event counts as a pass.
                if (VALUE_NULL.equals(propValue) && VALUE_NULL.equals(configValue)) {
                    continue;
                }
                if (VALUE_NULL.equals(propValue)) {
                    return false;
                }
                if (TYPE_NUMBER.equals(type)) {
                    final BigDecimal configValBigDecimal = new BigDecimal(configValue);
                    final BigDecimal propValBigDecimal = new BigDecimal(propValue);
                    // compareTo ignores scale, so "3.0" in the config equals the event value 3.
                    if (OPERATOR_EQUAL.equals(operator)) {
                        if (propValBigDecimal.compareTo(configValBigDecimal) != 0) {
                            return false;
                        }
                    } else if (OPERATOR_GET.equals(operator)) {
                        if (propValBigDecimal.compareTo(configValBigDecimal) < 0) {
                            return false;
                        }
                    } else {
                        // Any unknown operator or type fails the whole match instead of being
                        // ignored.
                        return false;
                    }
                } else if (TYPE_STRING.equals(type)) {
                    if (OPERATOR_E.equals(operator)) {
                        if (!propValue.equals(configValue)) {
                            return false;
                        }
                    } else if (OPERATOR_NE.equals(operator)) {
                        if (propValue.equals(configValue)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Order matters: the old version's prefs are opened first so clearStoredData can wipe them,
     * and the new version's prefs are opened before flattening reads any state. A
     * JsonSyntaxException returns early and leaves config, prefs and ready as they were.
     */
    private void parseConfig(String configRsp) {
        if (!TextUtils.isEmpty(configRsp)) {
            try {
                Gson gson = new Gson();
                config = gson.fromJson(configRsp, AttributionConfigBean.class);
            } catch (JsonSyntaxException e) {
                LogUtil.log(TAG, "解析归因配置数据失败.");
                return;
            }
        }
        LogUtil.log(TAG, "解析数据成功");
        // Pretty-printing happens only in debug builds.
        if (LogUtil.isDebug() && !TextUtils.isEmpty(configRsp)) {
            try {
                LogUtil.log(TAG, "当前数据为=\n" + new JSONObject(configRsp).toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String oldDataVersion = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), ATTRIBUTION_CONFIG_DATA_VERSION, "");

        if (!TextUtils.isEmpty(oldDataVersion)) {
            // Opens the file of the previously stored version; on the very first run there is none
            // and prefs stays null, so clearStoredData does nothing.
            prefs = UserAppHelper.curApp().getSharedPreferences(PREF_ATTRIBUTION_PREFS + oldDataVersion, 0);
        }
        // Reached with an empty string as well, since config is then never assigned. The old
        // progress is wiped and the stored version reset to "", so the next config is treated as
        // fresh.
        if (config == null) {
            clearStoredData(oldDataVersion);
            clearDataVersion();
            ready = false;
            return;
        }
        // Only structure version 1 is accepted; old progress is cleared but the stored date
        // version is kept.
        if (config.getVer() != 1) {
            clearStoredData(oldDataVersion);
            LogUtil.log(TAG, "数据结构版本不匹配...");
            ready = false;
            return;
        }
        // Example: the stored version is "A" and the config dt is "B", so A's file is cleared, "B"
        // is saved and B's file is opened below. An equal dt keeps all counters.
        if (TextUtils.isEmpty(oldDataVersion)) {
            saveDataVersion(config.getDt());
            LogUtil.log(TAG, "本地日期版本不存在，更新本地存储的日期版本  Date Version = " + config.getDt());
        } else if (!oldDataVersion.equals(config.getDt())) {
            clearStoredData(oldDataVersion);
            saveDataVersion(config.getDt());
            LogUtil.log(TAG, "本地日期版本和配置版本不一致，更新为线上的日期版本 = " + config.getDt());
        }



        // Must run before flattenConfigData, which reads met states and counters from this file.
        prefs = UserAppHelper.curApp().getSharedPreferences(PREF_ATTRIBUTION_PREFS + config.getDt(), 0);
        flattenConfigData();
        ready = true;
    }

    private void clearDataVersion() {
        saveDataVersion("");
    }

    /**
     * 上报归因事件
     *
     * @param key_event
     * @param list 用户属性条件
     */
    private void reportAttributedEvent(String key_event, List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean.ArgsBean> list) {
        // If the device properties do not match, the state stays ATTRIBUTION_PRE_MEET and
        // flattenConfigData retries on the next parse. On a match, the state is set to
        // ATTRIBUTION_MET before sending, so a later flatten skips it.
        final boolean isPropertiesMatch = matchDeviceProperties(list);

        if (isPropertiesMatch) {
            setAttributionMet(key_event, ATTRIBUTION_MET);
            final int attributionCount = incrementAttributionCount(config.getData().size());
            sendKeyEvent(key_event, null);

            // Example: with 3 key events, the third report brings the count to 3, which sets the
            // all-met flag that stops later flattening.
            if (attributionCount >= config.getData().size()) {
                markAllAttributionMet();
            }
        }


    }

    /**
     * 如果该事件存在于归因索引中，则匹配其归因条件
     *
     * @param key
     * @param params
     */
    private void matchEvent(String key, HashMap<String, Object> params) {

        // eventIndex is null when no config was flattened or all attributions were already met.
        if (eventIndex == null) {
            return;
        }

        // Events that no pending trigger waits on are dropped before the lock is taken.
        if (!eventIndex.containsKey(key)) {
            return;
        }

        if (LogUtil.isDebug()) {
            try {
                LogUtil.log(TAG, "当前即将匹配的事件为: " + key + " 属性为\n" + new JSONObject(params.toString()).toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Locking the singleton keeps concurrent onEvent calls from interleaving the
            // read-increment-write of counters and the list removals in checkEventConditions.
            synchronized (instance) {
                checkEventConditions(key, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG, "安全事件匹配失败");
        }
    }

    /**
     * 标记当前关键事件的所有触发条件已经满足
     *
     * @param key_event
     */
    private void markConditionMet(String key_event) {
        // Does nothing when prefs has not been opened.
        if (prefs != null) {
            LogUtil.log(TAG, "当前归因条件已经满足， key_event == " + key_event);
            prefs.edit().putBoolean(PREF_ATTRIBUTION_EVENT_CONDITION_MEET + key_event, true).apply();
        }
    }

    /**
     * 获取当前归因事件的次数
     *
     * @param key_event
     * @return
     */
    private int getEventCount(String key_event) {
        // Missing key or no prefs gives 0, so the first increment returns 1.
        return prefs != null ? prefs.getInt(PREF_ATTRIBUTION_EVENT + key_event, 0) : 0;
    }

    /**
     * 获取当前是否已经触发该事件的归因
     *
     * @param key
     * @return
     */
    private boolean isEventMet(String key) {
        return prefs != null ? prefs.getBoolean(PREF_ATTRIBUTION_EVENT_MEET + key, false) : false;

    }

    /**
     * 将事件加载
     */
    private void flattenConfigData() {
        // Builds eventIndex and each DataBean's dataMap from the parsed config, skipping work
        // already recorded in prefs. eventStorageKey is key_event + event_name + position. For
        // example, key event "pay" with trigger "level" at position 1 gives "paylevel1", so the
        // same event name listed twice gets two separate counters.
        LogUtil.log(TAG, "即将展平数据...");
        // eventIndex stays null here, so matchEvent ignores every event.
        if (isAllAttributionMet()) {
            LogUtil.log(TAG, "当前所有归因条件已经满足，直接返回");
            return;
        }
        eventIndex = new HashMap<>();
        try {

            for (AttributionConfigBean.DataBean data : config.getData()) {

                // State 0 means the key event still needs its triggers counted.
                final int attributionMet = getAttributionMet(data.getKey_event());
                // 判断当前的归因条件是否已经满足了
                if (attributionMet == ATTRIBUTION_MET) {
                    LogUtil.log(TAG, "当前归因条件已经满足，直接返回 key event == " + data.getKey_event());
                    continue;
                }
                // Its triggers were all met earlier but the device property check had not passed,
                // so reporting is retried now instead of indexing.
                if (attributionMet == ATTRIBUTION_PRE_MEET) {
                    LogUtil.log(TAG, "当前归因条件已经满足，需要判断用户属性并尝试上报。 key event == " + data.getKey_event());
                    reportAttributedEvent(data.getKey_event(), data.getUser_property());
                    continue;
                }
                for (int i = 0; i < data.getConditions().getEvents().size(); i++) {
                    final AttributionConfigBean.DataBean.ConditionsBean.EventsBean events = data.getConditions().getEvents().get(i);
                    final String key = events.getEvent_name();
                    final String eventStorageKey = data.getKey_event() + key + i;
                    // Stored on the bean so checkEventConditions can reach the same prefs keys
                    // later.
                    events.setEventStorageKey(eventStorageKey);
                    // Triggers met in an earlier session are not indexed, so only pending ones are
                    // counted.
                    if (isEventMet(eventStorageKey)) {
                        LogUtil.log(TAG, "当前归因条件已经满足，直接返回 key == " + eventStorageKey);
                        continue;
                    }

                    if (!eventIndex.containsKey(key)) {
                        eventIndex.put(key, new ArrayList<>());
                    }
                    List<AttributionConfigBean.DataBean> dataList = eventIndex.get(key);
                    if (dataList == null) {
                        dataList = new ArrayList<>();
                        eventIndex.put(key, dataList);
                    }
                    // A key event with several triggers on the same event name is listed once
                    // here; its triggers are grouped in dataMap instead.
                    if (!dataList.contains(data)) {
                        dataList.add(data);
                    }

                    // dataMap maps an event name to this key event's unmet triggers for that name;
                    // checkEventConditions removes entries as they are met.
                    HashMap<String, List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean>> dataMap = data.getDataMap();
                    if (dataMap == null) {
                        dataMap = new HashMap<>();
                        data.setDataMap(dataMap);
                    }
                    List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean> events1 = dataMap.get(key);
                    if (events1 == null) {
                        events1 = new ArrayList<>();
                        dataMap.put(key, events1);
                    }
                    events1.add(events);
                }

            }
            LogUtil.log(TAG, "展平数据成功");
        } catch (Exception e) {
            LogUtil.log(TAG, "展平数据失败");
            e.printStackTrace();
        }
    }

    /**
     * 处理当前事件的所有条件
     *
     * @param key    当前消息的key
     * @param params
     */
    private void checkEventConditions(String key, HashMap<String, Object> params) {
        // For each key event waiting on this event name, tests each unmet trigger's args, counts
        // matches and marks triggers met at their threshold. When all triggers of a key event are
        // met, it reports it, then prunes finished triggers and key events from the index.
        List<AttributionConfigBean.DataBean> dataBeans = eventIndex.get(key);
        if (dataBeans == null) {
            LogUtil.log(TAG, "当前事件归因值不存在或者已经满足所有需要归因的关键事件条件");
            // Drops a name whose list is gone so the containsKey check in matchEvent
            // short-circuits next time.
            eventIndex.remove(key);
            return;
        }
        List<AttributionConfigBean.DataBean> needRemoveList = null;
        for (AttributionConfigBean.DataBean data : dataBeans) {
            if (data.getDataMap().get(key) == null) {
                continue;
            }

            final String key_event = data.getKey_event();
            List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean> events = data.getDataMap().get(key);
            if (events == null) {
                continue;
            }
            List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean> needRemoveEvents = null;
            // Iterates a copy of the list; met triggers are collected and removed from events only
            // after the loop.
            for (AttributionConfigBean.DataBean.ConditionsBean.EventsBean event : new ArrayList<AttributionConfigBean.DataBean.ConditionsBean.EventsBean>(events)) {

                final AttributionConfigBean.DataBean.ConditionsBean.EventsBean.EventConditionBean condition = event.getEvent_condition();
                final String conditionType = condition.getType();
                final String eventStorageKey = event.getEventStorageKey();
                if (isEventMet(eventStorageKey)) {
                    continue;
                }

                Integer count = null;
                boolean cannotParseInt = false;
                try {
                    // The trigger value must be an integer count, for example "3" gives 3;
                    // anything else sets cannotParseInt.
                    count = Integer.parseInt(condition.getValue());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    cannotParseInt = true;
                }


                // A trigger that is not of type "count" or has a non-integer value is marked met
                // so it is skipped from then on. This does not add to the key event's trigger
                // count.
                if (TextUtils.isEmpty(conditionType) || !TYPE_COUNT.equals(conditionType) || cannotParseInt) {
                    LogUtil.log(TAG, "当前触发事件配置的数据结构不满足要求，conditionType = " + conditionType + "；count = " + condition.getValue());
                    markEventMet(eventStorageKey);
                    continue;
                }
                final List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean.ArgsBean> args = event.getArgs();

                // A trigger with no args list is never counted.
                if (args == null) {
                    continue;
                }

                // Counting happens only when the event carries at least as many entries as the
                // trigger has args.
                if (params.size() >= args.size()) {
                    boolean isPropertiesMatch = matchUserProperties(args, params);
                    if (isPropertiesMatch) {
                        // 已经满足条件的事件不再重复计数
                        if (isEventMet(eventStorageKey)) {
                            LogUtil.log(TAG, "已经满足条件，直接下一个");
                            continue;
                        }

                        // Example: with count 3, the third matching event returns 3, so the
                        // trigger is marked met and queued for removal.
                        final int eventNewCount = incrementEventCount(eventStorageKey, count);

                        if (eventNewCount >= count) {
                            markEventMet(eventStorageKey);
                            if (needRemoveEvents == null) {
                                needRemoveEvents = new ArrayList<>();
                            }
                            needRemoveEvents.add(event);

                            // Example: a key event with 2 triggers reaches 2 when its second
                            // trigger is met, which moves it to ATTRIBUTION_PRE_MEET and tries to
                            // report.
                            final int eventSize = data.getConditions().getEvents().size();
                            final int keyEventNewCount = incrementKeyEventCount(key_event, data.getConditions().getEvents().size());
                            if (keyEventNewCount >= eventSize) {
                                markConditionMet(key_event);
                                // PRE_MEET is written before reporting, so a failed device
                                // property check is retried by flattenConfigData after the next
                                // parse.
                                setAttributionMet(key_event, ATTRIBUTION_PRE_MEET);
                                reportAttributedEvent(key_event, data.getUser_property());
                            }
                        }
                    } else {
                        LogUtil.log(TAG, "属性匹配失败，Key Event = " + key_event);
                    }
                }
            }
            // 需要将所有需要销毁的事件从事件集合中移除
            if (needRemoveEvents != null) {
                events.removeAll(needRemoveEvents);
            }
            // 如果该关键事件在当前事件下的条件集合已经清空，则说明这些触发条件已经全部满足
            if (events.size() == 0) {
                if (needRemoveList == null) {
                    needRemoveList = new ArrayList<>();
                }
                needRemoveList.add(data);
            }
        }

        // 如果存在该key事件
        if (needRemoveList != null && eventIndex.containsKey(key)) {
            // Finished key events are removed, and the event name itself once nothing waits on it,
            // so later events of that name return early in matchEvent.
            dataBeans.removeAll(needRemoveList);
            if (dataBeans.size() == 0) {
                LogUtil.log(TAG, "当前事件 event = " + key + " 相关的关键事件的触发条件已经全部满足.");
                eventIndex.remove(key);
            }
        }

    }

    /**
     * 增加当前归因事件次数的总数
     *
     * @return
     */
    private int incrementAttributionCount(int max) {
        // max is used only for the log line. The new total is returned, or 0 without prefs.
        if (prefs != null) {
            int newCount = getAttributionCount() + 1;
            prefs.edit().putInt(PREF_ATTRIBUTION_EVENT_ATTRIBUTION_COUNT, newCount).apply();
            LogUtil.log(TAG, "当前归因事件满足计数 ，= (" + newCount + "/" + max + ")");
            return newCount;
        }
        return 0;
    }

    /**
     * 增加当前事件的计数
     *
     * @param key
     */
    private int incrementEventCount(String key, int max) {
        // Reads, adds one and writes back through apply; the lock held by matchEvent keeps this
        // sequence from racing.
        if (prefs != null) {
            int newCount = getEventCount(key) + 1;
            prefs.edit().putInt(PREF_ATTRIBUTION_EVENT + key, newCount).apply();
            LogUtil.log(TAG, "当前归因事件有触发事件计数，" + key + "= (" + newCount + "/" + max + ")");
            return newCount;
        }
        return 0;
    }

    /**
     * 增加当前关键事件的计数
     *
     * @return
     */
    private int incrementKeyEventCount(String key_event, int size) {
        // size only appears in the log; the caller compares the returned value with it.
        int newTimes = 0;
        if (prefs != null) {
            newTimes = prefs.getInt(PREF_ATTRIBUTION_EVENT_COUNT + key_event, 0) + 1;
            prefs.edit().putInt(PREF_ATTRIBUTION_EVENT_COUNT + key_event, newTimes).apply();
            LogUtil.log(TAG, "当前归因事件满足，增加计数 ，" + key_event + "= (" + newTimes + "/" + size + ")");
        }
        return newTimes;
    }

    /**
     * 标记当前触发事件已经满足条件
     *
     * @param key
     */
    private void markEventMet(String key) {
        // The flag is keyed by eventStorageKey, so it survives restarts until the date version
        // changes.
        if (prefs != null) {
            LogUtil.log(TAG, "当前归因条件触发事件已经满足， key == " + key);
            prefs.edit().putBoolean(PREF_ATTRIBUTION_EVENT_MEET + key, true).apply();
        }
    }

    /**
     * 配置解析并可使用
     *
     * @return
     */
    private boolean isReady() {
        // A null ready means no parse has completed, which is treated as not ready.
        if (ready == null) {
            return false;
        }
        return ready;
    }

    private void addCommonPropsAndTrack(String key, HashMap<String, Object> params) {
        if (isReady()) {

            // Params are copied into a new map, so the caller's map does not receive the two added
            // fields.
            HashMap<String, Object> event = new HashMap<>();
            event.putAll(params);
            //添加启动天数和应用版本
            event.put(FIELD_DAYS, BaseActivityHelper.getLauncherDays(UserAppHelper.curApp()));
            event.put(FIELD_APP_VER, UserAppHelper.getVersionName(UserAppHelper.curApp()));
            matchEvent(key, event);
        }
    }

    /**
     * 获取当前归因事件已经满足的数量
     *
     * @return
     */
    private int getAttributionCount() {
        // Defaults to 0 when nothing has been reported or prefs is null.
        return prefs != null ? prefs.getInt(PREF_ATTRIBUTION_EVENT_ATTRIBUTION_COUNT, 0) : 0;
    }

    /**
     * 0 when never set, otherwise ATTRIBUTION_PRE_MEET or ATTRIBUTION_MET.
     */
    private int getAttributionMet(String key_event) {
        return prefs != null ? prefs.getInt(PREF_ATTRIBUTION_EVENT_ATTRIBUTION_MEET + key_event, 0) : 0;
    }

    private void setAttributionMet(String key_event, int state) {
        if (prefs != null) {
            prefs.edit().putInt(PREF_ATTRIBUTION_EVENT_ATTRIBUTION_MEET + key_event, state).apply();
        }
    }

    /**
     * Clears whatever file prefs currently points to; parseConfig opens the old version's file
     * first, so that is the one wiped. Does nothing when no old version is stored.
     */
    private void clearStoredData(String oldDataVersion) {
        LogUtil.log(TAG, "清除本地日期版本数据 ...");
        if (!TextUtils.isEmpty(oldDataVersion) && prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
            LogUtil.log(TAG, "清除本地日期版本数据成功.");
        }
    }

    /**
     * Same comparison rules as matchUserProperties, but values come from
     * EventStatisticsHelper.getUserPropertyValue. A null list means no user property constraint
     * and returns true.
     */
    private boolean matchDeviceProperties(List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean.ArgsBean> list) {
        try {
            if (list == null) {
                return true;
            }
            for (AttributionConfigBean.DataBean.ConditionsBean.EventsBean.ArgsBean args : list) {
                final String name = args.getName();
                final AttributionConfigBean.DataBean.ConditionsBean.EventsBean.EventConditionBean comparator = args.getComparator();
                final String type = comparator.getType();
                final String operator = comparator.getOperator();

                final String configValue = String.valueOf(comparator.getValue());
                final String propValue = String.valueOf(EventStatisticsHelper.getUserPropertyValue(name));
                if (VALUE_NULL.equals(propValue) && VALUE_NULL.equals(configValue)) {
                    continue;
                }
                if (VALUE_NULL.equals(propValue)) {
                    return false;
                }
                if (TYPE_NUMBER.equals(type)) {
                    final BigDecimal configValBigDecimal = new BigDecimal(configValue);
                    final BigDecimal propValBigDecimal = new BigDecimal(propValue);
                    if (OPERATOR_EQUAL.equals(operator)) {
                        if (propValBigDecimal.compareTo(configValBigDecimal) != 0) {
                            return false;
                        }
                    } else if (OPERATOR_GET.equals(operator)) {
                        if (propValBigDecimal.compareTo(configValBigDecimal) < 0) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else if (TYPE_STRING.equals(type)) {
                    if (OPERATOR_E.equals(operator)) {
                        if (!propValue.equals(configValue)) {
                            return false;
                        }
                    } else if (OPERATOR_NE.equals(operator)) {
                        if (propValue.equals(configValue)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 判断当前是否所有的归因事件已经满足
     *
     * @return
     */
    private boolean isAllAttributionMet() {
        // Read by flattenConfigData before indexing; false when prefs is null.
        return prefs != null ? prefs.getBoolean(PREF_ATTRIBUTION_EVENT_ALL_ATTRIBUTION_MEET, false) : false;

    }

    /**
     * 标记所有归因事件已经满足
     */
    private void markAllAttributionMet() {
        // Written once the attribution count reaches the number of key events in the config.
        if (prefs != null) {
            prefs.edit().putBoolean(PREF_ATTRIBUTION_EVENT_ALL_ATTRIBUTION_MEET, true).apply();
            LogUtil.log(TAG, "当前所有归因事件均已经满足，后续不再上报");
        }
    }

    /**
     * 发送关键事件
     *
     * @param key   事件名
     * @param props keyMap
     */
    private void sendKeyEvent(String key, HashMap<String, Object> props) {
        // The key event name is sent to two reporting helpers and also recorded as an
        // "attribution_event" with a JSON body {"name": key}.
        LogUtil.log(TAG, "即将上报关键事件：" + key);
        AppsFlyerHelper.reportEvent(key);
        FirebaseHelper.logEvent(key);
        JSONObject data = new JSONObject();
        try {
            data.put("name", key);
            EventStatisticsHelper.recordEvent("attribution_event", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*--------------------------------------Public methods--------------------------------------*/

    public static AttributionEventReport getInstance() {
        // Eager singleton; all state lives in this one object.
        return instance;
    }

    /**
     * 请求归因配置
     */
    public void requestConfig() {
        // Sends a request only while ready is null, that is before any parse has finished. Network
        // work runs on the pool executor and responses arrive on Volley callbacks.
        if (ready == null) {
            ThreadPoolHelper.getInstance(UserAppHelper.getAppType()).getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request payload is a JSON object with the app key, encoded and
                        // signed by RequestSigner and passed as the ENCODE_DATA and sign query
                        // parameters.
                        JSONObject data = new JSONObject();
                        data.put("_dbt_id", UserAppHelper.getUmengAppKey());
                        String mData = data.toString();
                        String encode = RequestSigner.encode(mData);
                        String sign = RequestSigner.sign(mData);
                        String url = NetConfigHelper.getInstance().getHost("bvcfg") + "/DistributeConfigServ/buyConf/selectBuyConf";
                        url = url + "?ENCODE_DATA=" + encode + "&sign=" + sign;

                        Request<String> cfgRequest = new StringRequest(Request.Method.GET, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (!TextUtils.isEmpty(response)) {
                                            // The response body is decrypted before it is parsed
                                            // as JSON.
                                            String decryptedResponse = PermissionCompat.decrypt(response, "RESPONSE_AES_KEY", "0000000000000000");
                                            String configString;
                                            boolean isValid = false;
                                            try {
                                                JSONObject jsonObject = new JSONObject(decryptedResponse);
                                                // The config string is read from paramValueMap only
                                                // when the code field equals the expected literal;
                                                // any other code or a parse error leaves it empty.
                                                if ("0000".equals((String) jsonObject.get("code"))) {
                                                    isValid = true;
                                                    configString = ((JSONObject) jsonObject.get("paramValueMap")).getString("dbt_attribution_config");
                                                } else {
                                                    configString = "";
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                configString = "";
                                            }


                                            // A valid response refreshes the cache; otherwise the
                                            // cached string from an earlier valid response is
                                            // parsed instead.
                                            if (!isValid) {
                                                configString = SharedPreferencesUtil.getInstance().getString(PREF_KEY_ATTRIBUTION_CACHE, "");
                                            } else {
                                                SharedPreferencesUtil.getInstance().setString(PREF_KEY_ATTRIBUTION_CACHE, configString);
                                            }

                                            if (TextUtils.isEmpty(configString)) {
                                                LogUtil.log(TAG, "当前未获取到有效配置");
                                            } else {
                                                LogUtil.log(TAG, "获取到有效配置，配置为 = " + configString);
                                                try {
                                                    LogUtil.log(TAG, "即将开始解析数据...");
                                                    parseConfig(configString);
                                                } catch (Exception exception) {
                                                    LogUtil.log(TAG, "Parse data structure fail.");
                                                    // An unexpected exception while parsing sets ready
                                                    // to false, which also stops later requestConfig
                                                    // calls.
                                                    ready = false;
                                                }
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On network failure the cached config, if any, is applied so
                                // tracking still works offline.
                                String configString = SharedPreferencesUtil.getInstance().getString(PREF_KEY_ATTRIBUTION_CACHE, "");
                                if (TextUtils.isEmpty(configString)) {
                                    LogUtil.log(TAG, "当前未获取到有效配置");
                                } else {
                                    LogUtil.log(TAG, "获取到有效配置，配置为 = " + configString);
                                    try {
                                        LogUtil.log(TAG, "即将开始解析数据...");
                                        parseConfig(configString);
                                    } catch (Exception exception) {
                                        LogUtil.log(TAG, "Parse data structure fail.");
                                        ready = false;
                                    }
                                }
                            }
                        }) {
                            @Override
                            protected boolean useFrameworkEncryption() {
                                return true;
                            }
                        };
                        cfgRequest.setTag("AttributionEvent");
                        // 2000 ms timeout, no retries and no backoff, so one failed attempt goes
                        // straight to the cached config.
                        cfgRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 0));

                        VolleySingleton.getInstance(UserAppHelper.curApp()).addToRequestQueue(cfgRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * 上报普通事件，用于匹配归因条件
     *
     * @param key
     * @param params
     */
    public void onEvent(String key, HashMap<String, Object> params) {
        // Ignored until a config has been parsed and ready is true.
        addCommonPropsAndTrack(key, params);
    }

    @Keep
    static class AttributionConfigBean {

        private List<DataBean> data;
        private String dt;
        private int ver;


        public List<DataBean> getData() {
            return data;
        }

        public String getDt() {
            return dt;
        }

        public int getVer() {
            return ver;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public void setDt(String dt) {
            this.dt = dt;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }

        @Keep
        public static class DataBean {
            private ConditionsBean conditions;
            private String key_event;

            /**
             * Filled by flattenConfigData: event name to this key event's unmet triggers.
             */
            private HashMap<String, List<ConditionsBean.EventsBean>> dataMap;

            private List<ConditionsBean.EventsBean.ArgsBean> user_property;

            public List<ConditionsBean.EventsBean.ArgsBean> getUser_property() {
                return user_property;
            }

            public void setUser_property(List<ConditionsBean.EventsBean.ArgsBean> user_property) {
                this.user_property = user_property;
            }

            public HashMap<String, List<ConditionsBean.EventsBean>> getDataMap() {
                return dataMap;
            }

            public ConditionsBean getConditions() {
                return conditions;
            }

            public String getKey_event() {
                return key_event;
            }

            public void setDataMap(HashMap<String, List<ConditionsBean.EventsBean>> dataMap) {
                this.dataMap = dataMap;
            }

            public void setConditions(ConditionsBean conditions) {
                this.conditions = conditions;
            }

            public void setKey_event(String key_event) {
                this.key_event = key_event;
            }

            @Keep
            public static class ConditionsBean {

                private List<EventsBean> events;

                public List<EventsBean> getEvents() {
                    return events;
                }

                public void setEvents(List<EventsBean> events) {
                    this.events = events;
                }

                @Keep
                public static class EventsBean {
                    private EventConditionBean event_condition;
                    private String event_name;
                    /**
                     * Set by flattenConfigData as key_event + event_name + position and used as
                     * the suffix of the per-trigger prefs keys.
                     */
                    private String eventStorageKey;
                    private List<ArgsBean> args;

                    public List<ArgsBean> getArgs() {
                        return args;
                    }

                    public String getEventStorageKey() {
                        return eventStorageKey;
                    }

                    public EventConditionBean getEvent_condition() {
                        return event_condition;
                    }

                    public String getEvent_name() {
                        return event_name;
                    }

                    public void setArgs(List<ArgsBean> args) {
                        this.args = args;
                    }

                    public void setEventStorageKey(String eventStorageKey) {
                        this.eventStorageKey = eventStorageKey;
                    }

                    public void setEvent_condition(EventConditionBean event_condition) {
                        this.event_condition = event_condition;
                    }

                    public void setEvent_name(String event_name) {
                        this.event_name = event_name;
                    }

                    @Keep
                    public static class ArgsBean {
                        private EventConditionBean comparator;
                        private String name;

                        public EventConditionBean getComparator() {
                            return comparator;
                        }

                        public void setComparator(EventConditionBean comparator) {
                            this.comparator = comparator;
                        }

                        public String getName() {
                            return name;
                        }

                        public void setName(String name) {
                            this.name = name;
                        }
                    }

                    @Keep
                    public static class EventConditionBean {
                        private String type;
                        private String value;
                        //比较器：数字使用 = 和 >=，字符串使用 e 和 ne
                        private String operator;

                        public String getOperator() {
                            return operator;
                        }

                        public void setOperator(String operator) {
                            this.operator = operator;
                        }

                        public String getType() {
                            return type;
                        }

                        public void setType(String type) {
                            this.type = type;
                        }

                        public String getValue() {
                            return value;
                        }

                        public void setValue(String value) {
                            this.value = value;
                        }
                    }
                }
            }
        }
    }
}
