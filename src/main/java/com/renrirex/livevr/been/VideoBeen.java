/*
 * Serializable record for one video resource, with every field held as a String, including times,
 * status codes and order. VideoListAdapter reads title, intro, liveBeginTime, videoType,
 * liveStatus and appPicUrl.
 */
package com.renrirex.livevr.been;

import java.io.Serializable;

/**
 * 文件描述：资源封装类
 */

public class VideoBeen implements Serializable{
    public String id;

    public String uuid;

    public String name;

    public String appPicUrl;

    public String videoUrl;

    public String intro;

    public String pcPicUrl;

    public String imageUrl;

    /**
     * 直播开始时间
     */
    public String liveBeginTime;
    /**
     * 直播结束时间
     */
    public String liveEndTime;
    /**
     * 点播时间
     */
    public String vodTime;
    /**
     * 直播状态
     */
    public String liveStatus;
    /**
     * 记录标题
     */
    public String title;
    /**
     * 资源顺序码
     */
    public String orderNum;
    /**
     * 视频类型
     */
    public String videoType;
}
