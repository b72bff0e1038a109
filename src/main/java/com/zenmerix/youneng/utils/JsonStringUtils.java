package com.zenmerix.youneng.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonStringUtils {

    /**
     * Json HashMap的解析
     *
     * @param jsonString
     * @return
     */
    public static HashMap<String, String> jsonToHmParser(String jsonString) {

        HashMap<String, String> resultHm = new HashMap<String, String>();

        // 根据传入的Json字符串创建JsonObject对象
        JSONObject jsonObject = null;
        try {
            // A non-object top-level value (an array, say) fails the cast and, like a JSONException,
            // leads to the empty map.
            jsonObject = (JSONObject) new JSONTokener(jsonString).nextValue();
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
        // 解析失败时返回空结果
        if (jsonObject == null) {
            // Null or unparseable input yields an empty map, never null.
            return resultHm;
        }
        // 获取所有Key值  
        Iterator iterator = jsonObject.keys();

        // 定义所有Key值  
        String keyStr = null;
        String valueStr = null;

        // 遍历JsonObject对象
        while (iterator.hasNext()) {
            // 某个key值
            keyStr = iterator.next().toString();
            // 某个value值
            valueStr = null;
            try {
                // getString converts non-string values to their text form, so nested objects and
                // numbers come back as JSON text or digits.
                valueStr = jsonObject.getString(keyStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The key is stored even when reading the value failed, in which case it maps to null.
            resultHm.put(keyStr, valueStr);
        }
        return resultHm;
    }

    /**
     * Json ArrayList的解析
     *
     * @param jsonString
     * @return
     */
    public static List<HashMap<String, String>> jsonArrayToListHmParser(String jsonString) {
        List<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
        // Blank input and the literal text "null" both give an empty list rather than a parse
        // attempt.
        if (StringUtils.isBlank(jsonString) || jsonString.equals("null")) {
            return resultList;
        }

        JSONArray jsonArray;
        try {
            jsonArray = (JSONArray) new JSONTokener(jsonString).nextValue();
            int len = jsonArray.length();
            HashMap<String, String> tempHm;
            for (int i = 0; i < len; i++) {
                // Each element is re-serialized and parsed again as an object; an element that is
                // not an object gives an empty map.
                tempHm = jsonToHmParser(jsonArray.get(i).toString());
                resultList.add(tempHm);
            }
        } catch (JSONException | ClassCastException e) {
            // A parse failure part way through, or a top-level value that is not an array, keeps
            // the maps already added, so the result may be a partial or empty list.
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * HashMap数据源转换成JsonObject解析器解析Json数据
     *
     * @param hm
     * @return
     */
    public static JSONObject hmToJsonObjectParser(HashMap<String, String> hm) {

        JSONObject jsonObject = new JSONObject();

        // Order in the resulting object follows the map's iteration order, which HashMap does not
        // fix.
        Set<String> set = hm.keySet();
        Iterator<String> iterator = set.iterator();
        String keyStr;
        while (iterator.hasNext()) {
            keyStr = iterator.next().toString();
            try {
                jsonObject.put(keyStr, hm.get(keyStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return jsonObject;
    }

    /**
     * ArrayList List<HashMap<String, String>>数据源转换成JsonArray解析器解析Json数据
     *
     * @param list
     * @return
     */
    public static JSONArray listToJsonArrayParser(List<HashMap<String, String>> list) {
        JSONArray jsonArray = new JSONArray();

        // A null list throws here; an empty list gives an empty array.
        int size = list.size();

        HashMap<String, String> tempHm;
        JSONObject jsonObject;
        for (int i = 0; i < size; i++) {
            tempHm = list.get(i);
            // 将Hashmap转换成jsonObject
            jsonObject = hmToJsonObjectParser(tempHm);
            // 将jsonObject加入到jsonArray
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

}
