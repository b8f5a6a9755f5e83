/*
 * Sends HTTP requests through the app-wide Volley queue from VRApp and hands the reply body to a
 * ResponsedResult as text. getData checks connectivity and routes to a JSON GET or a
 * NormalPostRequest POST, while postVolley3 is a separate form POST that returns the raw string.
 * All three share one static progress dialog: each dismisses any dialog still showing, optionally
 * shows a new one, and both callbacks dismiss it before calling res. If building or queueing a
 * request throws, the app restarts at SplashActivity in a fresh task and res is not called.
 */
package com.renrirex.livevr.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.livevr.R;
import com.renrirex.livevr.SplashActivity;
import com.renrirex.livevr.VRApp;
import com.renrirex.livevr.view.CircleProgressBar;

import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求封装:volley
 */
public class VolleyUtils {

    //volley设置
    protected static final String TAG = "VolleyUtils";
    //访问超时时间
    private static final int VOLLEY_TIMEOUT = 10000;
    //访问超时重试次数
    private static final int VOLLEY_REQUEST_TIMES = 1;

    /**
     * Receives the response body as text. getVolley, postVolley and postVolley3 pass "" on failure.
     */
    public interface ResponsedResult {
        void getResult(String result);
    }

    //访问状态
    public static int statusCode;


    /**
     * When offline it only shows a toast and returns, so res is never called. isGet is boxed, so a
     * null value throws a NullPointerException on unboxing. params are used only by the POST
     * branch.
     */
    public static void getData(Boolean isGet, String url, Map<String, String> params, final Context activity, boolean hasDialog, final ResponsedResult res) {
        if (!NetworkUtils.checkNetWork(activity)) {
            Log.e("network", "" + !NetworkUtils.checkNetWork(activity));
            Toast.makeText(activity, "网络走丢了！", Toast.LENGTH_SHORT).show();
        } else if (isGet) {

            getVolley(url, activity, hasDialog, res);
        } else {
            postVolley(url, params, activity, hasDialog, res);
        }
    }


    /**
     * Only the latest dialog is tracked: a new request replaces the reference, and whichever
     * callback runs first dismisses the dialog held at that moment, even if it was shown for a
     * later request.
     */
    protected static ProgressDialog progress = null;

    private static void getVolley(String url, final Context activity, boolean hasDialog, final ResponsedResult res) {
        try {
            RequestQueue requestQueue = VRApp.getHttpQueue();


            // Dismissed before being replaced, because once the field points to a new dialog the
            // old one can no longer be closed.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            if (hasDialog) {

                progress = ProgressDialog.show(activity, "", "");
                progress.setContentView(R.layout.circleprogress);
                // A color of 0 is fully transparent, which hides the dialog frame so that only the
                // spinner shows.
                ColorDrawable colorDrawable = new ColorDrawable(0);
                progress.getWindow().setBackgroundDrawable(colorDrawable);
                CircleProgressBar progressWithArrow = (CircleProgressBar) progress.findViewById(R.id.progressWithArrow);
                progressWithArrow.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
                // Back cancels only the dialog. The request keeps running, and the isShowing
                // checks in the callbacks then make their dismiss a no-op.
                progress.setCancelable(true);
            }
            // With a null request body this constructor issues a GET. A reply that is not a JSON
            // object goes to the error listener instead of onResponse.
            JsonObjectRequest objRequest = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }


                            // Concatenating with "" calls toString, which gives compact JSON text
                            // such as {"code":0}.
                            res.getResult(response + "");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    Log.e(TAG, "VolleyError:" + volleyError.toString());
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    try {
                        // networkResponse is null on timeouts and connection failures; the error's
                        // own text, which names its class, stands in for the body then.
                        byte[] htmlBodyBytes = volleyError.networkResponse != null ? volleyError.networkResponse.data : volleyError.toString().getBytes();
                        Log.e(TAG, new String(htmlBodyBytes), volleyError);

                        // Matches through the no-response branch, where the text reads like
                        // "com.android.volley.NoConnectionError: java.net.UnknownHostException". A
                        // TimeoutError shows no toast but still ends in res with "".
                        if (new String(htmlBodyBytes).contains("NoConnectionError")) {
                            Toast.makeText(activity, "网络走丢了……", Toast.LENGTH_SHORT).show();


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    res.getResult("");
                }
            });
            // postVolley sets the same tag on its POST requests, so cancelling "obj" on the queue
            // stops both kinds; postVolley3 requests carry no tag.
            objRequest.setTag("obj");
            // The first try times out after 10000 ms and one retry is allowed. With backoff 1.0
            // the retry's timeout grows to 10000 + 10000 × 1.0 = 20000 ms, so an unreachable
            // server is reported after about 30 s.
            objRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_REQUEST_TIMES, 1.0f));

            requestQueue.add(objRequest);
        } catch (Exception e) {
            e.printStackTrace();

            // activity may be a non-Activity Context, which needs NEW_TASK to start anything.
            // CLEAR_TASK, which works only together with NEW_TASK, then drops the existing back
            // stack.
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }

    }


    private static void postVolley(String url, Map<String, String> params, final Context activity, boolean hasDialog, final ResponsedResult res) {

        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            if (hasDialog) {

                progress = ProgressDialog.show(activity, "", "");
                progress.setContentView(R.layout.circleprogress);
                ColorDrawable colorDrawable = new ColorDrawable(0);
                progress.getWindow().setBackgroundDrawable(colorDrawable);
                CircleProgressBar progressWithArrow = (CircleProgressBar) progress.findViewById(R.id.progressWithArrow);
                progressWithArrow.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
                progress.setCancelable(true);
            }


            RequestQueue requestQueue = VRApp.getHttpQueue();



            // params go to NormalPostRequest, which delivers the reply as a JSONObject.
            Request<JSONObject> request = new NormalPostRequest(url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e(TAG, "getResult -> " + response.toString());

                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }


                            Log.i(TAG, "POST获取成功");

                            Log.i(TAG, "" + response);
                            res.getResult(response + "");

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    if (error.networkResponse != null) {
                    }
                    if (error != null) {
                        // Unlike getVolley, every POST failure shows the error's text, timeouts
                        // included, before res receives "".
                        Toast.makeText(activity, "error:" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                    res.getResult("");
                }
            }
                    , params
            );

            request.setTag("obj");
            request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_REQUEST_TIMES, 1.0f));

            requestQueue.add(request);
        } catch (Exception e) {
            // Same restart as in getVolley, but here the exception is not logged.
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }


    /**
     * Form POST that returns the raw string body. On error it logs, dismisses the dialog and passes "".
     */
    public static void postVolley3(final Activity activity, String url, final Map<String, String> params, boolean hasDialog, final ResponsedResult res) {

        try {

            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            if (hasDialog) {

                progress = ProgressDialog.show(activity, "", "");
                progress.setContentView(R.layout.circleprogress);
                ColorDrawable colorDrawable = new ColorDrawable(0);
                progress.getWindow().setBackgroundDrawable(colorDrawable);
                CircleProgressBar progressWithArrow = (CircleProgressBar) progress.findViewById(R.id.progressWithArrow);
                progressWithArrow.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
                progress.setCancelable(true);
            }


            RequestQueue requestQueue = VRApp.getHttpQueue();

            // The body is not parsed here, so any text, including non-JSON, reaches res unchanged.
            StringRequest myStringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                            Log.i(TAG, "POST获取成功");
                            Log.i(TAG, "" + response);
                            res.getResult(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    Log.i(TAG, "POST获取失败");
                    Log.i(TAG, "" + error);
                    res.getResult("");
                }
            }) {
                // getParamsEncoding is UTF-8 unless overridden, which gives
                // "application/x-www-form-urlencoded; charset=UTF-8" and matches how Volley
                // encodes getParams.
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
                }

                // Volley URL-encodes this map into the body: for example, entries a=1 and b=x y
                // become a=1&b=x+y&. A null or empty map sends no body.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    //在这里设置需要post的参数
                    return params;
                }
            };
            myStringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_REQUEST_TIMES, 1.0f));//设置连接超时和重连次数
            requestQueue.add(myStringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }

    }

}
