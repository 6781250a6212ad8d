package com.elbelix.smartbra.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class GsonUtil {


    /**
     * Convert an single obj to json string.
     * @param obj
     * @return json string
     */
    public static String obj2JsonStr(Object obj){
        // A new Gson is built per call, so no configuration is shared between calls.
        return new Gson().toJson(obj);
    }


    /**
     * Convert json string to an single obj.
     * @param str
     * @param clazz
     * @return
     */
    public static Object jsonStr2Obj(String str, Class<?> clazz){
        // Null or empty input yields null, and malformed JSON throws JsonSyntaxException. The
        // caller must cast the result to clazz.
        return new Gson().fromJson(str, clazz);
    }

    /**
     * Convert json string to List
     * @param str
     * @return
     */
    public static List<Object> jsonStr2ObjList(String str){
        // TypeToken keeps the generic type past erasure. With Object elements, Gson yields numbers
        // as Double and objects as maps.
        return new Gson().fromJson(str, new TypeToken<List<Object>>(){}.getType());
    }

    public static List<String> jsonStr2StrList(String str){
        return new Gson().fromJson(str, new TypeToken<List<String>>(){}.getType());
    }

    public static List<Map<String, Object>> jsonStr2ListMaps(String str){
        return new Gson().fromJson(str, new TypeToken<List<Map<String, Object>>>(){}.getType());
    }
}
