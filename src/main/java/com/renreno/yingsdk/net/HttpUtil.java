/*
 * Sends a form-encoded POST and returns the response body as text, blocking the calling thread for
 * the whole exchange, which is why its callers run on worker threads. Parameters are joined in the
 * map's iteration order.
 */
package com.renreno.yingsdk.net;

import com.renreno.yingsdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

    public static String TAG = "HttpUtil";

    /**
     * 表单方式（UTF-8）POST，返回响应内容。值为 null 的参数不发送。
     * 连接失败或服务器返回错误状态时抛出异常。
     */
    public static String postRequset(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are dropped together with their key: {"a":"x y","b":null} becomes
            // "a=x+y".
            if (entry.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append("&");
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // Encoded once so the same byte count can fix the content length.
        byte[] data = body.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Declares the exact body size up front so the connection streams instead of
            // buffering; the bytes written must match data.length.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            int code = conn.getResponseCode();
            LogUtil.d(TAG, "url=" + url + " responseCode=" + code);
            // For an error status of 400 or above, getInputStream throws, so the caller gets an
            // exception rather than the error body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            while ((len = in.read(b)) != -1) {
                buffer.write(b, 0, len);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            // Runs after success and after any exception, releasing the connection either way.
            conn.disconnect();
        }
    }
}
