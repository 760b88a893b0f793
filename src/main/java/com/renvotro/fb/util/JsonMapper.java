/*
 * Converts between JSON strings and objects with a new Gson for each call. Callers pass a Type
 * built with TypeToken so that generic targets deserialize correctly, and they cast the result.
 */
package com.renvotro.fb.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonMapper {

	public static final String TAG = JsonMapper.class.getName();

	public static String convertInJson(Object object) {
		Gson gson = new Gson();
		return gson.toJson(object);
	}

	public static Object mapJsonToModel(Type type, String jsonData) {
		Gson gson = new Gson();
		return gson.fromJson(jsonData, type);
	}

	public static ArrayList mapJsonToArraylist(Type listType, String jsonData) {
		Gson gson = new Gson();
		return gson.fromJson(jsonData, listType);
	}

}
