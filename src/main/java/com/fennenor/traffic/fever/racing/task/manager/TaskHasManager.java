/*
 * Decides when tasks may start showing and readies their image assets. A singleton records when
 * the app started and, through outDelayTime, compares elapsed seconds and app use time against the
 * delays in TaskControlBean. The first call only records the start time. Once both delays are met,
 * the outDelay flag latches true and later calls return at once. The other methods check
 * interstitial and native images, start persona loading off the main thread, and match a task's
 * allowed location types against a requested slot.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import android.content.Context;
import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.data.DataAgent;
import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskControlBean;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskDownloadImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskPresenterImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.util.ArrayList;

/**
 * 任务管理类
 */

public class TaskHasManager {
    /**
     * Eagerly created singleton; its fields are plain and unsynchronized, so callers share one
     * start time and one latch.
     */
    private static final TaskHasManager instance = new TaskHasManager();
    private TaskHasManager(){}
    public static TaskHasManager getInstance(){
        return instance;
    }

    /**
     * Zero means no start time is recorded yet; outDelayTime fills it on its first call unless
     * setStartAppTime was called earlier.
     */
    private long startAppTime = 0L;
    public long getStartAppTime() {
        return startAppTime;
    }
    public void setStartAppTime(long startAppTime) {
        this.startAppTime = startAppTime;
    }

    /**
     * Latch set by outDelayTime once the task delays are met; while true, outDelayTime skips every
     * other check.
     */
    private boolean outDelay = false;
    private boolean isOutDelay(){
        return outDelay;
    }
    public void setOutDelay(boolean outDelay) {
        this.outDelay = outDelay;
    }
    /**
     * 任务延时
     * @return true:超出延时   false:没有超出延时
     */
    public boolean outDelayTime(){
        if(isOutDelay()){
            return true;
        }
        long nowTime = System.currentTimeMillis();
        // The first check records the start time and reports false, so the delay is measured from
        // this moment.
        if(getStartAppTime() <= 0L){
            setStartAppTime(nowTime);
            return false;
        }
        TaskControlBean taskControl = TaskDataImpl.getInstance().queryTaskControlMsg();
        // Without control data the gate reports passed, but the latch is not set, so the next call
        // checks again.
        if(taskControl == null){
            return true;
        }
        long delayTime = taskControl.getTaskDelayTime();
        // Elapsed time in whole seconds; for example, start 10,000 ms and now 70,500 ms give 60,
        // which stays under a delayTime of 120 and returns false.
        long intervalTime = (nowTime - getStartAppTime()) / 1000;
        if(DLog.isDebug()){
            DLog.d("delayTime:" + delayTime + " intervalTime:" + intervalTime);
        }
        // A negative interval means the clock went backwards, so measuring restarts from now.
        if(intervalTime < 0L){
            setStartAppTime(nowTime);
            return false;
        }
        if(intervalTime < delayTime){
            return false;
        }
        //判断appTime是否超出任务延时
        boolean isDelayTime = isOfferShowDelayReached(taskControl);
        // Latches only when the app use check also passes; otherwise the next call re-evaluates
        // both conditions.
        if(isDelayTime){
            setOutDelay(true);
        }
        return isDelayTime;
    }

    /**
     * Subtracts the offer-show delay directly from DataAgent.getAppUseTime, so both values must be
     * in the same unit; for example, appTime 300 and delay 300 give 0, which counts as reached.
     */
    private boolean isOfferShowDelayReached(TaskControlBean taskControl) {
        //任务延时显示
        long offerShowDelayTime = taskControl.getTaskOfferShowDelay();
        long appTime = DataAgent.getAppUseTime();
        if(DLog.isDebug()){
            DLog.d("task offerShowDelayTime:" + offerShowDelayTime + " appTime:" + appTime);
        }
        return (appTime - offerShowDelayTime) >= 0;
    }

    /**
     * 检查插屏图片是否存在
     * @param tBean
     */
    public void interPhotoExist(Context context, TaskBean tBean){
        if(tBean == null){
            return;
        }
        TaskContentBean tcBean = tBean.getTaskContent();
        if(tcBean == null){
            return;
        }
        String style = tcBean.getSdkInterStyle();
        if(!TaskConstant.LocationStyle.PHOTO_STYLE.equals(style)){
            return;
        }
        String imgUrl;
        // The interstitial image is chosen by the current orientation, so the same bean can use a
        // different URL after rotation.
        if(TaskTools.isPortrait(context)){
            imgUrl = tcBean.getSdkIntersPortraitImg();
        }else{
            imgUrl = tcBean.getSdkIntersLandscapeImg();
        }
        // An empty URL switches the bean to the default style so it is not shown as a photo.
        if(TextUtils.isEmpty(imgUrl)){
            tcBean.setSdkInterStyle(TaskConstant.LocationStyle.DEFAULT_STYLE);
        }
        // If the image loader does not already hold the image, a download starts; this method does
        // not wait for it.
        boolean exist = TaskDownloadImpl.getInstance().getImgLoader().exists(imgUrl);
        if(!exist){
            TaskDownloadImpl.getInstance().downloadImg(imgUrl);
        }
    }

    /**
     * 检查信息流图片是否存在
     * @param tBean
     */
    public void nativePhotoExist(TaskBean tBean){
        if(tBean == null){
            return;
        }
        TaskContentBean tcBean = tBean.getTaskContent();
        if(tcBean == null){
            return;
        }
        String style = tcBean.getSdkNativeStyle();
        if(!TaskConstant.LocationStyle.PHOTO_STYLE.equals(style)){
            return;
        }
        String imgUrl = tcBean.getSdkNativePromoteImg();
        if(TextUtils.isEmpty(imgUrl)){
            tcBean.setSdkNativeStyle(TaskConstant.LocationStyle.DEFAULT_STYLE);
        }
        boolean exist = TaskDownloadImpl.getInstance().getImgLoader().exists(imgUrl);
        if(!exist){
            TaskDownloadImpl.getInstance().downloadImg(imgUrl);
        }
    }

    /**
     * 初始化个性化数据，主线程时放到后台执行
     */
    public void initTaskPersona() {
        // Persona initialisation is handed to TaskPresenterImpl.submitTask when called on the main
        // thread; on any other thread it runs inline.
        if(TaskTools.isMainThread()){
            TaskPresenterImpl.submitTask(new Runnable() {
                @Override
                public void run() {
                    TaskPersonaManager.getInstance().initPersonaBean();
                }
            });
        }else{
            TaskPersonaManager.getInstance().initPersonaBean();
        }
    }

    /**
     * tBean must be non-null. A null or empty list accepts every request, and NONE rejects every
     * request. A list holding only LIST rejects non-page requests, page requests accept any other
     * list, and otherwise locationType must be in the list. For example, a list of just LIST gives
     * false with isPage false and true with isPage true.
     */
    public boolean matchLocationType(TaskBean tBean, String locationType, boolean isPage){
        ArrayList<String> typeList = tBean.getLocationTypeList();
        if(typeList != null && typeList.size() > 0){
            if(typeList.contains(TaskShowLocationType.NONE)){
                return false;
            }
            if(!isPage && typeList.size() == 1 && typeList.contains(TaskShowLocationType.LIST)){
                return false;
            }
            if(isPage){
                return true;
            }
            if(!typeList.contains(locationType)){
                return false;
            }
        }
        return true;
    }
}
