/*
 * Serializable advertisement record holding a link, an image address and a company id; toString
 * quotes both strings and prints cmpId bare.
 */
package com.elbelix.smartbra.vo.bean;

import java.io.Serializable;

/**
 * 广告页
 */
public class AdvInfo implements Serializable {


    public String link;//链接地址
    public String advImg;//广告地址
    public int cmpId;//公司id

    @Override
    public String toString() {
        return "AdvInfo{" +
                "link='" + link + '\'' +
                ", advImg='" + advImg + '\'' +
                ", cmpId=" + cmpId +
                '}';
    }
}
