package com.elbelix.smartbra.vo.bean;

/**
 * 关于info
 */
public class AboutInfo {

    public String operating;//运营商
    /**
     * Both timestamps here are long, unlike the String createTime in other beans.
     */
    public long updateTime;//更新时间
    public String telephone;//咨询电话
    public String web;//网站
    public String contents;//官网
    public String mail;//邮箱
    public String userAgreement;//用户协议
    public String address;//公司地址
    public String logo;//logo地址
    public int id;
    public String company;//公司名称
    public long createTime;//创建时间
    public int cmpId;//公司id

}
