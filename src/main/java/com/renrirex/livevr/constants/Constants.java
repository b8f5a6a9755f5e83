/*
 * Holds fixed app settings: a developer-mode switch, the API base address, the endpoint paths
 * appended to it, intent and broadcast keys, and one mutable static flag, isNewAd. Callers
 * concatenate the parts directly, as in BASEURLV1 + SUBMIT. That is why each path begins with a
 * slash and the base does not end with one.
 */
package com.renrirex.livevr.constants;

/**
 * VIDEOURL and AD_URL end in a query key, so callers append the page number or uuid value. Some
 * pairs share the same path: isregister and EXIST, and RESET_PASSWD and CHANGE.
 */
public class Constants {

    /**
     * Because it is a static final boolean constant, conditions on it are fixed when the code is
     * compiled.
     */
    public static class Config {
        //是否是开发者模式
        public static final boolean DEVELOPER_MODE=false;
    }

    /**
     * The private constructor prevents instances; every member is reached statically.
     */
    private Constants() {

    }

    public static final String DESCRIPTOR = "com.umeng.login";

    /**
     * 基础地址
     */
    public static final String BASEURLV1 = "http://api.streamhub.example";
    //获取验证码
    public static final String SMSCODE = "/api/v10/sms/send";
    //注册
    public static final String REGISTER = "/api/v10/register";
    //登录
    public static final String LOGIN = "/api/v10/login";
    //是否注册
    public static final String isregister = "/api/v10/register/exist";
    // 验证手机号
    public static final String EXIST = "/api/v10/register/exist";
    //资源推荐地址
    public static final String VIDEOURL = "/api/v10/videomnt/android/homevideos/search?page=";
    //检测token有效性
    public static final String TOKEN = "/api/v10/token";
    //个人账户信息同步接口
    public static final String USER_INFO = "/api/v10/users/update";
    //QQ登录接口
    public static final String LOGIN_QQ = "/api/v10/login/qq";
    //QQ注册接口
    public static final String REGISTER_QQ = "/api/v10/register/qq";
    //微博登录接口
    public static final String LOGIN_SINA = "/api/v10/login/sina";
    //微信登录接口
    public static final String LOGIN_WEIXIN = "/api/v10/login/wechat";

    //修改密码接口
    public static final String MODIFY_PASSWD = "/api/v10/passwd/modify";
    //重置密码接口
    public static final String RESET_PASSWD = "/api/v10/passwd/change";
    //修改密码验证接口
    public static final String CHANGE = "/api/v10/passwd/change";
    //意见反馈接口
    public static final String SUBMIT = "/api/v10/feedback/submit";
    //广告接口地址
    public static final String AD_URL = "/api/v10/advertmnt/appinit/get?uuid=";
    //记录用户观看的视频
    public static final String COUNT_WHICH_VIDEO = "/api/v10/videomnt/playrecord/add";

    //VR眼镜观看指南接口
    public static final String GLASS_VIDEO = "/api/v10/settingsmnt/vrglassesandroid/find/one";

    /**
     * 记录广告是否更新
     */
    public static boolean isNewAd = false;

    /**
     * intent
     */
    public static final String SPLASHACTIVITYFORMAINACTIVITY_ADURL = "adurl";

    /**
     * receiver/longrunningservice/broadcast
     */
    public static final String VIDEOLISTFRAGMENT_RECEIVER_LONGRUNNINGSERVICE_BROADCAST_UPDATE_VIDEOLIST = "videolistfragment.receiver.longrunningservice.broadcast.Update.videolist";
}
