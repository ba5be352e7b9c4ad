/*
 * Collects analytics events and user-property records, saves each as a JSON row through DBManager,
 * and uploads the rows on a timer, when a count threshold is reached, or right after saving. init
 * must run first: it sets the shared static context and cache, opens the database, requests an fid
 * and the remote upload strategy, loads the field schema from an assets file named after the app
 * id, and on first launch queues a user_setonce record. The strategy callback fixes the static gap
 * and mountNum and starts a daemon timer that flushes the user and event tables while the network
 * is up. Tracking calls check caller props against the schema maps from readJsonConfig, which only
 * logs problems, then merge them with preset fields and store them. Lifecycle hooks reset the
 * session id, record launch, login and userexit events, and time background stays in seconds with
 * the NTP offset applied.
 */
package com.zenratra.sdk.dataacqu.manager;

import android.app.Application;
import android.text.TextUtils;

import com.zenratra.sdk.dataacqu.EventDataUtils;
import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.listener.GetDataUploadStrategyCallBack;
import com.zenratra.sdk.dataacqu.listener.GetFidCallBack;
import com.zenratra.sdk.dataacqu.sqlite.DBManager;
import com.zenratra.sdk.dataacqu.utils.NetworkUtils;
import com.zenratra.sdk.dataacqu.utils.NtpTimeTask;
import com.zenratra.sdk.dataacqu.utils.ServiceNtpClient;
import com.zenratra.utils.CacheUtils;
import com.zenratra.utils.EncryptUtils;
import com.zenratra.utils.http.Callback;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Request;
import com.zenratra.utils.http.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * function： EAS 数据采集上报SDK管理类
 */
public class EventDataManager {

    /**
     * 后台停留超过多少秒算作app退出，默认是3600s 也就是1小时，可通过 setExitTime 修改
     */
    private int time_seconds = 1 * 60 * 60;
    /**
     * 定时上传时间间隔.
     */
    public static int gap = 5;
    /**
     * 定时上传数量.
     */
    public static int mountNum = 1;
    /**
     * 日志输出 TAG .
     */
    private static final String TAG = "EventDataManager";
    /**
     * 程序上下文 .
     */
    public static Application mContext;
    /**
     * cacheUtils 类 .
     */
    public static CacheUtils cacheUtils;
    public static String versionCode = "";
    /**
     * 当前单例入口对象 .
     */
    private static EventDataManager instance;
    /**
     * 自定义事件字段属性 Map .
     */
    private HashMap<String, String> customFieldPropMap = new HashMap<>();
    /**
     * custom_prop 事件字段配置 Map .
     */
    private HashMap<String, JSONArray> customPropMap = new HashMap<>();
    /**
     * preset_prop 预置字段属性 Map .
     */
    private HashMap<String, String> presetPropMap = new HashMap<>();
    /**
     * user_custom_prop 用户字段属性 Map .
     */
    private HashMap<String, String> userCustomPropMap = new HashMap<>();
    /**
     * launch 事件字段属性 Map .
     */
    private HashMap<String, Object> launchPropMap = new HashMap<>();
    /**
     * userexit 事件字段属性 Map .
     */
    private HashMap<String, Object> userexitPropMap = new HashMap<>();
    /**
     * 单例获取当前对象.
     *
     * @return 当前对象
     */
    public static EventDataManager getInstance() {
        // Created on the first call. Every later call returns the same object, so the schema maps,
        // backgroundTime and time_seconds are shared by all callers.
        if (instance == null) {
            instance = new EventDataManager();
        }
        return instance;
    }


    /**
     * 不可见起始时间
     */
    private long backgroundTime;

    /**
     * 获取 fid 回调
     */
    private GetFidCallBack mGetFidCallBack = new GetFidCallBack() {
        @Override
        public void onSuccess(String fid) {
            // Only logs the fid. This callback does not store the value or change any state.
            LogUtils.d("EventDataManager GetFidCallBack onSuccess is fid:" +fid);


        }

        @Override
        public void onFailed(String reason) {
            LogUtils.d("EventDataManager GetFidCallBack  onFailed:" + reason);
        }
    };

    /**
     * 获取 DataUploadStrategy 回调
     */
    private GetDataUploadStrategyCallBack mGetDataUploadStrategyCallBack = new GetDataUploadStrategyCallBack() {
        @Override
        public void onSuccess(int mount,int gaps) {
            LogUtils.d("EventDataManager GetDataUploadStrategyCallBack  is onSuccess, mount:  " + mount + " gap: " + gaps);
            // Server values replace the defaults only when both are positive. For example, mount 0
            // with gap 10 keeps mountNum 1 and gap 5.
            if (mount > 0 && gaps > 0) {
                mountNum = mount;
                gap = gaps;
            }
            //开启读取数据库定时器
            Timer timer = new Timer(true);
            // gap is in seconds, so it is multiplied by 1000 for both the first delay and the
            // period. With gap 5 the first run is at 5000 ms and then every 5000 ms. The true
            // argument makes it a daemon timer.
            timer.schedule(timerTask, gap * 1000, gap * 1000);

        }

        @Override
        public void onFailed(String reason) {
            LogUtils.d("EventDataManager GetDataUploadStrategyCallBack  is onFailed: " + reason);
            //使用默认的时间定时检查数据库
            Timer timer = new Timer(true);
            // When the strategy request fails, the timer still starts, using the current gap (5
            // seconds unless already changed), so queued rows are still flushed.
            timer.schedule(timerTask, gap * 1000, gap * 1000);

        }
    };
    /**
     * 定时发送 任务类
     */
    private TimerTask timerTask = new TimerTask() {
        // Runs on the Timer's background thread, not on the caller's thread.
        public void run() {
            LogUtils.d("EventDataManager gaps time: " + gap + ", it's already here query user and event data send to server.");
            // When offline, the tick does nothing and the rows stay in the database for a later
            // tick.
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                LogUtils.e("EventDataManager timerTask isNetworkAvailable is error ->return! ");
                return;
            }
            // User rows are flushed before event rows on each tick.
            DBManager.queryUsersDatabaseAndSendData();
            DBManager.queryEventsDatabaseAndSendData();
        }
    };


    /**
     * 初始化 默认上下文,先检查网络，再检查本地 appid，然后发起网络请求
     * context 上下文
     * callBack 回调接口
     */
    public void init(Application context, AcquInitCallBack callBack) {
        LogUtils.d("EventDataManager => init");
        cacheUtils = CacheUtils.get(context);
        mContext = context;

        // Second attempt to get the cache, through the stored mContext, if the first lookup
        // returned null.
        if (cacheUtils == null) {
            cacheUtils = CacheUtils.get(mContext);
        }
        // db init
        DBManager.init(mContext);
        //初始化 应用信息
        AppInfo.getInstance().appinfos(mContext);
        // The cached app id is used for the remote config request and also as the base name of the
        // assets schema file (appId + ".json").
        String appId = cacheUtils.getString("EAS_APP_ID");
        //contex 检查网络
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            // When offline, this reports failure but does not return. The schema is still loaded
            // and the first-launch record is still queued below. No fid or strategy request is
            // made, so this call does not start the upload timer.
            callBack.onInitFailed("network exception initialization failed.");
            LogUtils.e("EventDataManager init error, Network is unable! ");
        } else {
            //检查 appid 是否存在
            if (appId != null) {
                LogUtils.d("EventDataManager init success, start get fid appconfig geo.");
                // Success is reported before the fid and config requests finish; those answer
                // later through their callbacks.
                callBack.onInitSuccess();
                //远程业务逻辑 获取 fid appconfig geo
                //获取赋值上报策略
                if(!EventDataUtils.isFid()){
                    // An fid is requested only when none is stored locally, with an empty bid and
                    // fid.
                    getFidToServer("", "",mGetFidCallBack);
                }
                // Its callback sets mountNum and gap and starts the periodic flush timer.
                getAppConfigToServer(appId, mGetDataUploadStrategyCallBack);
                //获取并赋值 GEO
                EventDataUtils.getGeo();
            } else {
                // A missing app id is reported as failure, but execution still goes on to
                // readJsonConfig and the first-launch step.
                callBack.onInitFailed("appid is null,please configure appid.");
                LogUtils.e("EventDataManager init error, appid is null! ");
            }
        }
        //读取 appid.json 配置文件
        readJsonConfig(context, appId);
        //首次启动app
        if (EventDataUtils.isFirstStartApp()) {
            //读取用户固定字段内容
            Map<String, Object> userSystemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(EventDataManager.mContext);
            //设置数据类型 user_setonce
            userSystemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), "user_setonce");
            //读取预置字段和业务圈定字段
            Map<String, Object> userPresetMap = UserManager.getInstance().getUserPresetFieldsMap(EventDataManager.mContext, "user_setonce", true);
            // Merges the system fields, which carry the user_setonce data type, with the preset
            // user fields into one JSON string, which is then stored and sent.
            String userData = EventDataUtils.combinJson(userSystemFieldsMap, userPresetMap);
            //数据存入 user database
            DBManager.saveUserData("user", userData);
            //检查 user 数据库数据，可以上传，循环、依次发送所有数据
            DBManager.queryUsersDatabaseAndSendData();
        }


    }


    /**
     * 事件上报
     *
     * @param event_name 事件名字
     * @param propmap    事件key值集合
     */
    public void trackEvents(String event_name, Map<String, Object> propmap) {
        LogUtils.d("EventDataManager => trackEvents: " + event_name);
        //检查 contex 网络
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            //检查 fid 是否获取到
            if(!EventDataUtils.isFid() && EventDataUtils.getFidStatus == 2){
                //当前值等于2，也就是 ==》 可以重新请求 getFid接口了
                LogUtils.e("EventDataManager the network is normal,not locally fid, and get the FID status of 2 ,repeat request FID !");
                // Retries the fid request only when online, when no fid is stored, and when
                // getFidStatus is 2. Otherwise tracking goes on without an fid.
                getFidToServer("", "",mGetFidCallBack);
            }
        }
        //检查 appid.json是否包含此 event_name
        if (customPropMap.containsKey(event_name)) {
            //检查字段属性值
            checkEventProp(event_name, propmap);
            //获取事件中固定字段内容
            Map<String, Object> presetFieldsMap = PresetFieldsManager.getInstance().getPresetFields(event_name);
            //读取业务圈定字段 重新赋值
            String eventData = EventDataUtils.combinJson(presetFieldsMap, propmap);
            //数据存入 event database
            DBManager.saveEventData(event_name, eventData);
            // 判断event数据是否已达到限额，达到了就把所有event队列数据发出，没达到就不处理
            if (DBManager.hasEventsDatabaseToMountNum()) {
                // When DBManager reports the stored events have reached the upload count, all
                // queued events are sent now. Otherwise they wait for the timer tick.
                DBManager.queryEventsDatabaseAndSendData();
            }else{
                LogUtils.d("EventDataManager trackEvents hasEventsDatabaseToMountNum, event data not yet " + mountNum + " data, do not upload data directly.");
            }
        } else {
            // Events whose name is not a key of custom_prop in the loaded schema are dropped, not
            // stored.
            LogUtils.e("EventDataManager appid.json config,this custom_event is not included: " + event_name + " return!");
        }
    }


    /**
     * 用户属性设置
     *
     * @param propmap 事件key值集合
     */
    public void trackUserSet(Map<String, Object> propmap) {
        // checkUserProp only logs, so the record is saved even with unknown keys or wrong types.
        // Caller values are added last with putAll and override preset fields that have the same
        // key.
        LogUtils.d("EventDataManager => trackUserSet");
        //检查字段属性值
        checkUserProp(propmap);
        //读取用户固定字段内容
        Map<String, Object> userSystemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(mContext);
        //设置数据类型 user_set
        userSystemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), "user_set");
        //读取预置字段和业务圈定字段
        Map<String, Object> propsMap = UserManager.getInstance().getUserPresetFieldsMap(mContext, "user_set", false);
        //读取圈定字段 重新赋值
        propsMap.putAll(propmap);
        //组合成 JSON
        String userData = EventDataUtils.combinJson(userSystemFieldsMap, propsMap);
        //数据存入 user database
        LogUtils.d("EventDataManager trackUserSet save data to UserDatabase.");
        // Each record is stored and then all queued user rows are sent at once. User data does not
        // wait for the timer or the count threshold.
        DBManager.saveUserData("user", userData);
        //检查 user 数据库数据，可以上传，循环、依次发送所有数据
        DBManager.queryUsersDatabaseAndSendData();
    }

    /**
     * 用户属性累加
     *
     * @param propmap 事件key值集合
     */
    public void trackUserAdd(Map<String, Object> propmap) {
        // Same flow as trackUserSet. Only the data type user_add, passed to both field maps,
        // differs.
        LogUtils.d("EventDataManager => trackUserAdd");
        //检查字段属性值
        checkUserProp(propmap);
        //读取用户固定字段内容
        Map<String, Object> userSystemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(mContext);
        //设置数据类型 user_add
        userSystemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), "user_add");
        //读取预置字段和业务圈定字段
        Map<String, Object> propsMap = UserManager.getInstance().getUserPresetFieldsMap(mContext, "user_add", false);
        //读取圈定字段 重新赋值
        propsMap.putAll(propmap);
        //组合成 JSON
        String userData = EventDataUtils.combinJson(userSystemFieldsMap, propsMap);
        //数据存入 user database
        LogUtils.d("EventDataManager trackUserAdd save data to UserDatabase.");
        // Like the other user calls, this stores the row and then sends all queued user rows right
        // away.
        DBManager.saveUserData("user", userData);
        //检查 user 数据库数据，可以上传，循环、依次发送所有数据
        DBManager.queryUsersDatabaseAndSendData();
    }

    /**
     * 用户属性设置一次
     *
     * @param propmap 事件key值集合
     */
    public void trackUserSetOnce(Map<String, Object> propmap) {
        // Same flow as trackUserSet, with the data type user_setonce and the preset flag false.
        LogUtils.d("EventDataManager => trackUserSetOnce");
        //检查字段属性值
        checkUserProp(propmap);
        //读取用户固定字段内容
        Map<String, Object> userSystemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(mContext);
        //设置数据类型 user_setonce
        userSystemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), "user_setonce");
        //读取预置字段和业务圈定字段
        Map<String, Object> propsMap = UserManager.getInstance().getUserPresetFieldsMap(mContext, "user_setonce", false);
        //读取圈定字段 重新赋值
        propsMap.putAll(propmap);
        //组合成 JSON
        String userData = EventDataUtils.combinJson(userSystemFieldsMap, propsMap);
        //数据存入 user database
        LogUtils.d("EventDataManager trackUserSetOnce save data to UserDatabase.");
        // Like the other user calls, this stores the row and then sends all queued user rows right
        // away.
        DBManager.saveUserData("user", userData);
        //检查 user 数据库数据，可以上传，循环、依次发送所有数据
        DBManager.queryUsersDatabaseAndSendData();
    }


    /**
     * 设置登录帐号
     *
     * @param bid          平台登陆帐号
     * @param network_name 渠道名
     */
    public void setLoginAccount(String bid, String network_name) {
        LogUtils.d("EventDataManager => setLoginAccount bid: " + bid + " ,networkName: " + network_name);
        // A blank bid ends the call before anything is cached or sent.
        if (bid == null || TextUtils.isEmpty(bid)) {
            LogUtils.e("EventDataManager setLoginAccount bid is null or isEmpty!");
            return;
        }
        // cacheUtils is set only by init, so before init the login is only logged.
        if (cacheUtils != null) {
            //存储 帐号、渠道号
            cacheUtils.putString("__network_name", network_name);
            cacheUtils.putString("__bid", bid);

            // The previously cached fid is sent together with the new bid. A null callback is
            // passed, so the outcome is not reported here.
            String fid = cacheUtils.getString("__fid");

            LogUtils.d("EventDataManager setLoginAccount getFidToServer __bid: " + bid + " __fid: " + fid);

            // 更新fid
            getFidToServer(bid, fid, null);

            //userlogin 事件埋点上报
            //获取事件中固定字段内容
            Map<String, Object> presetFieldsMap = PresetFieldsManager.getInstance().getPresetFields("userlogin");
            //读取业务圈定字段 重新赋值
            String eventData = EventDataUtils.combinJson(presetFieldsMap, userexitPropMap);
            //数据存入 event database
            DBManager.saveEventData("userlogin", eventData);
            // The userlogin event is sent right away, whatever the count threshold.
            DBManager.queryEventsDatabaseAndSendData();

        } else {
            LogUtils.d("EventDataManager setLoginAccount cacheUtils is null.");
        }
    }

    /**
     * 读取 JSON文件
     *
     * @param context  contex
     * @param fileName 配置文件名 (appid)
     */
    private void readJsonConfig(Application context, String fileName) {
        //读取 appid.json配置文件
        String assetsJson = EventDataUtils.getAssetsJson(context, fileName + ".json");
        // Both stay null when the asset is empty. In that case no schema map is filled and every
        // event name later fails the customPropMap check.
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        if (!TextUtils.isEmpty(assetsJson)) {
            try {
                //string 转成 json 对象
                jsonObject = new JSONObject(assetsJson);
                //SIGN校验
                String sign = jsonObject.optString("sign");
                String create_time = jsonObject.optString("create_time");
                String version = jsonObject.optString("version");
                String data_sign = jsonObject.optString("data_sign");
                String data = jsonObject.optString("data");
                String newSign = EncryptUtils.encryptMD5(fileName + "#" + version + "#" + create_time);
                String newDataSign = EncryptUtils.encryptMD5(data);

                // A mismatch on either signature is only logged; parsing and loading go on.
                if (!newSign.equals(sign)) {
                    LogUtils.e("EventDataManager readJsonConfig app.json filed is sign no match.");
                }
                if (!newDataSign.equals(data_sign)) {
                    LogUtils.e("EventDataManager readJsonConfig app.json filed is data_sign no match,the current JSON file has been modified.");
                }
                //获取data对象
                JSONObject jsondata = new JSONObject(data);
                //读取用户属性参数
                jsonArray = jsondata.optJSONArray("user_custom_prop");
                // Each user_custom_prop row maps its f_en name to its f_type. When the same f_en
                // appears twice, the later row wins.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);
                    String f_en = row.optString("f_en");
                    String f_type = row.optString("f_type");
                    //把当前的 KEY值存入MAP中，后期遍历重新赋值
                    userCustomPropMap.put(f_en, f_type);
                }
                //读取自定义字段参数
                //获取 custom_prop下面所有对象的名字列表
                JSONObject custom_prop = jsondata.optJSONObject("custom_prop");
                // A missing custom_prop gives an empty iterator, so the loop is skipped.
                Iterator<String> keys = custom_prop != null ? custom_prop.keys() : new JSONObject().keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    //根据名字获取到Object对象
                    JSONArray optJSONArray = custom_prop.optJSONArray(key);
                    //把当前的 KEY值数组存入MAP中，后期遍历检查event赋值，
                    customPropMap.put(key, optJSONArray);
                }
                //读取预置状态字段
                jsonArray = jsondata.optJSONArray("preset_prop");
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);
                    String f_en = row.optString("f_en");
                    String f_type = row.optString("f_type");
                    // Preset field names and types are later checked for both events
                    // (checkEventProp) and type checks.
                    presetPropMap.put(f_en, f_type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(e.getLocalizedMessage());
            }
        } else {
            LogUtils.e("EventDataManager assetsJson is null!");
        }
    }



    /**
     * 检查事件 属性是否异常
     *
     * @param event_name 事件名称
     * @param propmap    还有字段属性
     */
    private void checkEventProp(String event_name, Map<String, Object> propmap) {
        //检查事件字段 是否异常

        if (customPropMap.size() > 0) {
            //遍历当前 该事件下的所有字段属性
            JSONArray propArrays = customPropMap.get(event_name);
            // Walks this event's schema rows. Each f_en/f_type is also added to
            // customFieldPropMap, which is never cleared and so holds fields from every event
            // checked so far. The unknown-key check below accepts any of them.
            for (int i = 0; i < propArrays.length(); i++) {
                JSONObject row = null;
                try {
                    row = propArrays.getJSONObject(i);
                    String f_en = row.optString("f_en");
                    String f_type = row.optString("f_type");
                    customFieldPropMap.put(f_en, f_type);
                    if (propmap.containsKey(f_en)) {
                        //检查 int型字段值类型
                        if ("int".equals(f_type)) {
                            // Values are turned into text with String.valueOf, so Integer 5
                            // becomes "5" and null becomes "null". A mismatch is only logged and
                            // the event is still stored.
                            if (!EventDataUtils.isNumeric(String.valueOf(propmap.get(f_en)))) {
                                LogUtils.e("EventDataManager custom_prop: " + f_en + " value type not int！");
                            }
                        }//检查 double型字段值类型
                        else if ("double".equals(f_type)) {
                            if (!EventDataUtils.isDouble(String.valueOf(propmap.get(f_en)))) {
                                LogUtils.e("EventDataManager custom_prop: " + f_en + " value type not double！");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("EventDataManager Exception:" + e.getLocalizedMessage());
                }

            }
        } else {
            LogUtils.d("EventDataManager check customPropMap size is 0 !");
        }
        // Caller values for preset fields are checked the same way, against the types from
        // preset_prop.
        if (presetPropMap.size() > 0) {
            Iterator<Map.Entry<String, String>> entryIter = presetPropMap.entrySet().iterator();
            while (entryIter.hasNext()) {
                Map.Entry<String, String> entry = entryIter.next();
                String key = entry.getKey();
                if (propmap.containsKey(key)) {
                    String value = entry.getValue();
                    //检查 int型字段值类型
                    if ("int".equals(value)) {
                        if (!EventDataUtils.isNumeric(String.valueOf(propmap.get(key)))) {
                            LogUtils.e("EventDataManager preset_prop: " + key + " value type not int！");
                        }
                    }//检查 double型字段值类型
                    else if ("double".equals(value)) {
                        if (!EventDataUtils.isDouble(String.valueOf(propmap.get(key)))) {
                            LogUtils.e("EventDataManager preset_prop: " + key + " value type not double！");
                        }
                    }
                }

            }
        } else {
            LogUtils.d("EventDataManager check presetPropMap size is 0 !");
        }
        // Keys that are in neither the preset fields nor any custom field seen so far are only
        // logged.
        if (propmap.size() > 0) {
            Iterator<Map.Entry<String, Object>> propEntry = propmap.entrySet().iterator();
            while (propEntry.hasNext()) {
                Map.Entry<String, Object> entry = propEntry.next();
                String key = entry.getKey();
                if (!presetPropMap.containsKey(key) && !customFieldPropMap.containsKey(key)) {
                    LogUtils.e("EventDataManager the current field property: " + key + " ,does not exist in the appid.json config.");
                }
            }
        }
    }

    /**
     * 检查用户 属性是否异常
     *
     * @param propmap 还有字段属性
     */
    private void checkUserProp(Map<String, Object> propmap) {
        //检查事件字段 是否异常
        if (propmap.size() > 0) {
            // Keys the caller passes that are not in user_custom_prop are only logged; the record
            // is still saved.
            Iterator<Map.Entry<String, Object>> propEntry = propmap.entrySet().iterator();
            while (propEntry.hasNext()) {
                Map.Entry<String, Object> entry = propEntry.next();
                String key = entry.getKey();
                if (!userCustomPropMap.containsKey(key)) {
                    LogUtils.e("EventDataManager the current field property: " + key + " ,does not exist in the userCustomPropMap appid.json config.");
                }
            }
        }

        // Each schema field the caller supplied is type-checked in the same way as event fields,
        // through String.valueOf.
        if (userCustomPropMap.size() > 0) {
            //遍历当前 该事件下的所有字段属性
            Iterator<Map.Entry<String, String>> userEntry = userCustomPropMap.entrySet().iterator();
            while (userEntry.hasNext()) {
                Map.Entry<String, String> entry = userEntry.next();
                String key = entry.getKey();
                if (propmap.containsKey(key)) {
                    String value = entry.getValue();
                    //检查 int型字段值类型
                    if ("int".equals(value)) {
                        if (!EventDataUtils.isNumeric(String.valueOf(propmap.get(key)))) {
                            LogUtils.e("EventDataManager user_custom_prop: " + key + " value type not int！");
                        }
                    }//检查 double型字段值类型
                    else if ("double".equals(value)) {
                        if (!EventDataUtils.isDouble(String.valueOf(propmap.get(key)))) {
                            LogUtils.e("EventDataManager user_custom_prop: " + key + " value type not double！");
                        }
                    }
                }
            }
        } else {
            LogUtils.d("EventDataManager check userCustomPropMap size is 0 !");
        }
    }


    /**
     * 获取 fid 信息接口
     *
     * @param bid               平台登陆帐号
     * @param fid
     * @param getFidCallBack    回调接口
     */
    private void getFidToServer(String bid, String fid, GetFidCallBack getFidCallBack) {
        // App id and device id are read from the cache, so init must have set cacheUtils before
        // this runs.
        String appId = cacheUtils.getString("EAS_APP_ID");
        String deviceId = cacheUtils.getString("_did");
        // The timestamp is in whole seconds plus the NTP offset. For example, 10500 ms with an
        // offset of 2 gives "12".
        EventDataUtils.getFid(String.valueOf(System.currentTimeMillis() / 1000 + ServiceNtpClient.getTimeOffset()), appId, deviceId, bid, fid, getFidCallBack);
    }


    /**
     * 获取 appconfig 信息接口
     *
     * @param appId                          应用id
     */
    private void getAppConfigToServer(String appId, GetDataUploadStrategyCallBack strategyCallBack) {
        String EAS_CONFIG_HOST_PATH = "https://config.example/sapi/v1/config/";
        // The config endpoint is the fixed base path with the app id appended.
        String url = EAS_CONFIG_HOST_PATH + appId;
        HttpUtils.get(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                //SDK获取action时发生错误 回调
                if (strategyCallBack != null) {
                    // A network failure reaches the strategy callback as onFailed, which still
                    // starts the timer with the current gap.
                    strategyCallBack.onFailed(" get app data upload strategy is error: " + e.getMessage());
                }
                LogUtils.e("EventDataManager getAppConfigToServer is onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The response body is decoded as UTF-8 before JSON parsing.
                    String result = new String(response.responseContent, "utf-8");
                    JSONObject json = new JSONObject(result);
                    String code = json.optString("code");
                    // optString turns a numeric 200 into "200", so either form of the code is
                    // accepted.
                    if ("200".equals(code)) {
                        JSONObject data = json.optJSONObject("data");
                        // A missing data or eventUpload object gives null here. The resulting
                        // exception is caught below and reported as onFailed.
                        JSONObject eventUpload = data.optJSONObject("eventUpload");
                        String mount = eventUpload.optString("mount");
                        String gaps = eventUpload.optString("gap");
                        // Missing values come back from optString as "". They, like non-numeric
                        // values, make parseInt throw, which the catch turns into onFailed.
                        int mountCount = Integer.parseInt(mount);
                        int gapNum = Integer.parseInt(gaps);
                        //定时表达式，定时Event数据上传时间，单位为秒
                        if (strategyCallBack != null) {
                            strategyCallBack.onSuccess(mountCount, gapNum);
                        }
                    } else {
                        if (strategyCallBack != null) {
                            strategyCallBack.onFailed("get app data upload strategy is onResponse errorCode: " + code);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("EventDataManager getAppConfigToServer is Exception: " + e.getMessage());

                    if (strategyCallBack != null) {
                        strategyCallBack.onFailed("getAppConfigToServer is Exception:  " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 冷启动上报，重置session_id
     */
    public void onCreate() {
        LogUtils.d("EventDataManager => onCreate");
        //重置session_id
        if (cacheUtils != null) {
            // A cold start resets the session counter to 0.
            cacheUtils.putInt("__session_id", 0);
        }
        // Only on the first launch of each day is a user_add record with preset fields queued and
        // sent.
        if (EventDataUtils.isFirstTimeEveryDay()) {
            //读取用户固定字段内容
            Map<String, Object> userSystemFieldsMap = UserManager.getInstance().getUserSystemFieldsMap(EventDataManager.mContext);
            //设置数据类型 user_add，每天第1次打开app时，发送,
            userSystemFieldsMap.put(FieldConstant.__DATA_TYPE.getName(), "user_add");
            //读取预置字段和业务圈定字段
            Map<String, Object> userPresetMap = UserManager.getInstance().getUserPresetFieldsMap(EventDataManager.mContext, "user_add", true);
            // Merges the user_add system fields with the preset user fields into one JSON row.
            String user_add_string = EventDataUtils.combinJson(userSystemFieldsMap, userPresetMap);
            //数据存入 user database
            DBManager.saveUserData("user", user_add_string);
            //检查 user 数据库数据，可以上传，循环、依次发送所有数据
            DBManager.queryUsersDatabaseAndSendData();
        }
        //获取事件中固定字段内容
        Map<String, Object> presetFieldsMap = PresetFieldsManager.getInstance().getPresetFields("launch");
        //读取业务圈定字段 重新赋值
        String eventData = EventDataUtils.combinJson(presetFieldsMap, launchPropMap);
        //数据存入 event database
        DBManager.saveEventData("launch", eventData);
        //发送event数据
        DBManager.queryEventsDatabaseAndSendData();

    }

    /**
     * 日志开关
     *
     * @param open 开关
     */
    public void setLogSwitch(boolean open) {
        LogUtils.d("EventDataManager => setLogSwitch: " + open);
        // Turns LogUtils debug output on or off for the whole SDK.
        LogUtils.setDebug(open);

    }

    /**
     * 可配置多少秒没有进入前台，算作app退出
     */
    public void setExitTime(int exitTime) {
        LogUtils.d("EventDataManager => setExitTime: " + exitTime);
        // The value is in seconds and is compared in onResume. With 30, any background stay of 30
        // seconds or more counts as an exit.
        time_seconds = exitTime;
    }

    /**
     * onPause 入口
     */
    public void onPause() {
        LogUtils.d("EventDataManager => onPause ");
        // Stored in seconds with the NTP offset, so it uses the same clock as the onResume
        // calculation.
        backgroundTime = System.currentTimeMillis() / 1000 + ServiceNtpClient.getTimeOffset();

        // 设置拉取NTP时间
        cacheUtils.putBoolean("is_pull_ntptime", false);

    }

    /**
     * onResume 入口
     */
    public void onResume() {
        LogUtils.d("EventDataManager => onResume");
        // backgroundTime is 0 until the first onPause, so a resume with no pause before it skips
        // the exit check.
        if (backgroundTime > 0) {

            //获取用户在应用外部停留 的时间 ,单位为 s
            long totalTime = (System.currentTimeMillis() / 1000 + ServiceNtpClient.getTimeOffset()) - backgroundTime;
            //如果超出配置 userexit时间
            if (totalTime >= time_seconds) {
                //触发 userexit 事件上报
                LogUtils.d("EventDataManager backgroundTime: " + totalTime + "s sdk burying point userexit.");
                //获取事件中固定字段内容
                Map<String, Object> presetFieldsMap = PresetFieldsManager.getInstance().getPresetFields("userexit");
                //读取业务圈定字段 重新赋值
                String eventData = EventDataUtils.combinJson(presetFieldsMap, userexitPropMap);
                //数据存入 event database
                DBManager.saveEventData("userexit", eventData);
                //发送event数据
                DBManager.queryEventsDatabaseAndSendData();
            }
        }
        //尝试拉取NTP时间
        NtpTimeTask ntpTimeTask = new NtpTimeTask();
        // Runs the NTP fetch off the calling thread, using a fresh executor on each resume whose
        // thread ends once the fetch is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The NTP fetch runs on its own thread, so onResume does not block on the network.
        executor.submit(ntpTimeTask);
        // shutdown lets the submitted fetch finish but accepts no new tasks, so the thread ends
        // when the fetch is done.
        executor.shutdown();
    }

    /**
     * Destroy 入口
     */
    public void onDestroy() {
        // Records and sends a userexit event every time, with no background-time check, then
        // resets the session counter.
        LogUtils.d("EventDataManager => onDestroy");
        //获取事件中固定字段内容
        Map<String, Object> presetFieldsMap = PresetFieldsManager.getInstance().getPresetFields("userexit");
        //读取业务圈定字段 重新赋值
        String eventData = EventDataUtils.combinJson(presetFieldsMap, userexitPropMap);
        //数据存入 event database
        DBManager.saveEventData("userexit", eventData);
        //发送event数据
        DBManager.queryEventsDatabaseAndSendData();

        //重置session_id
        if (cacheUtils != null) {
            // The session counter is reset only when init has set cacheUtils.
            cacheUtils.putInt("__session_id", 0);
        }

    }
}
