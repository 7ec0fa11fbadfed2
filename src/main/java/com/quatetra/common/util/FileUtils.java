package com.quatetra.common.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * 读取Assets中的文本文件并返回内容字符串
     * @param context 上下文
     * @param fileName 文件名称
     * @return 文件中的内容字符串
     * @throws IOException 文件读取失败会抛出异常
     */
    public static String readAssetAsString(Context context, String fileName) throws IOException {
        InputStream inputStream = context.getAssets().open(fileName);
        // Closing the scanner closes the asset stream, on the exception path too.
        try (Scanner scanner = new Scanner(inputStream, "UTF-8")) {
            // \\A matches only at the start of input, so next() returns the whole stream as one
            // token. An empty file throws NoSuchElementException instead of returning an empty string.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * 读取Assets中的JSON格式配置文件并返回JSONObject对象
     * @param context 上下文
     * @param fileName 文件名称
     * @return 文件中的JSONObject对象
     * @throws IOException 文件读取失败会抛出异常
     */
    public static JSONObject readAssetAsJson(Context context, String fileName) throws IOException, JSONException {
        return new JSONObject(readAssetAsString(context, fileName));
    }

    /**
     * 读取Assets中的Properties格式配置文件并返回Properties对象
     * @param context 上下文
     * @param fileName 文件名称
     * @return 文件中的Properties对象
     * @throws IOException 文件读取失败会抛出异常
     */
    public static Properties readAssetAsProperties(Context context, String fileName) throws IOException {
        String result = readAssetAsString(context, fileName);
        Properties properties = new Properties();
        // Loading from a Reader keeps the UTF-8 text decoded above; load(InputStream) would read
        // the bytes as ISO-8859-1.
        properties.load(new StringReader(result));
        return properties;
    }
}
