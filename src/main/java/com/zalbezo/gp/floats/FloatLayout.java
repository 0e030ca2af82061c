/*
 * Runs a draggable floating button that sits above the host activity in its own window, kept as
 * one shared instance that getInstance creates and hide discards. show or showDefault stores the
 * player ids and adds the view to the window. After that, a drag moves the window with the finger,
 * a release hands a snap to the nearer screen side to FloatSlideTask on the main-looper handler,
 * and a tap goes to the click listener. The "isnew" preference drives the red-dot backgrounds and
 * menu badges, and FloatPositionHelper keeps the position and side. A one-shot FloatTimerTask is
 * scheduled at construction and after the popup closes, and cancelled on touch-down.
 */
package com.zalbezo.gp.floats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalbezo.gp.utils.ClickUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FloatLayout extends FrameLayout {

    /**
     * The single instance shared by getInstance, show, showDefault and hide; hide sets it back to
     * null so the next getInstance builds a fresh layout for the Activity it is given.
     */
    @SuppressLint("StaticFieldLeak")
    static FloatLayout instance = null;

    String serverId;

    String roleId;

    String sdkUid;

    View menuView;
    PopupWindow popupWindow;


    Activity activity;


    private float downX;

    /**
     * Set on a drag release: on the left side it is the finger's raw X minus its offset inside the
     * view, on the right side the raw X itself; updatePosition subtracts the target X from it to
     * get slideDistance.
     */
    float dragOffset;

    View rootView;

    /**
     * Set to 20 in landscape and 12 in portrait at construction; any other orientation leaves it
     * at 0.
     */
    int margin;

    int scrollOffset;

    int windowOffset;

    /**
     * 闪现移动的距离
     */
    float slideDistance;

    /**
     * Read once in the constructor, so the half-screen split used on release stays at the width
     * seen then.
     */
    int screenWidth;

    WindowManager windowManager;

    /**
     * Gravity LEFT|TOP makes x and y offsets from the top-left corner of the screen area; both
     * start at the position saved by FloatPositionHelper.
     */
    WindowManager.LayoutParams layoutParams;

    private View floatRootView;

    /**
     * 是否有新内容
     */
    private boolean isNew;

    /**
     * startTimer sets this to false before creating the timer, and stopTimer sets it to true
     * before cancelling.
     */
    boolean stopped;


    /**
     * 计时器
     */
    private Timer timer;

    /**
     * 计时器task
     */
    private TimerTask timerTask;

    private float touchStartX;
    private float touchStartY;

    private boolean isDragging = false;

    /**
     * label显示在哪边
     */
    boolean isRightSide = false;

    /**
     * 移动状态
     */
    boolean isMoving = false;

    /**
     * 是否能点击
     */
    boolean clickEnabled = true;

    private FloatClickListener clickListener;

    /**
     * 滑动后手指松开
     */
    private boolean dragReleased;
    /**
     * The button view inflated from float_window; its background is switched between the plain
     * drawable and the side-specific red-dot drawables.
     */
    LinearLayout mainButton;

    FloatPositionHelper positionHelper = null;

    private int statusBarHeight;

    boolean isHidden = false;

    private float rawX;

    private float rawY;

    Animation slideLeftIn;

    private Animation slideLeftOut;

    Animation slideRightIn;

    private Animation slideRightOut;

    private String loginState = "";

    /**
     * Bound to the main looper, so tasks posted from updatePosition run on the UI thread, which
     * owns the window layout updates.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new FloatLayoutHandler(this, Looper.getMainLooper());

    /**
     * 是否显示带红点的按钮背景
     */
    boolean showNewPoint;
    /**
     * 默认监听器
     */
    private FloatClickListener defaultClickListener = new FloatDefaultClickListener(this);

    /**
     * Uses double-checked creation under the class lock. The Activity argument is used only when
     * no instance exists yet; otherwise the existing layout, tied to its first Activity, is
     * returned.
     */
    public static FloatLayout getInstance(Activity context) {
        if (instance == null) {
            synchronized (FloatLayout.class) {
                if (instance == null) {
                    instance = new FloatLayout(context);
                }
            }
        }
        return instance;
    }

    /**
     * Persists the new-content flag and repaints the button at once: with showNewPoint it uses the
     * dot drawable for the current side, otherwise the plain drawable.
     */
    public void markNew() {
        SpUtil.put(activity, "isnew", true);
        isNew = true;
        if (showNewPoint) {
            if (isRightSide) {
                mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_right_point"));
            } else {
                mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_left_point"));
            }
        } else {
            mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn"));
        }
    }

    /**
     * Reads the persisted flag instead of the field, so it can restore the dot on a newly built
     * instance; when the flag is false the background is left as it is.
     */
    public void refreshNewPoint() {
        boolean isnew = (boolean) SpUtil.get(activity, "isnew", false);
        if (isnew) {
            if (showNewPoint) {
                if (isRightSide) {
                    mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_right_point"));
                } else {
                    mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_left_point"));
                }
            } else {
                mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn"));
            }
        }
    }

    /**
     * Picks the dot drawable for whichever side the button is on, left or right, whatever
     * showNewPoint says.
     */
    public void setBtnRightPoint() {
        if (isRightSide) {
            mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_right_point"));
        } else {
            mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn_left_point"));
        }
    }

    public void setBtnNormal() {
        mainButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "float_mainbtn"));
    }

    /**
     * Clears both the field and the stored flag but leaves the current background untouched;
     * setBtnNormal restores the plain look.
     */
    public void clearNew() {
        isNew = false;
        SpUtil.put(activity, "isnew", false);
    }

    /**
     * Inflates float_window into this view, reads screen metrics and the saved position and side,
     * loads the four slide animations, installs the default click listener and schedules the first
     * timer task; the view is not attached to any window until show or showDefault.
     */
    public FloatLayout(Activity context) {
        super(context);

        this.activity = context;

        rootView = this;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        floatRootView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "float_window"), this);
        mainButton = floatRootView.findViewById(MResource.getIdByName(context, "id", "ll_float_main_btn"));

        isDragging = false;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            margin = 20;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            margin = 12;
        }
        statusBarHeight = statusBarHeight(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        positionHelper = new FloatPositionHelper(context);

        // NOT_FOCUSABLE keeps key input with the activity, and NOT_TOUCH_MODAL lets touches
        // outside the button reach the windows behind it.
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = layoutParams.flags
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.x = (int) positionHelper.getSavedX();
        layoutParams.y = (int) positionHelper.getSavedY();

        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        slideLeftIn = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_half_left"));
        slideLeftOut = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_re_half_left"));
        slideRightIn = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_half_right"));
        slideRightOut = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "widget_re_half_right"));


        // The default listener handles taps until setNoDuplicateClickListener replaces it.
        setNoDuplicateClickListener(defaultClickListener);

        isRightSide = positionHelper.isSavedRightSide();

        startTimer();
    }


    /**
     * Stores the ids that bindMenuItems later reads and marks the player logged in with loginState
     * "1". Adding the view a second time throws; the exception is caught and printed, so the call
     * just returns.
     */
    public void show(String serverId, String roleId, String sdkUid) {

        this.serverId = serverId;
        this.roleId = roleId;
        this.sdkUid = sdkUid;
        loginState = "1";
        try {
            if (instance != null) {
                activity.getWindowManager().addView(instance, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same as show, but with "0" for every id and loginState "0". This makes bindMenuItems show
     * the contact row instead of the account row and hide the row tied to fbflag.
     */
    public void showDefault() {
        this.serverId = "0";
        this.roleId = "0";
        this.sdkUid = "0";
        loginState = "0";
        try {
            if (instance != null) {
                activity.getWindowManager().addView(instance, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event first resets the release state and records screen coordinates; dragReleased
        // and dragOffset only get new values again in the ACTION_UP branch.
        isMoving = true;
        dragReleased = false;

        dragOffset = 0;

        rawX = event.getRawX();
        rawY = event.getRawY();

        // Any touch on a hidden button plays the slide-out animation for its side and marks the
        // button shown again.
        if (isHidden) {
            isHidden = false;
            mainButton.startAnimation(isRightSide ? slideRightOut : slideLeftOut);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;

                touchStartX = event.getX();
                touchStartY = event.getY();
                // The timer stays stopped while the finger is down; dismissPopup restarts it.
                stopTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is measured in view coordinates from the touch-down point, and more
                // than 5 px on either axis makes it a drag; for example, down at (10,10) and now
                // at (14,17) gives 4 and 7, so it counts.
                int moveX = Math.abs((int) (event.getX() - touchStartX));
                int moveY = Math.abs((int) (event.getY() - touchStartY));
                if (moveX > 5 || moveY > 5) {
                    isDragging = true;
                    if (isNew) {
                        setBtnRightPoint();
                    }
                    updatePosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                isMoving = false;
                // The integer division happens before the float conversion, so a width of 1081 px
                // gives 540.
                float halfScreen = screenWidth / 2;
                if (isDragging) {
                    dragReleased = true;
                    downX = touchStartX;
                    isDragging = false;

                    // Left example: raw X 300 with the finger 20 px into the button gives
                    // dragOffset 280 and a target X of 0, so slideDistance is 280. Right example:
                    // width 1080, raw X 800, offset 20 and button width 100 give a target of 1200
                    // and slideDistance 800 - 1200 = -400.
                    if (rawX <= halfScreen) {
                        dragOffset = rawX - downX;
                        rawX = 0;
                        isRightSide = false;
                    } else {
                        dragOffset = rawX;
                        rawX = screenWidth + downX + rootView.getWidth();
                        isRightSide = true;
                    }

                    // The saved X is the edge target rather than the current position, so the next
                    // construction places the button at that side.
                    positionHelper.saveX(rawX);
                    positionHelper.saveY(rawY - touchStartY);
                    positionHelper.saveRightSide(isRightSide);

                    updatePosition();

                } else {
                    // A tap repaints the dot background only while isNew is set. The listener is
                    // skipped while clickEnabled is false, which happens once a released drag
                    // starts its edge move.
                    if (isNew) {
                        setBtnRightPoint();
                    }
                    if (clickListener != null && clickEnabled) {
                        clickListener.onClick(this);
                    }
                }
                // These are zeroed only after updatePosition has used them; the final Y was
                // already written into layoutParams before the slide task posted there runs.
                touchStartX = touchStartY = 0;
                break;
            default:
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    /**
     * 设置view的监听器
     */
    public void setNoDuplicateClickListener(FloatClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * dragReleased chooses between two modes. After a release it blocks clicks, sets slideDistance
     * and the final Y, and leaves the X change to FloatSlideTask 16 ms later. During a drag it
     * moves the window so the finger stays at the same point inside the button.
     */
    private void updatePosition() {
        if (dragReleased) {
            //闪现到边界
            clickEnabled = false;
            slideDistance = dragOffset - rawX;
            scrollOffset = 0;
            layoutParams.y = (int) (rawY - touchStartY);
            handler.postDelayed(new FloatSlideTask(this), 16);
        } else {
            layoutParams.x = (int) (rawX - touchStartX);
            layoutParams.y = (int) (rawY - touchStartY);
            try {
                // Failures such as the view not being attached are printed and ignored, so a drag
                // before show moves nothing.
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules one run of FloatTimerTask 20 ms later, on the Timer's own background thread rather
     * than the UI thread.
     */
    public void startTimer() {

        stopped = false;

        timer = new Timer();
        timerTask = new FloatTimerTask(this);

        timer.schedule(timerTask, 20);
    }

    /**
     * The timer and the task are each checked for null, so calling this when nothing is scheduled
     * does nothing beyond setting stopped.
     */
    public void stopTimer() {
        stopped = true;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Looks up the status_bar_height resource id by reflection on the internal dimen class and
     * converts it to pixels; if any step fails, the error is printed and -1 is returned.
     */
    public static int statusBarHeight(Context context) {
        int result = -1;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes the view from the activity window, then clears instance even if the removal failed.
     * After that, show and showDefault on this object add nothing, because instance is null.
     */
    public void hide() {

        try {
            if (instance != null) {
                activity.getWindowManager().removeView(instance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = null;
    }

    /**
     * Requires menuView to be inflated and show or showDefault to have run, since roleId is
     * compared with equals. The bind row appears only when "istour" is "1". The row tied to
     * "fbflag" is hidden for roleId "0" and otherwise shown only when "fbflag" is "1". Both dots
     * follow the stored "isnew" flag. Each row then gets its own listener holding this layout, and
     * the account and contact listeners also get their dot views.
     */
    final void bindMenuItems() {
        final RelativeLayout ll_float_account = menuView.findViewById(MResource.getIdByName(activity, "id", "ll_float_account"));
        final RelativeLayout ll_float_contect = menuView.findViewById(MResource.getIdByName(activity, "id", "ll_float_contect"));
        final LinearLayout ll_float_facebook = menuView.findViewById(MResource.getIdByName(activity, "id", "ll_float_facebook"));
        final LinearLayout ll_float_share = menuView.findViewById(MResource.getIdByName(activity, "id", "ll_float_share"));
        final LinearLayout ll_float_setting = menuView.findViewById(MResource.getIdByName(activity, "id", "ll_float_setting"));
        final LinearLayout ll_float_mainbtn = menuView.findViewById(MResource.getIdByName(activity, "id", "ll_float_main_btn"));
        final LinearLayout ll_float_app = menuView.findViewById(MResource.getIdByName(activity, "id", "ll_float_app"));
        final LinearLayout ll_float_bind = menuView.findViewById(MResource.getIdByName(activity, "id", "ll_float_bind"));
        final LinearLayout ll_float_cafe = menuView.findViewById(MResource.getIdByName(activity, "id", "ll_float_cafe"));
        final ImageView iv_new_point = menuView.findViewById(MResource.getIdByName(activity, "id", "iv_new_point"));
        final ImageView iv_contect_point = menuView.findViewById(MResource.getIdByName(activity, "id", "iv_contect_point"));
        // loginState "0" comes from showDefault; any other state keeps the inflated visibility of
        // the account and contact rows.
        if (loginState.equals("0")) {
            ll_float_account.setVisibility(View.GONE);
            ll_float_contect.setVisibility(View.VISIBLE);
            if ((boolean) SpUtil.get(activity, "isnew", false)) {
                iv_contect_point.setVisibility(View.VISIBLE);
            } else {
                iv_contect_point.setVisibility(View.GONE);
            }

        }
        if ((boolean) SpUtil.get(activity, "isnew", false)) {
            iv_new_point.setVisibility(View.VISIBLE);
        } else {
            iv_new_point.setVisibility(View.GONE);
        }
        if (((String) SpUtil.get(activity, "istour", "0")).equals("1")) {
            ll_float_bind.setVisibility(View.VISIBLE);
        } else {
            ll_float_bind.setVisibility(View.GONE);
        }
        if (roleId.equals("0")) {
            ll_float_facebook.setVisibility(View.GONE);
        } else {
            if (((String) SpUtil.get(activity, "fbflag", "0")).equals("1")) {
                ll_float_facebook.setVisibility(View.VISIBLE);
            } else {
                ll_float_facebook.setVisibility(View.GONE);
            }
        }

        ll_float_bind.setOnClickListener(new FloatBindClickListener(this));
        ll_float_cafe.setOnClickListener(new FloatCafeClickListener(this));
        ll_float_share.setOnClickListener(new FloatShareClickListener(this));
        ll_float_mainbtn.setOnClickListener(new FloatMainButtonClickListener(this));
        ll_float_account.setOnClickListener(new FloatAccountClickListener(this, iv_new_point));
        ll_float_contect.setOnClickListener(new FloatContactClickListener(this,

                iv_contect_point, ll_float_contect));
        ll_float_app.setOnClickListener(new FloatAppClickListener(this));
        ll_float_facebook.setOnClickListener(new FloatFacebookClickListener(this));
        ll_float_setting.setOnClickListener(new FloatSettingClickListener(this));
    }


    /**
     * Closes the popup unless ClickUtil reports a fast repeat click on the same view id.
     */
    public void onMenuClick(View view) {
        if (!ClickUtil.isFastClick(view.getId())) {
            dismissPopup();
        }
    }

    /**
     * Dismisses and drops the popup, then restarts the timer; rootView is set to this in the
     * constructor, so the restart happens whenever the layout has been built.
     */
    final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (rootView != null) {
            startTimer();
        }
    }


}
