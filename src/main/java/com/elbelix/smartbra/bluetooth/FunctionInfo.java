/*
 * Process-wide device feature flags kept as mutable statics; each is false until set and is shared
 * by every reader.
 */
package com.elbelix.smartbra.bluetooth;

/**
 * 设备支持的功能（FUNCTION_INFO 回复的各个位，见 Utils.setFunctionInfo）
 */
public class FunctionInfo {
    public static boolean MASSAGE;
    public static boolean WATER_CONTENT;
    public static boolean ELECTRICITY;
    public static boolean STEP_COUNTER;
    public static boolean MASSAGE_KEY;
    public static boolean HEART_RATE;
}
