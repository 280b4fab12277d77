/*
 * Maps JSON objects onto model classes and back by reflection. Each non-static, non-synthetic
 * field declared by the class itself is matched to the JSON key of the same name; inherited fields
 * are ignored. to and toList wrap a model callback as a CallBack<JSONObject> for HttpUtils.post,
 * so replies arrive already converted and a failed request still arrives as null.
 */
package com.norrenor.m.utils;

import com.norrenor.m.protocol.CallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：服务器返回的 JSON 与数据模型之间的转换。模型的字段与 JSON 的键同名。
 */
public class JsonUtils {
    public static <T> T fromJson(JSONObject json, Class<T> type) {
        try {
            // Needs an accessible no-argument constructor; any reflection failure turns the whole
            // result into null.
            T object = type.newInstance();
            for (Field field : fields(type)) {
                // A missing key or a JSON null leaves the field at its constructor default.
                if (json.has(field.getName()) && !json.isNull(field.getName())) {
                    Object value = json.get(field.getName());
                    // int fields go through optInt, which gives 0 for non-numeric text; every
                    // other field receives String.valueOf, so {"id":7} sets a String id to "7". A
                    // field that cannot hold a String, such as long or boolean, makes set throw
                    // and fromJson return null.
                    field.set(object, field.getType() == int.class ? json.optInt(field.getName()) : String.valueOf(value));
                }
            }
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject toJson(Object object) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : fields(object.getClass())) {
                // org.json's put with a null value removes the key, so null fields are left out of
                // the output.
                json.put(field.getName(), field.get(object));
            }
        } catch (Exception e) {
            // Unlike fromJson, a reflection failure here throws instead of returning null.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** 把 JSON 回调转成模型回调；String 类型取 status。失败仍为 null。 */
    public static <T> CallBack<JSONObject> to(final Class<T> type, final CallBack<T> callBack) {
        return new CallBack<JSONObject>() {
            @Override
            public void callBack(JSONObject json) {
                if (json == null) {
                    callBack.callBack(null);
                } else {
                    // For String the result is the reply's status field, not a parsed model; for
                    // other types fromJson may still give null when the model cannot be built.
                    callBack.callBack(type == String.class ? type.cast(json.optString("status")) : fromJson(json, type));
                }
            }
        };
    }

    /** 把 JSON 回调中的 list 数组转成模型列表 */
    public static <T> CallBack<JSONObject> toList(final Class<T> type, final CallBack<List<T>> callBack) {
        return new CallBack<JSONObject>() {
            @Override
            public void callBack(JSONObject json) {
                // A null reply or a missing list array gives a null list, which callers can tell
                // apart from an empty array, which gives an empty list.
                JSONArray array = json == null ? null : json.optJSONArray("list");
                List<T> list = null;
                if (array != null) {
                    list = new ArrayList<T>();
                    for (int i = 0; i < array.length(); i++) {
                        // An entry that is not an object comes back from optJSONObject as null;
                        // for a type with any fields fromJson then fails and adds a null element
                        // at that position.
                        list.add(fromJson(array.optJSONObject(i), type));
                    }
                }
                callBack.callBack(list);
            }
        };
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                // Lets private model fields be read and written; this is repeated on every call
                // because the list is rebuilt each time.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
