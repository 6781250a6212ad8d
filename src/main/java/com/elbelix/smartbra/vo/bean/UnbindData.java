package com.elbelix.smartbra.vo.bean;

/**
 * 解绑推送数据: the device unbound elsewhere, mac without colons.
 */
public class UnbindData {

    private String mac;

    public String getMac() {
        return mac;
    }
}
