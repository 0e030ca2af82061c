/*
 * Gives the game one shared entry point that connects configuration, login, payment, push, the
 * floating window, customer service and permissions. sdkInitialize stores the host Activity in the
 * static mActivity and builds the single instance on its first call. The constructor sets
 * FcmPush.context and runs initSDK. Many methods read "0"/"1" string flags from SpUtil
 * (isShowFloat, isShowBBS, isShowContact and the login flags) to decide what to show. Boolean
 * gates (payStatus, isimshow, isGoshow) are handed, through this instance, to listener objects.
 * The host must forward onActivityResult and onDestroy, and onDestroy clears the singleton.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.zalbezo.gp.config.ConfigManager;
import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.module.SdkModules;
import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.floats.FloatWebLayout;
import com.zalbezo.gp.google.GoogleLoginManager;
import com.zalbezo.gp.listener.AliPayListener;
import com.zalbezo.gp.listener.GooglePayListener;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnBindPhoneListener;
import com.zalbezo.gp.listener.OnCheckBindPhoneListener;
import com.zalbezo.gp.listener.OnIMCallListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.iap.OneStorePayManager;
import com.zalbezo.gp.push.FcmPush;
import com.zalbezo.gp.service.PayManager;
import com.zalbezo.gp.ui.BbsDialog;
import com.zalbezo.gp.ui.BindPhoneDialog;
import com.zalbezo.gp.ui.EyouLoginDialog;
import com.zalbezo.gp.ui.GiftActivityLauncher;
import com.zalbezo.gp.ui.GiftDialog;
import com.zalbezo.gp.ui.LoginDialog;
import com.zalbezo.gp.ui.LoginOptionsDialog;
import com.zalbezo.gp.ui.MaterialDialog;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.ui.TvDialog;
import com.zalbezo.gp.ui.ActivityResultHandler;
import com.zalbezo.gp.utils.ClickUtil;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.TimeUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PaySdkReporter;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.FirebaseApp;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Every instance method works on the Activity most recently passed to sdkInitialize, unless the
 * method takes its own activity parameter.
 */
public class EyouSDK implements GoogleApiClient.OnConnectionFailedListener {



    //实例化mActivity
    static Activity mActivity;
    /**
     * Built and shown by showSettingDialog, and still held in this field after it is shown.
     */
    MaterialDialog mMaterialDialog;
    MaterialDialog mReasonDialog;
    private AliPayListener onAliPayListener;

    /**
     * Gate for both showIM overloads: it is cleared when the IM window opens, and any later showIM
     * does nothing until it is true again. AdShowListener and AdDisplayListener receive this
     * instance.
     */
    boolean isimshow = true;
    private int type = 0;

    //定义了一个静态对象 实例化sdk
    private static EyouSDK instance = null;

    /**
     * Only initGoogleLogin creates this client. login passes it to the dialogs, and
     * setAutoLoginStauts skips the Google sign-out while it is still null.
     */
    GoogleSignInClient mGoogleSignInClient = null;

    /**
     * Gate for the listener-taking showTVDialog: it is cleared when the web float opens, and
     * DialogCloseListener receives this instance.
     */
    boolean isGoshow = true;
    OneStorePayManager oneStorePayManager;
    /**
     * Cleared before a Google purchase starts, so further eyouPay calls on the Google path do
     * nothing while it is false.
     */
    boolean payStatus = true;

    /**
     * mActivity must already be set because the launch intent is read from it, which is why
     * sdkInitialize assigns it first. The context must also be an Activity, because initSDK casts
     * it.
     */
    public EyouSDK(Context context) {
        // The application context is kept for preference reads that have no Activity at hand, such
        // as the ones in imlogin and login.
        FcmPush.context = context.getApplicationContext();
        FirebaseApp.initializeApp(context);

        initSDK(context);

        //查看谷歌通知
        if (mActivity.getIntent().getExtras() != null) {
            LogUtil.d("eyouPushClick" + mActivity.getIntent().getExtras().getString("ePackage"));
            // A push launch is recognised by a non-empty eTag extra. If ePackage is also
            // non-empty, the store page for that package opens and this Activity finishes;
            // otherwise the click is reported.
            if (!ZalbeZoUtil.isNullOrEmpty(mActivity.getIntent().getExtras().getString("eTag"))) {
                if (!ZalbeZoUtil.isNullOrEmpty(mActivity.getIntent().getExtras().getString("ePackage"))) {
                    ZalbeZoUtil.getInstance().goGooglePlay(context, mActivity.getIntent().getExtras().getString("ePackage"));
                    mActivity.finish();
                } else {
                    PaySdkReporter.getInstance().handlePushClick(mActivity);
                }
            }
        }

        // The OneStore manager exists only for the "onestore" store type. In every other case
        // oneStorePayManager stays null, which eyouPay and onActivityResult check before use.
        if (GameConfig.getInstance(context).storeType.equals("onestore")) {
            oneStorePayManager = new OneStorePayManager(mActivity);
        }

    }


    /**
     * Double-checked creation: mActivity is replaced on every call, but the constructor and
     * initSDK run only while no instance exists. That is the case on the first call and again
     * after onDestroy.
     */
    public  static  EyouSDK sdkInitialize(Activity _activity) {
        mActivity = _activity;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(mActivity);
                }

            }
        }
        return instance;
    }

    public  static  EyouSDK sdkInitialize(Activity _activity, OnPermissionListener onPermissionListener) {
        mActivity = _activity;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(mActivity);
                }

            }
        }
        return instance;
    }

    public  static  EyouSDK sdkInitialize(Activity _activity, final String ... permissions) {
        mActivity = _activity;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(mActivity);
                }

            }
        }
        return instance;
    }


    /**
     * When no instance exists, for example after onDestroy, one is built from the Activity last
     * stored in mActivity.
     */
    public  static  EyouSDK getInstance() {
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    sdkInitialize(mActivity);
                }

            }
        }
        return instance;
    }

    /**
     * 等级追踪接口
     *
     * @param serverid 区服id
     * @param roleid   玩家游戏id
     * @param sdkuid   sdk登录id
     * @param username 游戏名称
     * @param level    等级
     */
    public void levelTrack(Context mActivity, String serverid, String roleid, String sdkuid, String
            username, String level) {
        PaySdkReporter.getInstance().levelTrack(mActivity, serverid, roleid, sdkuid, username, level);
    }

    /**
     * 角色在线时间追踪
     *
     * @param serverid 区服id
     * @param roleid   玩家游戏id
     * @param sdkuid   sdk登录id
     * @param username 游戏名称
     * @param level    等级
     */
    public void timeTrack(Context mActivity, String serverid, String roleid, String sdkuid, String
            username, String level) {
        PaySdkReporter.getInstance().timeTrack(mActivity, serverid, roleid, sdkuid, username, level);
    }

    /**
     * 初始化谷歌登录
     */
    public void initGoogleLogin() {
        // Asks for the account id and email on top of the default games sign-in. Call it before
        // login or setAutoLoginStauts if Google sign-in or sign-out should work, since both use
        // this client.
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestId()
                .requestEmail()
                .build());
    }

    /**
     * sdk 信息初始化
     *
     * @param context
     */
    public void initSDK(final Context context) {

        //sdk信息配置文件
        GameConfig.getInstance(context).load();
        // GameConfig is loaded first so that later steps can read the store type and app keys. The
        // remote config result goes to ConfigLoadCallback, which holds this instance and the
        // context.
        ConfigManager.getInstance().loadConfig(context, new ConfigLoadCallback(this, context));
        // This cast and the one below mean initSDK works only with an Activity context; anything
        // else throws ClassCastException.
        PaySdkReporter.init((Activity) context);
        SdkModules.getInstance().init(context);

        //初始化Google login
        GoogleLoginManager.getInstance().init(context);
        // The default float appears only if the Activity is not finishing, a FloatLayout exists
        // and the isShowFloat preference is "1".
        if (!((Activity) context).isFinishing() && (FloatLayout.getInstance(mActivity) != null) && SpUtil.get(mActivity, "isShowFloat", "0").equals("1")) {
            FloatLayout.getInstance(mActivity).showDefault();

        }
    }

    /**
     * 显示Splash界面
     *
     * @param mActivity
     */
    public void showSplash(Activity mActivity) {
        new SplashView(mActivity);
    }




    /**
     * @param payParam 支付参数
     */
    public void eyouPay(Activity mActivity, final PayParam payParam) {
        // A null payParam is ignored without any message, and a payParam that fails checkParam
        // shows a toast and stops.
        if (payParam != null) {
            if (!payParam.checkParam()) {
                Toast.makeText(mActivity, "payParam is null", Toast.LENGTH_SHORT).show();
            } else {
                LogUtil.d("time" + TimeUtil.getInstance().getNowString());
                // Payment lock: the payment is refused with the paydb_error toast if the
                // preference keyed by this sdkuid is "1" and fewer than 6 days have passed since
                // locktime. For example, day 5 blocks and day 6 passes. The day count is parsed
                // with Integer.valueOf, so a non-numeric result throws NumberFormatException.
                String starttime = SpUtil.get(mActivity, "locktime", "2017-04-9 17:54") + "";
                int day = Integer.valueOf(TimeUtil.getInstance().getDaysBetween(starttime, TimeUtil.getInstance().getNowString()));
                if (SpUtil.get(mActivity, payParam.sdkuid, "0").equals("1") && day < 6) {
                    Toast.makeText(EyouSDK.mActivity, MResource.getIdByName(EyouSDK.mActivity, "string", "paydb_error"), Toast.LENGTH_SHORT).show();
                } else {
                    // Only payments that pass the lock are recorded, tracked and sent to a store.
                    ConfigManager.getInstance().recordPayUser(mActivity, payParam.roleid, payParam.sdkuid);
                    PaySdkReporter.getInstance().trackPay(mActivity, payParam.amount);
                    if (ZalbeZoUtil.getDatainfo(mActivity, "eyoupay") != null) {
                        ZalbeZoUtil.getDatainfo(mActivity, "eyoupay");
                    }
                    // The store type picks the backend. For "onestore" the OneStore manager is
                    // called if the constructor created it; any other type goes to Google Play
                    // billing.
                    if(GameConfig.getInstance(FcmPush.context).storeType.equals("onestore")){
                        if (oneStorePayManager != null) {
                            oneStorePayManager.pay(mActivity, payParam.serverId, payParam.roleid, payParam.sdkuid,
                                    payParam.product, payParam.amount, payParam.cpOrderId,
                                    payParam.googleSku, payParam.ctext);
                        }

                    }else{
                        // payStatus is cleared before the purchase starts, so repeated taps during
                        // a purchase are dropped. PayCompleteListener receives this instance to
                        // handle completion.
                        if (payStatus) {
                            payStatus = false;
                            GooglePayManager.getInstance(mActivity).startPay(mActivity, payParam.serverId, payParam.roleid,
                                    payParam.sdkuid, payParam.product, payParam.amount,
                                    payParam.cpOrderId, payParam.googleSku, payParam.ctext,
                                    new PayCompleteListener(this));
                        }
                    }
                }
            }
        }
    }

    public void setOnAliPayListener(AliPayListener mListener) {
        this.onAliPayListener = mListener;
    }

    public void setOnGooglePayListener(GooglePayListener mListener) {
        GooglePayManager.getInstance(mActivity).setOnGooglePayListener(mListener);
    }

    /**
     * 弹出新的充值页面
     */
    public void morePay(Activity mActivity, String serverId, String roleid, String sdkuid, String Ctext) {
        // morePay, showKRGift and GiftActivity act alike: each opens GiftActivityLauncher with the
        // given ids, and skips it when ClickUtil reports a fast repeated click.
        if (!ClickUtil.isFastClick()) {
            GiftActivityLauncher.start(mActivity, serverId, roleid, sdkuid, Ctext);
        }

    }


    public void showKRGift(Activity mActivity,String serverId,String roleid,String sdkuid,String Ctext){

        if (!ClickUtil.isFastClick()) {
            GiftActivityLauncher.start(mActivity, serverId, roleid,sdkuid,Ctext);
        }
    }

    public void GiftActivity(Activity mActivity, String serverId, String roleid, String sdkuid, String Ctext){
        if (!ClickUtil.isFastClick()) {
            GiftActivityLauncher.start(mActivity, serverId, roleid,sdkuid,Ctext);
        }
    }

    /**
     * @param pacageName google Plays里面的pacageName
     */
    public void goGooglePlay(Context context, String pacageName) {
        // With the "onestore" store type the package name is ignored and OneStore opens instead.
        if( GameConfig.getInstance(context).storeType.equals("onestore")){
            ZalbeZoUtil.getInstance().goOnestore(context);
        }else{
            ZalbeZoUtil.getInstance().goGooglePlay(context, pacageName);
        }
    }

    /**
     * 游戏初始化是调用，用于激活
     *
     * @param mActivity
     * @param serverId  游戏中对应游戏角色的serverId
     * @param roleid    游戏中对应的角色id
     * @param sdkuid    游戏中对应自身的用户id
     */

    public void initEyouServiceInfo(Activity mActivity, String serverId, String roleid, String sdkuid, OnActiveListener mListener) {
        // Activation uses appId and appKey from GameConfig, and its outcome goes to mListener.
        ConfigManager.getInstance().activate(mActivity, GameConfig.getInstance(mActivity).appId, GameConfig.getInstance(mActivity).appKey, serverId,
                roleid, sdkuid, mListener);
        SpUtil.put(FcmPush.context, "onGetSuccess", false);
        FloatLayout.getInstance(mActivity).hide();
        // The float is hidden, then shown again with this role's ids only when isShowFloat is "1".
        if ((FloatLayout.getInstance(mActivity) != null) && SpUtil.get(mActivity, "isShowFloat", "0").equals("1")) {
            FloatLayout.getInstance(mActivity).hide();
            FloatLayout.getInstance(mActivity).show(serverId, roleid, sdkuid);
        }

        // The board dialog opens when isShowBBS is "1" and the current time in milliseconds is
        // past dayClosetime. With the default of 0 it opens until a close time is stored; if
        // dayClosetime lies 1000 ms in the future, it stays closed.
        Long curtime = System.currentTimeMillis();
        Long lasttime = (Long) SpUtil.get(mActivity, "dayClosetime", 0l);
        String isShowBBS = (String) SpUtil.get(mActivity, "isShowBBS", "0");
        LogUtil.d("1111===" + lasttime);
        if (isShowBBS.equals("1") && curtime > lasttime) {
            new BbsDialog(mActivity, serverId, roleid, sdkuid, "0", "");
        }


    }


    /**
     * Unlike the overload above, this one also starts PayManager with the context text. It reads
     * isShowFloat through the application context and does not hide the float first.
     */
    public void initEyouServiceInfo(Activity mActivity, String serverId, String roleid, String sdkuid, String cText, OnActiveListener mListener) {
        ConfigManager.getInstance().activate(mActivity, GameConfig.getInstance(mActivity).appId, GameConfig.getInstance(mActivity).appKey, serverId,
                roleid, sdkuid, mListener);
        PayManager.start(mActivity, serverId,roleid,sdkuid,cText);

        if ((SpUtil.get(FcmPush.context, "isShowFloat", "0").equals("1"))) {
            FloatLayout.getInstance(mActivity).show(serverId, roleid, sdkuid);

        }

    }


    /**
     * Both startForGift overloads open a GiftDialog unless the click is too fast; the one without
     * Ctext uses GiftDialog's four-id constructor.
     */
    public void startForGift(Activity mActivity, String serverid, String roleid, String sdkuid, String Ctext) {
        if (!ClickUtil.isFastClick()) {
            new GiftDialog(mActivity, serverid, roleid, sdkuid, Ctext);
        }
    }

    public void startForGift(Activity mActivity, String serverid, String roleid, String sdkuid) {
        if (!ClickUtil.isFastClick()) {
            new GiftDialog(mActivity, serverid, roleid, sdkuid);
        }
    }

    public void showTVDialog(Activity mActivity, String serverId, String roleid, String sdkuid) {
        TvDialog.show(mActivity, serverId, roleid, sdkuid, "");
    }

    /**
     * Only one web float can be open at a time because of isGoshow. The overload above has no such
     * gate and always calls TvDialog.show with an empty extra string.
     */
    public void showTVDialog(Activity mActivity, String serverId, String roleid, String sdkuid, OnIMCallListener onIMCallListener) {
        if (isGoshow) {
            isGoshow = false;
            FloatWebLayout.create(mActivity, serverId, roleid, sdkuid, onIMCallListener).setOnCloseListener(new DialogCloseListener(this));

        }

    }

    /**
     * 显示IM客服悬浮窗
     */
    public void showIM(String serverid, String roleid, String sdkuid) {

        // Both showIM overloads need a click that is not too fast and isimshow still true. The
        // flag is cleared before opening, so a second request is dropped.
        if (!ClickUtil.isFastClick()) {
            if (isimshow) {
                isimshow = false;
                ConfigManager.getInstance().openIM(mActivity, serverid, roleid, sdkuid, new AdShowListener(this));
            }
        }
    }

    /**
     * @param serverid      区服id
     * @param roleid        玩家游戏id
     * @param sdkuid        sdk登录id
     */
    public void showIM(String serverid, String roleid, String sdkuid, OnIMCallListener onIMCallListener) {
        if (!ClickUtil.isFastClick()) {
            if (isimshow) {
                isimshow = false;
                ConfigManager.getInstance().openIMWithCallback(mActivity, serverid, roleid, sdkuid, new AdDisplayListener(this), onIMCallListener);
            }
        }
    }


    public void imlogin(String imaccid, String imtoken, String imcusid) {
        // Keeps the IM login; BindPhoneDialog sends the token with a phone bind.
        SpUtil.put(FcmPush.context, "IMACCID", imaccid);
        SpUtil.put(FcmPush.context, "IMTODEN", imtoken);
        SpUtil.put(FcmPush.context, "IMCUSID", imcusid);
    }

    /**
     * 此方法用做执行用户退出登录操作
     *
     * @param context
     */
    public void setAutoLoginStauts(Context context, boolean isAuto) {
        // Logs out of the SDK and Facebook, hides the float and resets the login flags. With
        // isLoginMainDialog "1" and all three provider flags "0", the next login call opens
        // LoginDialog instead of auto-login or LoginOptionsDialog.
        ZalbeZoUtil.getInstance().setAutoLoginStauts(context, isAuto);
        LoginManager.getInstance().logOut();
        //Hide打开服务选择的浮标
        if (FloatLayout.getInstance((Activity) context) != null) {
            FloatLayout.getInstance((Activity) context).hide();
        }
        SpUtil.put(context, "isLoginMainDialog", "1");
        SpUtil.put(context, "isFacebookLogin", "0");
        SpUtil.put(context, "isGoogleLogin", "0");
        SpUtil.put(context, "isEyouLogin","0");
        if (mGoogleSignInClient != null) {
            // Google sign-out finishes asynchronously, and its completion goes to
            // TaskCompleteListener.
            mGoogleSignInClient.signOut().addOnCompleteListener(new TaskCompleteListener(this));
        }

    }

    /**
     * 充值是否开启
     *
     * @param context
     */
    public Boolean isOpenMorePay(Context context) {

        return ZalbeZoUtil.getInstance().isOpenMorePay(context);
    }


    public Boolean isCurrency(Context context) {
        return ZalbeZoUtil.getInstance().isTWDCurrency(context);
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * The host Activity must forward its results here. Every result goes to permissions, to
     * OneStore when present and to SdkModules. Request code 10001, the code PayResultListener
     * gives startPurchase, then goes to Google billing, and RC_SIGN_IN goes to Google login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EyouPermission.onActivityResult(requestCode, resultCode, data);
        if(oneStorePayManager != null){
            oneStorePayManager.onActivityResult(requestCode, resultCode, data);
        }
        SdkModules.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            GooglePayManager.getInstance(mActivity).handleActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == GoogleLoginManager.RC_SIGN_IN) {
            GoogleLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);

        }
        // Whatever the request code, RESULT_OK goes to a new ActivityResultHandler and
        // RESULT_CANCELED to its static onCanceled.
        if (resultCode == Activity.RESULT_OK) {
            new ActivityResultHandler(mActivity).handleResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            ActivityResultHandler.onCanceled();
        }
    }

    /**
     * 隐藏虚拟按键
     */
    protected void hideBottomUIMenu() {
        // SDK 12 to 18 only hide the navigation bar. SDK 19 and above add fullscreen and sticky
        // immersive mode, so the bars hide again after a swipe. SDK 11 or lower changes nothing.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = mActivity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = mActivity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

    }


    /**
     * @param onLoginListener
     */
    public void login(Activity activity, OnLoginListener onLoginListener) {
        // Auto-login is chosen from the saved flags in this order: Facebook, Google, then Eyou
        // account. If both the Facebook and Google flags are "1", Facebook wins. With no flag set,
        // isLoginMainDialog "1" opens LoginDialog and anything else opens LoginOptionsDialog.
        if (SpUtil.get(FcmPush.context, "isFacebookLogin", "0").equals("1")) {
            LoginDialog mLoginDialog = new LoginDialog(activity, onLoginListener, mGoogleSignInClient);
            mLoginDialog.setAutoLogin(true);
            mLoginDialog.loginWithFacebook();
        } else if (SpUtil.get(FcmPush.context, "isGoogleLogin", "0").equals("1")) {
            LoginDialog mLoginDialog = new LoginDialog(activity, onLoginListener, mGoogleSignInClient);
            mLoginDialog.setAutoLogin(true);
            mLoginDialog.loginWithGoogle();
        }else if(SpUtil.get(FcmPush.context, "isEyouLogin", "0").equals("1")){
            // The Eyou path sets the static LoginDialog.isEyouLogin and opens its dialog on
            // mActivity, not on the passed activity. It then reshows the float with showDefault
            // when isShowFloat is "1".
            LoginDialog.isEyouLogin = true;
            new EyouLoginDialog(mActivity, onLoginListener, new LoginDialogCallback(this, onLoginListener));
            if (!activity.isFinishing() && (FloatLayout.getInstance(activity) != null) && SpUtil.get(activity, "isShowFloat", "0").equals("1")) {
                FloatLayout.getInstance(activity).hide();
                FloatLayout.getInstance(activity).showDefault();

            }

        } else {
            if (SpUtil.get(FcmPush.context, "isLoginMainDialog", "0").equals("1")) {
                new LoginDialog(mActivity, onLoginListener, mGoogleSignInClient);
            } else {
                new LoginOptionsDialog(activity, onLoginListener, mGoogleSignInClient);
            }
        }
    }

    public void openCustomerService(String serverid, String roleid, String sdkuid) {

        // Customer service opens only when isShowContact is "1", and even then it must pass
        // showIM's click and isimshow gates.
        if( SpUtil.get(mActivity,"isShowContact","0").equals("1")) {
            getInstance().showIM(serverid, roleid, sdkuid);
        }
    }

    public void openCustomerService(String serverid, String roleid, String sdkuid, OnIMCallListener onIMCallListener) {
        if( SpUtil.get(mActivity,"isShowContact","0").equals("1")){
            getInstance().showIM(serverid, roleid, sdkuid, onIMCallListener);
        }
    }

    /**
     * Disposes Google billing and clears the singleton, so the next sdkInitialize or getInstance
     * runs the constructor and initSDK again.
     */
    public void onDestroy() {
        LogUtil.d("onDestroy");
        GooglePayManager.getInstance(mActivity).dispose();
        instance = null;
        if (FloatLayout.getInstance(mActivity) != null) {
            FloatLayout.getInstance(mActivity).hide();
        }
        ZalbeZoUtil.getInstance().clean();

    }


    /**
     * @return android截屏 -使用全路径
     */
    public String screenshot(Activity activity) {

        // Takes the root view from its drawing cache and writes it as a PNG to the app's private
        // files directory as screenshot<millis>.png. PNG ignores the quality value of 100. Returns
        // the file URI string, or null if creating the file throws.
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap screenshot = view.getDrawingCache(true);
        String filename = "screenshot" + System.currentTimeMillis() + ".png";
        String fileUri = null;
        try {
            File f = new File(activity.getFilesDir(), filename);
            f.createNewFile();
            fileUri = f.toURI().toString();
            try (OutputStream outStream = new FileOutputStream(f)) {
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Turning the cache off drops the captured bitmap, so the next capture builds a fresh one.
        view.setDrawingCacheEnabled(false);
        return fileUri;
    }




    /**
     * 检查手机号是否绑定
     *
     * @param activity
     * @param serverid                   区服id
     * @param roleid                     玩家游戏id
     * @param sdkuid                     sdk登录id
     * @param onCheckBindPhoneListener 返回 0，跳转绑定手机号接口 1跳至绑定信息弹窗。
     */

    public void checkbindphone(Activity activity, String serverid, String roleid, String sdkuid, OnCheckBindPhoneListener onCheckBindPhoneListener) {
        ConfigManager.getInstance().checkBindPhone(activity, serverid, roleid, sdkuid, onCheckBindPhoneListener);
    }


    /**
     * 打开渠道绑定手机号弹出框
     *
     * @param activity
     * @param serverid              区服id
     * @param roleid                玩家游戏id
     * @param sdkuid                sdk登录id
     * @param onBindPhoneListener 绑定手机号回调
     */
    public void showbindphone(Activity activity, String serverid, String roleid, String sdkuid, OnBindPhoneListener onBindPhoneListener) {
        new BindPhoneDialog(activity, serverid, roleid, sdkuid, onBindPhoneListener);
    }




    public void getAdvertId(final Context context) {
        // The fetch runs on a new plain thread, off the main thread. AdvertisingIdFetcher receives
        // this instance and the context.
        Thread thread = new Thread(new AdvertisingIdFetcher(this, context));
        thread.start();
    }

    /**
     * 权限
     */
    public void requestPermission(String[] permissions, OnPermissionListener mp) {
        // The runtime request goes through AndPermission on mActivity. Grant and denial each go to
        // an action object that holds this instance and mp.
        AndPermission.with(mActivity)
                .runtime()
                .permission(permissions)
                .onGranted(new PermissionGrantedAction(this,mp))
                .onDenied(new PermissionDeniedAction(this,mp))
                .start();
    }


    public void showSettingDialog(Context context, List<String> permissions,OnPermissionListener mp) {

        // Title, message and button strings are looked up by name with MResource on mActivity. The
        // positive button hands the permission list and this instance to
        // PermissionDialogClickListener.
        mMaterialDialog = new MaterialDialog(mActivity).setTitle(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_title_permission_failed")))//
                .setMessage(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_message_permission_failed")))//
                .setPositiveButton(mActivity.getString(MResource.getIdByName(mActivity, "string", "permission_setting"))//
                        , new PermissionDialogClickListener(this, permissions));
        mMaterialDialog.show();
    }


    /**
     * Opens the app's permission settings through AndPermission, with i as the request code for
     * the result that comes back.
     */
    final void setPermission(int i) {
        AndPermission.with(mActivity)
                .runtime()
                .setting()
                .start(i);
    }


}
