/*
 * Holds back a caller's work while the device is offline and at or under a memory limit, retrying
 * until the network returns. addTimeTask either runs the callback at once or queues the task key
 * and posts a HandlerTimeDownTask on the main looper after a delay. When that fires, timeDownTask
 * removes the key and re-enters addTimeTask, which checks the network again. A key that is already
 * queued is not scheduled a second time.
 */
package com.ads.utils;

import android.os.Handler;
import android.os.Looper;

import com.common.common.UserAppHelper;
import com.common.common.net.NetStateUtil;
import com.common.common.utils.DevicesUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AdsNetController {
    private static final String TAG = " AdsNetControllerUtils";
    private static final String MEMORY_LIMIT_NUM = "no_request_memory";
    private static volatile AdsNetController mInstance;
    /**
     * Keys with a pending retry; removing a key ends its retry chain, because timeDownTask only
     * proceeds while the key is still present.
     */
    ConcurrentLinkedQueue<String> pendingTasks = new ConcurrentLinkedQueue<>();
    /**
     * Retry delay in milliseconds, 10 s by default; because it is static, a value set from the
     * online parameter stays for all later tasks.
     */
    private static int NET_DELAY_TIME = 10*1000;//10秒
    /**
     * Holds 1 when the last memory check was at or under the limit, 2 otherwise, and 0 before any
     * check.
     */
    private int isUnderMemory = 0;

    private boolean addTask(String task){
        boolean con = false;
        if (!hasTask(task)){
            pendingTasks.add(task);
            con = true;
        }
        return con;
    }

    private void consumeTask(String task){
        log("consumeTask:"+task);
        pendingTasks.remove(task);
    }

    public static AdsNetController getInstance(){
        if (mInstance == null){
            synchronized (AdsNetController.class){
                if (mInstance == null){
                    mInstance = new AdsNetController();
                }
            }
        }
        return mInstance;
    }

    /**
     * 延时到期后，若任务仍在队列中则重新检查
     * @param task
     * @param callBack
     */
    final void timeDownTask(String task, TimeDownCallback callBack){
        log("timeDownTask:"+task+" queue:"+ pendingTasks);
        if (hasTask(task)){
            consumeTask(task);
            addTimeTask(task,callBack);
        }
    }
    /**
     * 添加等待时间处理
     * @param task
     */
    public synchronized void addTimeTask(String task,TimeDownCallback callBack){
        log("addTimeTask:"+task+" queue:"+ pendingTasks);
        boolean isStop = isStopRequestWithNoNet();
        // A non-zero net_controller_time replaces the delay after conversion by
        // TypeUtil.toSeconds; 0 or an unparsable value keeps the current delay.
        int delayTime = convert.TypeUtil.toInt(ConfigStore.getInstance().getOnlineParamsFormLaunch("net_controller_time"), 0);
        if (delayTime != 0){
            NET_DELAY_TIME = convert.TypeUtil.toSeconds(delayTime)*1000;
        }

        log("addTimeTask isStop:"+isStop);
        if (isStop){//无网情况下，判断当前请求的任务是否已经添加到队列里面
            boolean ret = addTask(task);
            if (!ret){//已经存在当前任务
                log("addTimeTask -- already have task ");
                return;
            }
            // Captured so the delayed check later runs on the main thread if the caller was on it,
            // and on the thread pool otherwise.
            boolean isMainThread = getIsMainThread();

            new Handler(Looper.getMainLooper()).postDelayed(new HandlerTimeDownTask(this, isMainThread, task, callBack), NET_DELAY_TIME);
        }else{
            // Removing any queued copy of the key makes a pending delayed check for it stop, so
            // the callback is not run again later; a null key gets no callback.
            consumeTask(task);
            if (task != null){
                callBack.taskTimeDown();
            }
            log("addTimeTask -- consumeTask and callBack NET TURE");
        }
    }
    /**
     * 判断在无网的情况下不进行请求控制
     * @return
     */
    public boolean isStopRequestWithNoNet(){
        boolean netStatus = getNetStatus();
        if (netStatus){//判断当前网络是否不是 ON 状态
            return false;
        }
        // Control applies only when the device is offline and the memory check returns 1.
        if (isUnderLineMemoryDevice() == 1){//无网状态，并且是小内存设备，则判断为true，在无网情况下进行请求控制
            return true;
        }
        return false;
    }

    private boolean getNetStatus() {
        boolean isConnected = NetStateUtil.getInstance().isConnected(UserAppHelper.curApp());
        AdsLog.LogDByTimerDebug("AdsNetControllerUtils isConnect:"+isConnected);
        return isConnected;
    }
    private int isUnderLineMemoryDevice(){
        int memoryNum =  convert.TypeUtil.toInt(ConfigStore.getInstance().getOnlineParamsFormLaunch(MEMORY_LIMIT_NUM),3);
        AdsLog.LogD("AdsNetControllerUtils 在线参数获取： "+memoryNum+" G  及以下设备无网不请求广告");
        // no_request_memory defaults to 3; a value of 0 always gives 2, which turns the offline
        // hold off.
        if (DevicesUtils.isMemoryAtMost(UserAppHelper.curApp(),memoryNum) && memoryNum!=0){
            AdsLog.LogD("AdsNetControllerUtils isUnderLineMemoryDevice true ");
            isUnderMemory = 1;
        }else{
            AdsLog.LogD("AdsNetControllerUtils isUnderLineMemoryDevice false");
            isUnderMemory = 2;
        }
        return isUnderMemory;
    }

    private boolean getIsMainThread() {
        boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        return isMainThread;
    }

    private boolean hasTask(String task) {
        return pendingTasks.contains(task);
    }
    final void log(String str){
        AdsLog.LogDByTimerDebug(TAG+" :" + str);
    }

    public interface TimeDownCallback{
        void taskTimeDown();
    }

}
