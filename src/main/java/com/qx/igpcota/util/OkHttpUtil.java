/*
 * Sends firmware lookups and file downloads and reports each outcome to the caller's Handler as a
 * Message, whose what is the success or failure code the caller supplied. Network work runs off
 * the calling thread, so results arrive only through the Handler. requestFirmware builds form
 * fields from an OtaDevice, and postRequest wraps them in a JSON envelope with app version info.
 */
package com.qx.igpcota.util;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.qx.igpcota.BuildConfig;
import com.qx.igpcota.entitys.AppInfo;
import com.qx.igpcota.entitys.OtaDevice;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil {
    public static final String TAG = "OkHttpUtil";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static String serverIp1 = "https://server1.example/";
    public static String serverIp2 = "https://203.0.113.10/";
    public static String POST_GET_FW_INFO = "shootingplus/open/games/post/getFirmware";
    public static String POST_GET_TEST_FW_INFO = "shootingplus/open/games/post/getTestFirmware";

    /**
     * 101 maps to serverIp1 and 102 to serverIp2; any other value also falls back to serverIp1.
     */
    private static String getUrl(int source, String suffix) {
        if (source == MyConfig.server_Ip_1)
            return serverIp1 + suffix;
        else if (source == MyConfig.server_Ip_2)
            return serverIp2 + suffix;
        return serverIp1 + suffix;
    }

    //向服务器请求固件版本信息
    public static void requestFirmware(Handler handler, int msgSuccess, int failError, int source, boolean isRequestTest, OtaDevice device) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("blename", device.getBluetoothName());
        paramsMap.put("model", device.getProjectName());
        paramsMap.put("pid", device.getDevicePid());
        paramsMap.put("vid", device.getDeviceVid());
        // type and rows are set in opposite ways from the mode: mode 0 sends type "0" with rows
        // "1", and any other mode sends type "1" with rows "0".
        paramsMap.put("type", device.getDeviceMode() == 0 ? "0" : "1");
        paramsMap.put("rows", device.getDeviceMode() == 0 ? "1" : "0");
        paramsMap.put("icname", device.getDeviceParam());
        // isRequestTest selects the test firmware path instead of the regular one.
        postRequest(handler,
                msgSuccess,
                failError,
                getUrl(source, isRequestTest ? POST_GET_TEST_FW_INFO : POST_GET_FW_INFO),
                paramsMap);
    }

    public static void postRequest(Handler handler, int msgSuccess, int failError, String postUrl, HashMap<String, String> paramsMap) {
        LogUtils.i("my_tag", "post url = " + postUrl);
        // A new thread is needed because execute() blocks, and Android does not allow network
        // calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // The JSON body has three members: appInfo (version code, version name and the
                    // URL), params (the caller's map) and type 0.
                    HashMap<String, Object> params = new HashMap<>();
                    AppInfo appInfo = new AppInfo(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, postUrl);
                    params.put("appInfo", appInfo);
                    params.put("params", paramsMap);
                    params.put("type", 0);
                    Gson gson = new Gson();
                    String postJson = gson.toJson(params);
                    LogUtils.i("my_tag", "postJson = " + postJson);
                    RequestBody body = RequestBody.create(JSON, postJson);
                    Request request = new Request.Builder()
                            .url(postUrl)
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();
                    // On a non-2xx status the Response itself becomes message.obj, and it is
                    // closed right after sending, so the Handler should read only its status and
                    // headers, not its body.
                    if (!response.isSuccessful()) {
                        Message message = new Message();
                        message.what = failError;
                        message.obj = response;
                        handler.sendMessage(message);
                        response.close();
                    } else {
                        Message message = new Message();
                        message.what = msgSuccess;
                        // string() reads the whole body and closes it, so the Handler receives the
                        // raw response text.
                        message.obj = response.body().string();
                        handler.sendMessage(message);
                    }
                } catch (IOException e) {
                    Message message = new Message();
                    message.what = failError;
                    message.obj = e;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Saves the resource at path to newPath and sends an empty success or failure message. The
     * wrapper thread only enqueues the call, and OkHttp runs the callback on its own dispatcher
     * thread.
     */
    public static void downLoadFile(Handler handler, int msgSuccess, int failError, String path, String newPath) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(path).build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;

                        LogUtils.i(TAG, "存储下载目录：" + newPath);

                        try {
                            is = response.body().byteStream();
                            // The stream is opened before the status check, so the finally block
                            // still closes it when a non-2xx status becomes a failure.
                            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                            // FileOutputStream truncates any existing file at newPath before
                            // writing.
                            fos = new FileOutputStream(newPath);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            handler.sendEmptyMessage(msgSuccess);
                        } catch (Exception e) {
                            // Any exception, including the non-2xx IOException and file errors,
                            // sends only the failure code with no detail attached.
                            handler.sendEmptyMessage(failError);
                        } finally {
                            try {
                                if (fos != null)
                                    fos.close();

                                if (is != null)
                                    is.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Called when the request cannot complete, for example on a connection
                        // error; it sends the same failure code as a bad response.
                        handler.sendEmptyMessage(failError);
                    }

                });

            }
        }).start();
    }

}
