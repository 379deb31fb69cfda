/*
 * Builds a JsonCustomization from a JSONObject by reflection: an object is created through its
 * no-argument constructor, and for each field it declares, the setter named set plus the
 * capitalized field name is called with the value under the JSON key of the same name. Nested JSON
 * objects recurse through populateObject, interface-typed fields get a list built by parseArray,
 * and parseArray applies the same per-field rules to each array element. fromJson is the entry
 * point and turns null input or any exception into a null result.
 */
package com.ralnevio.common.customization;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class JsonCustomizationParser {
    JsonCustomizationParser() {
    }

    /**
     * Upper-cases only the first character, so colorPrimary becomes ColorPrimary and the setter
     * looked up is setColorPrimary.
     */
    private static String capitalize(String str) {
        String substring = str.substring(1);
        return Character.toUpperCase(str.charAt(0)) + substring;
    }

    public static JsonCustomization fromJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        try {
            return (JsonCustomization) populateObject(jSONObject, JsonCustomization.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Object populateObject(JSONObject jSONObject, Class cls) throws IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException, JSONException {
        // Only fields declared directly on the class are visited, not inherited ones, and each
        // needs a setter taking exactly the field's type or getDeclaredMethod throws.
        Object newInstance = cls.newInstance();
        for (Field field : newInstance.getClass().getDeclaredFields()) {
            String name = field.getName();
            Field declaredField = newInstance.getClass().getDeclaredField(name);
            // An interface type is treated as a parameterized collection whose first type argument
            // gives the element class that parseArray instantiates.
            if (declaredField.getType().isInterface()) {
                newInstance.getClass().getDeclaredMethod("set" + capitalize(field.getName()), new Class[]{field.getType()}).invoke(newInstance, new Object[]{parseArray(jSONObject.optJSONArray(field.getName()), (Class) ((ParameterizedType) declaredField.getGenericType()).getActualTypeArguments()[0])});
            } else if (jSONObject.optString(field.getName()).length() > 0) {
                Method declaredMethod = newInstance.getClass().getDeclaredMethod("set" + capitalize(field.getName()), new Class[]{field.getType()});
                if (jSONObject.optJSONObject(field.getName()) == null) {
                    // Only a boxed Double parameter takes this path; getDouble turns a JSON
                    // integer such as 3 into 3.0, which invoke would not accept as an Integer.
                    if (declaredMethod.getParameterTypes()[0] == Double.class) {
                        declaredMethod.invoke(newInstance, new Object[]{Double.valueOf(jSONObject.getDouble(field.getName()))});
                    } else {
                        // The raw value must already match the setter's parameter type, otherwise
                        // invoke throws IllegalArgumentException and fromJson returns null.
                        declaredMethod.invoke(newInstance, new Object[]{jSONObject.opt(field.getName())});
                    }
                } else {
                    declaredMethod.invoke(newInstance, new Object[]{populateObject(jSONObject.optJSONObject(field.getName()), field.getType())});
                }
            }
        }
        return newInstance;
    }

    private static Object parseArray(JSONArray jSONArray, Class cls) throws IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException, JSONException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            // Every element must be a JSON object, or getJSONObject throws JSONException.
            JSONObject jSONObject = jSONArray.getJSONObject(i);
            Object newInstance = cls.newInstance();
            for (Field field : newInstance.getClass().getDeclaredFields()) {
                if (field.getType().isInterface()) {
                    newInstance.getClass().getDeclaredMethod("set" + capitalize(field.getName()), new Class[]{field.getType()}).invoke(newInstance, new Object[]{parseArray(jSONObject.optJSONArray(field.getName()), (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0])});
                } else if (jSONObject.optString(field.getName()).length() > 0) {
                    Method declaredMethod = newInstance.getClass().getDeclaredMethod("set" + capitalize(field.getName()), new Class[]{field.getType()});
                    if (jSONObject.optJSONObject(field.getName()) == null) {
                        // As in populateObject, Double setters receive the value through getDouble.
                        if (declaredMethod.getParameterTypes()[0] == Double.class) {
                            declaredMethod.invoke(newInstance, new Object[]{Double.valueOf(jSONObject.getDouble(field.getName()))});
                        } else {
                            declaredMethod.invoke(newInstance, new Object[]{jSONObject.opt(field.getName())});
                        }
                    } else {
                        declaredMethod.invoke(newInstance, new Object[]{populateObject(jSONObject.getJSONObject(field.getName()), field.getType())});
                    }
                }
            }
            arrayList.add(newInstance);
        }
        return arrayList;
    }
}
