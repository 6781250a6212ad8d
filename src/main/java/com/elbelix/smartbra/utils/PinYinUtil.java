/*
 * Returns an uppercase first letter for a string, taken from the pinyin of its first character, or
 * "#" when the string is null or empty.
 */
package com.elbelix.smartbra.utils;

import android.text.TextUtils;

import com.elbelix.smartbra.pinyinhelper.Pinyin;

import java.util.Locale;

public class PinYinUtil {

    public static String getPinYinHeadChar(String str) {
        if(TextUtils.isEmpty(str)){
            return "#";
        }
        // 获取第一个字符并转成汉字拼音
        String pinyin = Pinyin.toPinyin(str.charAt(0));
        return pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
    }
}
