/*
 * Base response object whose status, errorCode and errorMsg are shared by subclasses, each of
 * which adds its own bodys payload; toString prints only these three base fields.
 */
package com.elbelix.smartbra.vo;

/**
 * 请求回调对象
 */
public class Callback {
    /**
     * Compare status against SUCCESS and FAILED; an int left unset defaults to 0, which reads as
     * FAILED.
     */
    public static int SUCCESS = 1;// success
    public static int FAILED = 0;// failed


    public int status;// 1成功，0失败
    public int errorCode;// 错误码
    public String errorMsg;// 错误提示


    @Override
    public String toString() {
        return "Callback{" +
                "status=" + status +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
