/*
 * Uploads a local image file as a multipart form with fields "image" and "type" to the server's
 * image/upload.json endpoint. The JSON reply is parsed twice: first as a ResultData envelope, then
 * its data string as an ImagePath. Two entry points use AsyncHttpClient. One reports progress and
 * the bare path through ImageProgressCallback; the other reports the ImagePath and numeric codes
 * through ApiCallback. A third sends the same form through OkHttp. Empty arguments and missing
 * files fail at once without a request, while transport and parse failures use code -99999 in the
 * ApiCallback variants. Each call creates its own client and keeps no shared state.
 */
package com.torsarel.android.ecar.engine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torsarel.android.ecar.bean.ImagePath;
import com.torsarel.android.ecar.engine.base.ApiCallback;
import com.torsarel.android.ecar.engine.callback.ImageProgressCallback;
import com.torsarel.android.ecar.engine.vo.ResultData;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 
 * @ClassName: ImageEngine
 * @Description: 图片接口
 */
public class ImageEngine {

    /**
     * Progress-reporting variant: besides empty arguments, it rejects a file that is missing or
     * zero bytes long, and reports failures as plain messages without codes.
     */
    public static void uploadImage(String type, String imagePath, final ImageProgressCallback callback) {
        if (StringUtils.isNullOrEmpty(type) || StringUtils.isNullOrEmpty(imagePath)) {
            callback.onFail("请求参数不正确");
        } else {
            File file = new File(imagePath);
            if (!file.exists() || file.length() <= 0) {
                Logger.d("上传图片不存在:" + imagePath);
                callback.onFail("上传图片不存在");
            } else {
                try {
                    // A fresh client per call means no connection settings or cookies are shared
                    // between uploads.
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("image", file);
                    params.put("type", type);
                    // The URL is SERVER_URL + "image" + File.separator + "upload.json"; on Android
                    // the separator is "/", so SERVER_URL is expected to end with a slash.
                    String url = ServerConfig.SERVER_URL + "image" + File.separator + "upload.json";
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Logger.d("图片上传成功:" + new String(responseBody));
                            try {
                                String content = new String(responseBody, "utf-8");

                                // Two-level parse: the envelope's data field holds JSON text that
                                // is parsed again as ImagePath. An envelope or path that is null
                                // or empty fails with the same "empty data" message.
                                ResultData result = JSON.parseObject(content, ResultData.class);
                                if (result == null || StringUtils.isNullOrEmpty(result.getData())) {
                                    callback.onFail("返回数据为空");
                                } else {
                                    ImagePath imagePath = JSON.parseObject(result.getData(), ImagePath.class);
                                    if (imagePath == null || StringUtils.isNullOrEmpty(imagePath.getImagePath())) {
                                        callback.onFail("返回数据为空");
                                    } else {
                                        callback.onSuccess(imagePath.getImagePath());
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                // If UTF-8 decoding is rejected, the raw body, decoded with the
                                // platform default charset, goes to onSuccess in place of a parsed
                                // path.
                                callback.onSuccess(new String(responseBody));
                            } catch (JSONException e) {
                                // Malformed JSON at either level is reported with the parser's
                                // message.
                                callback.onFail(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Logger.d("上传失败");
                            callback.onFail(error.getMessage());
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            // Multiplying by 1.0 makes the division floating point; for example,
                            // 512 of 2048 bytes gives 0.25 * 100 = 25. With integer division the
                            // value would stay 0 until the upload finished.
                            int progress = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                            callback.progress(progress);
                        }

                        @Override
                        public void onRetry(int retryNo) {
                            super.onRetry(retryNo);
                        }
                    });
                } catch (FileNotFoundException e) {
                    // RequestParams.put(String, File) declares this exception; it is only logged
                    // here, and the callback receives no call in that case.
                    Logger.d("文件找不到,never happen");
                }
            }
        }
    }

    /**
     * 上传图片
     * 
     * @param type
     * @param imagePath
     * @param callback
     */
    public static void uploadImage(String type, String imagePath, final ApiCallback callback) {
        // Code-reporting variant: it checks only that the file exists, so a zero-length file is
        // still uploaded, and it reports no progress.
        if (StringUtils.isNullOrEmpty(type) || StringUtils.isNullOrEmpty(imagePath)) {
            callback.onFailed(-1, "请求参数不正确");
        } else {
            File file = new File(imagePath);
            if (!file.exists()) {
                Logger.d("上传图片不存在:" + imagePath);
                callback.onFailed(-1, "上传图片不存在");
            } else {
                try {
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("image", file);
                    params.put("type", type);
                    String url = ServerConfig.SERVER_URL + "image" + File.separator + "upload.json";
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Logger.d("图片上传成功:" + new String(responseBody));
                            try {
                                String content = new String(responseBody, "utf-8");

                                ResultData result = JSON.parseObject(content, ResultData.class);
                                if (result == null || StringUtils.isNullOrEmpty(result.getData())) {
                                    // The server's own code is passed on when the envelope parsed;
                                    // -99999 marks a reply that could not be parsed into an
                                    // envelope at all.
                                    callback.onFailed(result != null ? result.getCode() : -99999, "返回数据为空");
                                } else {
                                    ImagePath imagePath = JSON.parseObject(result.getData(), ImagePath.class);
                                    if (imagePath == null || StringUtils.isNullOrEmpty(imagePath.getImagePath())) {
                                        callback.onFailed(result.getCode(), "返回数据为空");
                                    } else {
                                        // The whole ImagePath object is delivered; the message
                                        // argument is null here, unlike the OkHttp variant, which
                                        // forwards the server's message.
                                        callback.onSucceed(imagePath, null);
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                // Unlike the progress variant, a decoding problem counts as a
                                // failure, with the raw body as its message.
                                callback.onFailed(-99999, new String(responseBody));
                            } catch (JSONException e) {
                                callback.onFailed(-99999, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Logger.d("上传失败");
                            callback.onFailed(-99999, error.getMessage());
                        }

                        @Override
                        public void onRetry(int retryNo) {
                            super.onRetry(retryNo);
                        }
                    });
                } catch (FileNotFoundException e) {
                    Logger.d("文件找不到,never happen");
                }
            }
        }
    }

    /**
     * 
     * @Title: uploadImageByOKHttp
     * @Description: 上传图片:使用OKHttp请求
     * @param type
     * @param imagePath
     */
    public static void uploadImageByOKHttp(String type, String imagePath, final ApiCallback callback) {
        if (StringUtils.isNullOrEmpty(type) || StringUtils.isNullOrEmpty(imagePath)) {
            callback.onFailed(-1, "请求参数不正确");
        } else {
            File file = new File(imagePath);
            if (!file.exists()) {
                Logger.d("上传图片不存在:" + imagePath);
                callback.onFailed(-1, "上传图片不存在");
            } else {
                // The length and existence are logged just before the request is built, to help
                // trace uploads the server rejects.
                Logger.d("上传图片的长度：" + file.length() + ",文件是否存在："
                        + file.exists() + ",图片路径：" + file.getAbsolutePath());
                OkHttpClient client = new OkHttpClient();
                MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
                // The file part always declares image/jpeg whatever the file's real format, and it
                // uses the file's own name as the part filename.
                builder.addFormDataPart("image", file.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), file));
                builder.addFormDataPart("type", type);

                String url = ServerConfig.SERVER_URL + "image" + File.separator + "upload.json";
                Request request = new Request.Builder().url(url).post(builder.build()).build();
                // enqueue runs the call asynchronously, and OkHttp invokes these callback methods
                // on its own worker thread rather than the main thread, so callers touching UI
                // must switch threads themselves.
                client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        // OkHttp calls onResponse for any HTTP status, so an error status reaches
                        // this parse too. string() reads the whole body into memory.
                        String result = response.body().string();
                        Logger.d("上传图片结果:" + result);
                        try {
                            ResultData data = JSON.parseObject(result, ResultData.class);
                            if (data == null || StringUtils.isNullOrEmpty(data.getData())) {
                                callback.onFailed(data != null ? data.getCode() : -99999, "返回数据为空");
                            } else {
                                ImagePath imagePath = JSON.parseObject(data.getData(), ImagePath.class);
                                if (imagePath == null || StringUtils.isNullOrEmpty(imagePath.getImagePath())) {
                                    callback.onFailed(data.getCode(), "返回数据为空");
                                } else {
                                    // The server's message is forwarded alongside the ImagePath,
                                    // which the AsyncHttpClient variant does not do.
                                    callback.onSucceed(imagePath, data.getMessage());
                                }
                            }
                        } catch (JSONException e) {
                            Logger.d("解析图片上传结果错误：" + e.getMessage());
                            callback.onFailed(-99999, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Covers connection and I/O failures before a response arrives; they use
                        // the same -99999 code as parse errors.
                        Logger.d("上传图片失败：" + e.getMessage() + ",request:" + request.toString());
                        callback.onFailed(-99999, e.getMessage());
                    }
                });

            }
        }
    }

}
