/*
 * Turns a raw resource, an asset or an HTTP response body into one string. The two resource
 * readers open a stream and hand it to read, which drains it through a 4 KB buffer, decodes the
 * bytes as UTF-8 and closes the stream even when reading fails. An IOException there comes back as
 * an IllegalStateException naming the resource id or file name.
 */
package com.prireto.jaguar.util;

import android.content.Context;

import com.squareup.okhttp.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text from raw resources, assets and response bodies.
 */
public final class ResourceLoader {

    private ResourceLoader() {
    }

    public static String readBody(ResponseBody body) throws IOException {
        return body.string();
    }

    public static String readRawResource(Context context, int resId) {
        try {
            return read(context.getResources().openRawResource(resId));
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read raw resource " + resId, e);
        }
    }

    public static String loadAsset(Context context, String fileName) {
        try {
            return read(context.getAssets().open(fileName));
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read asset " + fileName, e);
        }
    }

    private static String read(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decodes only once all bytes are in, so a character whose bytes are split across two
            // buffer reads still comes out whole.
            return out.toString("UTF-8");
        } finally {
            input.close();
        }
    }
}
