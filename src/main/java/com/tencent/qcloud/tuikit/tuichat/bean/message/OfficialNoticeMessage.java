/*
 * Serializable payload of an official notice, filled by Gson, with empty text and zero image size
 * by default.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import java.io.Serializable;

public class OfficialNoticeMessage implements Serializable {

    public static String businessID = "official_notice";

    public String text = "";
    public String imageUrl = "";
    public double imageWidth = 0.0;
    public double imageHeight = 0.0;
}
