/*
 * Connects a web page's JavaScript to native login, payment, social sign-in and SMS verification
 * code. Login and payment store the page's callback name in mCallbackFunString, and results come
 * back in onActivityResult under request code 200 (login) or 199 (payment), where they are sent to
 * the page by running JavaScript through mBrowserDiv. Only one callback name is held, so a later
 * login or payment call replaces an earlier pending one. Social sign-in goes through
 * messageHandler, fills the public profile fields and calls the page's login function with them.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.imusic.imuapp.app.MusicException;
import com.imusic.imuapp.sdk.UserApi;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.obvanex.appcloud.net.HttpRequestCallback;
import com.obvanex.appcloud.net.HttpRequestTask;
import com.obvanex.appcloud.loader.LoadTask;
import com.obvanex.appcloud.net.SmsRequestTask;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.util.AppConfig;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.core.appui.clazz.JsInterface;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class User_API extends BaseApi {
    
    public static String TAG = "UserApi";
    public static String INTERFACE_NAME = "userapi";
    /**
     * Name of the page function that receives the next login or payment result; onActivityResult
     * sets it back to null after delivering, so each stored name gets one result.
     */
    private String mCallbackFunString = null;
    private User_API mUser_API = this;
    /**
     * Set when a login starts and cleared at the top of onActivityResult for any request code;
     * while it is true, login returns at once and drops its callback.
     */
    private boolean mPreparing = false;
    /**
     * Profile fields filled by the QQ and Sina flows and read when building the page's login call;
     * sex defaults to "1" and pwd is passed as it stands.
     */
    public String username = "";
    public String logo = "";
    public String account = "";
    public String user_type = "";
    public String email = "";
    public String sex = "1";
    public String telphone = "";
    public String pwd = "";

    public User_API(AppcloudActivity activity) {
        super(activity);
    }

    /**
     * Returns null: no JsInterface is supplied through either of these two methods.
     */
    public JsInterface getInheritInterface(WebView webView) {
        return null;
    }

    public JsInterface getNewInterface(WebView webView) {
        return null;
    }

    @Override
    public String getInterfaceName() {
        return INTERFACE_NAME;
    }

    /**
     * The outcome reaches the page through onActivityResult with request code 200, which the
     * failure branch below calls directly.
     */
    public void login(final String account, final String password,
            final String token, String callbackFun) {
        if (AppConstants.DEBUG)
            Toast.makeText(mActivity, "login()", Toast.LENGTH_SHORT).show();
        if (mPreparing)
            return;
        mCallbackFunString = callbackFun;
        mPreparing = true;
        // loginUac runs on a new thread; the failure branch moves back to the UI thread because
        // onActivityResult shows toasts and drives the WebView.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    UserApi.loginUac(mActivity, account,password, token);

                } catch (Exception e) {
                    e.printStackTrace();
                    // 未能打开登录页: 与未取得ticket时一样回调(state 0)，并让之后的登录不再被忽略
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onActivityResult(200, 0, null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * payReq's boolean only reports whether the payment page could be opened; the payment outcome
     * itself is handled in onActivityResult under request code 199.
     */
    public void pay(String orderId, String payAmount, String productName,
            String productDesc, String backNotifyUrl, String pageNotifyUrl,
            String uuid, String mobilePhone, String extraNumber,
            String signType, String buyType, String province, boolean test,
            String callbackFun) {
        Log.i(TAG, "call pay()");
        mCallbackFunString = callbackFun;
        boolean result = false;
        // Stays 0 unless test is true, when the raw resource id of the bundled client is passed to
        // payReq instead.
        int internalJarId = 0;
        if (test) {
            internalJarId = R.raw.bestpayclientlite;
        }
        // Any exception leaves result false, so it is reported to the page the same way as a page
        // that failed to open.
        try {
            result = UserApi.payReq(orderId,payAmount,productName,mActivity,productDesc,backNotifyUrl,pageNotifyUrl,uuid,mobilePhone,extraNumber,signType,buyType,province,internalJarId);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MusicException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Failure is sent as type 0 with state 0, which tells it apart from the type 1 payment
        // results; the callback name is not cleared here.
        if (!result) {
            Toast.makeText(mActivity, "打开支付页面失败，请检查网络", Toast.LENGTH_SHORT).show();
            JSONObject object = new JSONObject();
            try {
                object.put("type", 0);
                object.put("state", 0);
                object.put("description", "打开支付页面失败，请检查网络");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mCallbackFunString != null)
                mBrowserDiv.executeJavascript(AppConstants.JS_CALLBACK_PREFIX
                        + mCallbackFunString + "(" + object.toString() + ")");

        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // mPreparing is cleared before the request code is checked, so any activity result lets a
        // new login start.
        super.onActivityResult(requestCode, resultCode, data);
        mPreparing = false;
        if(requestCode==200){
            String ticket = "";
            // state is 1 whenever an Intent came back and 0 when data is null; if the Intent has
            // no "Ticket" extra, ticket is null and JSONObject.put leaves the key out.
            int result  = 1;
            if(data != null){
                ticket = data.getStringExtra("Ticket");
            }else{
                result = 0;
            }
            JSONObject object = new JSONObject();
            try {
                object.put("ticket", ticket);
                object.put("state", result);
                object.put("appid", AppConfig.getInstance(mActivity).getAppId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i(TAG,"login result:"+object);
            if(AppConstants.DEBUG)
                Toast.makeText(mActivity, "callback:"+mCallbackFunString+object, Toast.LENGTH_SHORT).show();
            if(mCallbackFunString != null){
                mBrowserDiv.executeJavascript(AppConstants.JS_CALLBACK_PREFIX+mCallbackFunString+"("+object+")");
                mCallbackFunString = null;
            }
        }else if(requestCode==199){
            String tips;
            // resultCode 0 to 5 each pick a toast message and anything else shows a data-error
            // message; the page always gets the raw code, for example resultCode 2 gives
            // {"type":1,"state":2}.
            if (resultCode == 0) {
                tips = "支付成功"; // 支付成功
            } else if (resultCode == 1) {
                tips = "支付请求发送成功"; // 支付请求发送成功
            } else if (resultCode == 2) {
                tips = "用户取消操作"; // 用户取消操作
            } else if (resultCode == 3) {
                tips = "未完成支付，订购已取消";// 未完成支付，订购已取消
            } else if (resultCode == 4) {
                tips = "支付失败，内部异常"; // 支付失败，内部异常
            } else if (resultCode == 5) {
                tips = "支付情况未知"; // 支付情况未知
            } else {
                tips = "数据错误";
            }
            Toast.makeText(mActivity, tips, Toast.LENGTH_SHORT).show();
            //PAY CALLBACK
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 1);
                jo.put("state", resultCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i(TAG,mCallbackFunString + "(" +jo.toString()+ ")");
            if(mCallbackFunString != null){
                mBrowserDiv.executeJavascript(AppConstants.JS_CALLBACK_PREFIX+mCallbackFunString+"("+jo.toString()+")");
                mCallbackFunString = null;
            }
        }
    }
    
    /**
     * One social service, shared by the QQ and Sina flows, obtained under the descriptor
     * "com.umeng.share".
     */
    UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
    
    /**
     * Only posts a message; the Sina flow runs in handleMessage under what 200, and showQQAuth
     * below uses what 100.
     */
    public void showSinaAuth(){
        messageHandler.sendEmptyMessage(200);
    }
    
    public void showQQAuth(){
        messageHandler.sendEmptyMessage(100);
    }
    
    /**
     * Created with the no-argument constructor, so it handles messages on the Looper of the thread
     * that constructed this object.
     */
    Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                // Without the QQ app installed the flow stops after a toast and no OAuth request
                // is made.
                if(!AppConstants.isAppInstalled(mActivity,"com.tencent.mobileqq")){
                    Toast.makeText(mActivity, "未安装QQ客户端", 1500).show();
                    break;
                }
                shareService.getConfig().supportQQPlatform(mActivity, "YOUR_QQ_APP_ID");
                shareService.doOauthVerify(mActivity, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onError(SocializeException arg0, SHARE_MEDIA arg1) {}
                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA arg1) {
                        // A bundle without a non-empty uid counts as failed authorization;
                        // otherwise the token and uid are used to fetch the QQ profile from
                        // graph.qq.com.
                        if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                            Log.i(TAG, "value keys = " + value.keySet());
                            String token = value.getString("access_token");
                            final String uid = value.getString("uid");
                            Log.i(TAG, "token received = " + (token != null));
                            Log.i(TAG, "uid = " + uid);
                            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                            pairs.add(new BasicNameValuePair("access_token", token));
                            pairs.add(new BasicNameValuePair("oauth_consumer_key", "YOUR_QQ_APP_ID"));
                            pairs.add(new BasicNameValuePair("openid", uid));
                            // The callback gets null on failure, which shows the
                            // authorization-failed toast instead of calling the page.
                            HttpRequestTask task = new HttpRequestTask(mActivity, pairs, new HttpRequestCallback() {
                                @Override
                                public void onResult(String result) {
                                    if(result != null){
                                        try {
                                            Log.i(TAG, "+++result = " + result);
                                            JSONObject jsonObject = new JSONObject(result);
                                            // QQ sign-in is marked with user_type "2" and uses the
                                            // uid as account; the avatar URL is URL-encoded so it
                                            // fits inside a single-quoted JavaScript string, and
                                            // the nickname is escaped with JSONObject.quote.
                                            logo = jsonObject.getString("figureurl_qq_2");
                                            username = jsonObject.getString("nickname");
                                            user_type = "2";
                                            account = uid;
                                            telphone = "";
                                            logo = URLEncoder.encode(logo);
                                            // Argument order: appId, user_type, telphone, pwd,
                                            // account, logo, telphone, sex, username; with
                                            // telphone empty, the third and seventh arguments are
                                            // ''.
                                            mBrowserDiv.executeJavascript("javascript:login('"+AppConfig.getInstance(mActivity).getAppId()+"','"+user_type+"','"+telphone+"','"+pwd+"','"+account+"','"+logo+"','"+telphone+"','"+sex+"',"+JSONObject.quote(username)+")");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(mActivity, "获取授权失败", Toast.LENGTH_SHORT).show();
                                        }                                        
                                    }else{
                                        Toast.makeText(mActivity, "获取授权失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            task.execute("https://graph.qq.com/user/get_user_info");
                        } else {
                            Toast.makeText(mActivity, "授权失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onCancel(SHARE_MEDIA arg0) {}
                    @Override
                    public void onStart(SHARE_MEDIA arg0) {}
                });
                break;
            case 200:
                shareService.doOauthVerify(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onError(SocializeException arg0, SHARE_MEDIA arg1) {}
                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA arg1) {
                        // Sina success also needs a non-empty uid, but the profile is read from
                        // getUserInfo and account comes from its "id" entry, not from this uid.
                        if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                            Log.i(TAG, "value keys = " + value.keySet());

                            String token = value.getString("access_key");
                            String uid = value.getString("uid");
                            Log.i(TAG, "token received = " + (token != null));
                            Log.i(TAG, "uid = " + uid);
                            shareService.getUserInfo(mActivity, new SocializeListeners.UMDataListener(){

                                @Override
                                public void onComplete(int status, Map<String, Object> info) {
                                    // Only status 200 with a non-null map calls the page; any
                                    // other status is just logged.
                                    if(status == 200 && info != null){
                                        StringBuilder sb = new StringBuilder();
                                        Set<String> keys = info.keySet();
                                        for(String key : keys){
                                            sb.append(key+"="+info.get(key).toString() + "\r\n");
                                        }
                                        Log.i(TAG, sb.toString());
                                        username = (String)info.get("screen_name");
                                        logo = (String)info.get("profile_image_url");
                                        // Sina sign-in is marked with user_type "3"; the call
                                        // below uses the same argument order and encoding as the
                                        // QQ branch.
                                        user_type = "3";
                                        account = (String)info.get("id");
                                        telphone = "";
                                        logo = URLEncoder.encode(logo);
                                        mBrowserDiv.executeJavascript("javascript:login('"+AppConfig.getInstance(mActivity).getAppId()+"','"+user_type+"','"+telphone+"','"+pwd+"','"+account+"','"+logo+"','"+telphone+"','"+sex+"',"+JSONObject.quote(username)+")");
                                    }else{
                                        Log.d("TestData","发生错误："+status);
                                    }
                                }
                                
                            });
                            

                        } else {
                            Toast.makeText(mActivity, "授权失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onCancel(SHARE_MEDIA arg0) {}
                    @Override
                    public void onStart(SHARE_MEDIA arg0) {}
                });
                break;
            case 1:
                // Sends the stored fields without new authorization, but passes "2" as the type
                // and puts user_type and email where the other branches put account and the second
                // telphone.
                Log.i("temp", "post user info user_type= "+user_type+"  account="+account+"  username="+username+"  logo="+logo+"  email="+email+"  sex="+sex);
                // logo is encoded again each time this case runs, on top of any encoding it
                // already has.
                logo = URLEncoder.encode(logo);
                mBrowserDiv.executeJavascript("javascript:login('"+AppConfig.getInstance(mActivity).getAppId()+"','2','"+telphone+"','"+pwd+"','"+user_type+"','"+logo+"','"+email+"','"+sex+"',"+JSONObject.quote(username)+")");
                break;
            default:
                break;
            }
        }
    };

    /**
     * The code is made on the device, sent through the SMS template and also handed back to the
     * page via saveradomcookies together with appId, number and callbackFun.
     */
    public void getSMSDate(final String appId,final String number,String url,final String templateID,final String callbackFun) {
        
        // six-digit verification code
        SecureRandom random = new SecureRandom();
        String code = "";
        // Builds the code one decimal digit at a time, so leading zeros are kept, for example
        // "043917".
        while(code.length() < 6){
            code += random.nextInt(10);
        } 

        Log.i("temp", "appid="+appId+"  number="+number+"  templateID="+templateID+"  url="+url);

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("mobile", number));
        pairs.add(new BasicNameValuePair("templateId", templateID));
        // templateParam is a JSON string whose randcode entry holds the code, e.g.
        // {"randcode":"043917"}.
        pairs.add(new BasicNameValuePair("templateParam", "{\"randcode\":\""+code+"\"}"));
        // The code goes into the task as well, and onLoaded receives it back as sentCode, which is
        // what the page gets.
        SmsRequestTask task = new SmsRequestTask(mActivity,code,pairs,new LoadTask.ImageLoadCallback() {
            @Override
            public void onLoaded(Object result, Object sentCode) {
                Log.i("temp", " get number result = " + result.toString());
                // The timestamp is taken when the response arrives, not when the code was
                // generated.
                long now=System.currentTimeMillis();
                mBrowserDiv.executeJavascript("javascript:saveradomcookies('"+appId+"','"+number+"','"+sentCode+"','"+now+"','"+callbackFun+"')");
            }
        });
        // The request is sent to the caller-supplied url.
        task.execute(url);
    }

}
