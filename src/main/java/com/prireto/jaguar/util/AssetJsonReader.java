/*
 * Reads a JSON file from the app's assets and maps it onto a given class with Gson; loadAssetJson
 * does the reading and hands the joined text to parseJson.
 */
package com.prireto.jaguar.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public class AssetJsonReader {

    /**
     * Returns null when opening, reading or parsing throws; readLine drops line breaks, so the
     * lines are joined directly before parsing.
     */
    public static <T> T loadAssetJson(Context context, String assetFilePath, Class<T> tClass) {
        InputStream input = null;
        T asset = null;
        try {
            input = context.getAssets().open(assetFilePath);
            Writer writer = new StringWriter();
            BufferedReader br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            String jsonString = br.readLine();
            while (jsonString != null) {
                writer.write(jsonString);
                jsonString = br.readLine();
            }

            String jsonAsString = writer.toString();

            asset = parseJson(tClass, jsonAsString);
        } catch (Exception e) {
        } finally {
            try {
                // Closing runs on every path, and anything close throws is absorbed, so it never
                // replaces the returned value.
                input.close();
            } catch (Exception e) {
            }
        }
        return asset;
    }

    private static <T> T parseJson(Class<T> tClass, String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, tClass);
    }
}
