/*
 * Wraps HttpURLConnection for three kinds of request: a text GET, a text POST of a parameter
 * string, and a binary POST whose reply is URL-decoded. The text helpers return whatever body they
 * read, joined without line breaks, or an empty string when nothing was read. sendPost returns
 * null on any non-200 status, missing body or error. Every failure is logged instead of thrown.
 */
package cn.galrovex.basic.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class HttpUtil {

    public static String httpGet(String urlName) {

        LogAgent.info("httpGet url", urlName);

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        try {

            URL url = new URL(urlName);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Encoding", "identity");   //防止网络GZIP
            connection.addRequestProperty("Connection", "keep-alive");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.connect();

            // getInputStream throws for 4xx and 5xx replies, so an error status ends in the catch
            // and the method returns what was read so far, usually an empty string.
            br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine = null;
            while ((inputLine = br.readLine()) != null) {
                // readLine strips line endings, so a body "a\nb" is returned as "ab".
                sb.append(inputLine);
            }

            LogAgent.info("httpGet rec", sb.toString());

        } catch (Exception e) {
            LogAgent.error("httpGet err", e.getMessage());
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    LogAgent.error("httpGet err", e.getMessage());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Writes params exactly as given, with no Content-Type header, so the caller must format and
     * encode them.
     */
    public static String httpPost(String urlName, String params) {

        LogAgent.info("httpPost url", urlName);

        StringBuilder sb = new StringBuilder();

        PrintWriter out = null;
        BufferedReader in = null;

        try {
            URL url = new URL(urlName);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // 设置通用的请求属性
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "identity");   //防止网络GZIP
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);

            // 发送POST请求必须设置如下两行
            connection.setDoOutput(true);
            connection.setDoInput(true);

            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(connection.getOutputStream());
            // 发送请求参数
            out.print(params);
            // flush输出流的缓冲
            out.flush();

            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }

            LogAgent.info("httpPost rec", sb.toString());

        } catch (Exception e) {
            LogAgent.error("httpPost err", e.getMessage());
        } finally{
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                LogAgent.error(ex.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * Discards the body, so callers get null even on success.
     */
    public static String sendPost(String urlStr, byte[] thePostBytes) {
        return sendPost(urlStr, thePostBytes, false);
    }

    /**
     * A null byte array throws when its length is read; the exception is caught and the method
     * returns null.
     */
    public static String sendPost(String urlStr, byte[] thePostBytes, boolean needResp) {

        HttpURLConnection connection = null;
        OutputStream output = null;
        InputStream input = null;
        String result = null;

        LogAgent.info("httpPost url", urlStr);

        try {
            URL url = new URL(urlStr);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // The 3 s connect and read timeouts are shorter than the 5 s and 10 s of the text
            // helpers, and they bound how long sendAndResponse can block.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Fixed-length streaming sends a Content-Length header and requires exactly
            // thePostBytes.length bytes to be written, which the single write below does.
            connection.setFixedLengthStreamingMode(thePostBytes.length);

            output = connection.getOutputStream();
            output.write(thePostBytes);
            output.flush();

            int respCode = connection.getResponseCode();
            // Only 200 counts as success; any other code, including 201 or 204, is logged and
            // gives null.
            if (200 == respCode) { //连接成功
                if (needResp) {

                    //获取输入流
                    input = connection.getInputStream();

                    int contentLength =  connection.getContentLength();

                    // A declared length of 0 returns null, while -1 (length unknown, as with
                    // chunked replies) still reads the stream to its end.
                    if (contentLength == 0) return null;

                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];

                    //读取响应体
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        body.write(buffer, 0, read);
                    }
                    String response = new String(body.toByteArray(), "utf-8");
                    // The UTF-8 text is then URL-decoded, mirroring the encoding EventService
                    // applies to request bodies; a literal '+' in the reply becomes a space.
                    response = URLDecoder.decode(response, "utf-8");
                    LogAgent.info("httpPost rec", response);
                    result = response;
                }

                return result;
            } else {
                LogAgent.info("httpPost rec code", String.valueOf(respCode));
                return null;
            }

        } catch (Exception exception) {
            LogAgent.error(exception.getMessage());
        } finally {
            // Runs on every return path, including the early returns above, so the streams are
            // closed and the connection released each time.
            if (output != null) {
                try {
                    output.close();
                } catch (Exception exception) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception exception) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }


}
