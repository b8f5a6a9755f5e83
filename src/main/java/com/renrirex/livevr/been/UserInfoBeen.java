/*
 * Serializable holder for one account's profile, login token and linked third-party account
 * fields. Callers set the public String fields directly.
 */
package com.renrirex.livevr.been;

import java.io.Serializable;

/**
 * 文件描述：个人账户信息封装类
 */

public class UserInfoBeen implements Serializable {

    public String user_uuid;

    public String phoneNum;

    public String password;

    public String avatar;

    public String nickName;

    public String sex;

    public String birthday;

    public String constellation;

    public String region;

    public String qq;

    public String wechat;

    public String sina;

    public String token;

    /**
     * Renders all thirteen fields as name='value' pairs in declaration order. String concatenation
     * turns a null field into the text null, so this never throws on a partly filled object.
     */
    @Override
    public String toString() {
        return "UserInfoBeen{" +
                "user_uuid='" + user_uuid + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", password='" + password + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickName='" + nickName + '\'' +
                ", sex='" + sex + '\'' +
                ", birthday='" + birthday + '\'' +
                ", constellation='" + constellation + '\'' +
                ", region='" + region + '\'' +
                ", qq='" + qq + '\'' +
                ", wechat='" + wechat + '\'' +
                ", sina='" + sina + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
