/*
 * Runs a blocking HTTP POST on the calling thread and turns every outcome into either a parsed
 * object or a SignetException. post builds the URL, writes the JSON body, checks the status, reads
 * the whole reply and parses it with JsonUtil. postObject only serialises the request first.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;

import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.exception.SignetException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 访问签名服务：把请求以 JSON POST 到配置 SERV_URL + path（未配置时用 ServiceConfig.domain），应答按 JSON 转为对象。
 * 失败一律抛 SignetException，连不上服务时信息为 networkUnavailableMessage。
 */
public final class ServerApi implements SignetConstants {

    /**
     * Applies both to connecting and to each wait for response data.
     */
    private static final int timeout = 30000;

    private ServerApi() {
    }

    public static <T> T postObject(Context context, String path, Object request, Class<T> clazz) throws SignetException {
        return post(context, path, JsonUtil.toJson(request), clazz);
    }

    public static <T> T post(Context context, String path, String json, Class<T> clazz) throws SignetException {
        String base = SignetPrefs.getConfig(context, "SERV_URL");
        if (StringUtil.isNullOrEmpty(base)) {
            base = "https://" + domain + "/";
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + path).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // A null json sends an empty body.
            out.write((json == null ? "" : json).getBytes("utf-8"));
            out.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Any status other than 200, including other 2xx codes, fails with the status in
                // the message.
                throw new SignetException(exceptionPrefix + "HTTP " + status);
            }
            String body = read(conn.getInputStream());
            T result = JsonUtil.fromJson(body, clazz);
            // An empty or unparseable body makes fromJson return null, which is reported with the
            // raw body text.
            if (result == null) {
                throw new SignetException(exceptionPrefix + body);
            }
            return result;
        } catch (IOException e) {
            // Only IOException maps to the network message; the SignetExceptions thrown above are
            // not IOExceptions and pass through unchanged.
            throw new SignetException(networkUnavailableMessage);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while ((count = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        in.close();
        return buffer.toString("utf-8");
    }
}
