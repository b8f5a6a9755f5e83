/*
 * Serializable holder for a launch advertisement: its id, its name and two URLs.
 */
package com.renrirex.livevr.been;

import java.io.Serializable;

/**
 * 文件描述：启动广告封装类
 */

public class AdBeen implements Serializable {

    public String uuid;

    public String name;

    public String adUrl;

    public String videoUrl;
}
