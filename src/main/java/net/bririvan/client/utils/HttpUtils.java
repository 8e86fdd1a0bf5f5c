/*
 * Builds xUtils request parameters and starts asynchronous GET or POST requests, passing each
 * library callback on to a RequestCallBack. newParams sets UTF-8, fast cancellation and a connect
 * timeout, and swaps a fixed server prefix in the URL when the bririvan.server system property is
 * set. post and get return the Cancelable so callers can stop a request. The only change made to
 * the events is that the error is reduced to a flag separating HTTP status failures from other
 * failures.
 */
package net.bririvan.client.utils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtils {

    /*
         创建请求参数
   */
    public static RequestParams newParams(String url) {

        RequestParams params = new RequestParams(serverUrl(url));

        // 10 * 1000 milliseconds gives ten seconds, and only the connect phase is bounded by it.
        params.setConnectTimeout(10 * 1000);
        params.setCancelFast(true);
        params.setCharset("utf-8");

        return params;
    }

    /**
     * timeOut is in milliseconds like the default, so 5000 gives a five-second connect timeout.
     */
    public static RequestParams newParams(String url, int timeOut) {

        RequestParams params = new RequestParams(serverUrl(url));

        params.setConnectTimeout(timeOut);
        params.setCancelFast(true);
        params.setCharset("utf-8");

        return params;
    }

    /*
         服务器地址：设置了 bririvan.server（如 http://127.0.0.1:8080）时用它代替代码里的地址
   */
    private static String serverUrl(String url) {
        // The property is read on every call, so a change takes effect for the next params built;
        // when it is unset the URL is returned unchanged.
        String server = System.getProperty("bririvan.server");
        // Only URLs containing the fixed prefix are changed, and the path after the prefix is kept
        // as it is.
        return server == null ? url : url.replace("http://203.0.113.10", server);
    }

    /*
         异步提交 POST 请求
   */
    public static Callback.Cancelable post(RequestParams params, final RequestCallBack<String> callBack) {
        // callBack must be non-null, since every event, starting with onStarted, is forwarded to
        // it directly.
        return x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onStarted() {
                callBack.onStarted();
            }

            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only post prints the error message to standard output before forwarding; get
                // forwards without printing.
                System.out.println("ftw:"+ex.getMessage());
                // HttpException marks a response with an error status, so isHttpError becomes
                // true; connection and other failures pass false. The library's isOnCallback flag
                // is dropped.
                if (ex instanceof HttpException) {
                    callBack.onError(ex, true);
                } else {
                    callBack.onError(ex, false);
                }
            }

            @Override
            public void onFinished() {
                callBack.onFinished();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                callBack.onLoading(total, current, isDownloading);
            }

            @Override
            public void onWaiting() {
                callBack.onWaiting();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callBack.onCancelled(cex);
            }
        });
    }

    /*
        异步提交 GET 请求
  */
    public static Callback.Cancelable get(RequestParams params, final RequestCallBack<String> callBack) {
        // Mirrors post event for event, including the same split of errors into HTTP and non-HTTP.
        return x.http().get(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onStarted() {
                callBack.onStarted();
            }

            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    callBack.onError(ex, true);
                } else {
                    callBack.onError(ex, false);
                }
            }

            @Override
            public void onFinished() {
                callBack.onFinished();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                callBack.onLoading(total, current, isDownloading);
            }

            @Override
            public void onWaiting() {
                callBack.onWaiting();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callBack.onCancelled(cex);
            }
        });
    }


}
