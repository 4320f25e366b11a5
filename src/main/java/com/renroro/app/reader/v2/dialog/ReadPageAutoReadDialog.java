/*
 * Overlay panel for auto reading that draws inside the activity's content frame instead of a
 * separate window. A Builder gathers context, gravity, layout, animations and listeners; create()
 * runs the private constructor, which inflates a container layout, puts the content layout into
 * it, finds the speed and mode controls and wires outside-touch cancelling. show() attaches the
 * container to the content frame and plays the in-animation, while dismiss() plays the
 * out-animation and removes the container only when it ends, then reports to OnDismissListener.
 * Clicks on the five controls all go to one listener set through setOnClickListener, which must
 * tell them apart by the clicked view.
 */
package com.renroro.app.reader.v2.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ReadPageAutoReadDialog implements ReadPageBaseDialog {
    /**
     * Marks an animation the builder left unset; the constructor then picks one from the gravity.
     */
    private static final int INVALID = -1;

    private final LayoutInflater inflater;
    private final OnCancelListener onCancelListener;
    private final OnBackPressListener onBackPressListener;
    private final OnDismissListener onDismissListener;
    private final int inAnimationResource;
    private final int outAnimationResource;
    private final int gravity;
    /**
     * Not read after construction in this class; derived from the screen height less the status
     * bar.
     */
    private final int displayHeight;
    private final int defaultContentHeight;
    private final ViewGroup decorView;
    private final ViewGroup rootView;
    private final ViewGroup contentContainer;
    /**
     * When false, neither outside touches nor Back dismiss the panel.
     */
    private final boolean isCancelable;
    /**
     * view设置背景变化的初始颜色
     */
    private int dialogTransparentColor;

    /**
     * view设置背景变化的后来颜色
     */
    private int dialogBgColor;

    private Context context;
    private ViewGroup outmostContainer;
    private View contentView;
    private int contentViewResId;
    /**
     * The instance handed to every listener callback.
     */
    private ReadPageAutoReadDialog selfInstance;
    /**
     * Stops a second dismiss() from starting another out-animation; cleared only once the view is
     * removed.
     */
    private boolean isDismissing;
    /**
     * Read at click time, so it may be set after create(); null means clicks do nothing.
     */
    private View.OnClickListener onClickListener;

    /**
     * Found in the content layout at construction; all but tvSpeed get click listeners there, so
     * the layout must contain those ids or findViewById returns null and the constructor throws.
     */
    Button btnScrollScreen;
    Button btnCoverScreen;
    Button btnIncreaseSpeed;
    Button btnReduceSpeed;
    TextView tvSpeed;
    LinearLayout llAutoReadExit;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Every field that createDialog() reads, such as gravity, contentViewResId, rootView,
     * contentContainer and isCancelable, is assigned before the call at the end, so createDialog()
     * must stay last.
     */
    private ReadPageAutoReadDialog(final ReadPageAutoReadDialog.Builder builder) {
        inflater = LayoutInflater.from(builder.context);
        context = builder.context;
        selfInstance = this;
        // Both colours come from the same resource, so they are equal and the background animation
        // in onAttached() and dismiss() is skipped.
        dialogBgColor = context.getResources().getColor(R.color.transparent);
        dialogTransparentColor = context.getResources().getColor(R.color.transparent);
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) builder.context;
        WindowManager manager = activity.getWindowManager();
        Display display = manager.getDefaultDisplay();
        displayHeight = display.getHeight() - getStatusBarHeight(activity);
        // Example: a 1920 px display with a 75 px status bar gives 1845, and 1845 * 2 / 5 = 738
        // with integer division.
        defaultContentHeight = displayHeight * 2 / 5;
        onDismissListener = builder.onDismissListener;
        onCancelListener = builder.onCancelListener;
        onBackPressListener = builder.onBackPressListener;
        isCancelable = builder.isCancelable;
        gravity = builder.gravity;
        contentViewResId = builder.contentViewResId;
        int inAnimation = builder.inAnimation;
        int outAnimation = builder.outAnimation;
        // Example: with the default BOTTOM gravity and no builder animation, this resolves to
        // slide_in_bottom.
        if (inAnimation == INVALID) {
            inAnimation = getAnimationResource(gravity, true);
        }
        inAnimationResource = inAnimation;
        if (outAnimation == INVALID) {
            outAnimation = getAnimationResource(gravity, false);
        }
        outAnimationResource = outAnimation;
        //get Activity Window's root view
        decorView = (ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        // Inflating with a null parent drops the layout params of the XML root, which is why
        // full-size params are set just below.
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_base_container, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        outmostContainer = (ViewGroup) rootView.findViewById(R.id.outmost_container);
        createDialog();
    }

    /**
     * Dialog创建过程
     */
    private void createDialog() {
        initContentView();
        initCancelable();

    }

    /**
     * 在contentContainer中添加contentView
     */
    private void initContentView() {
        // Full width and wrapped height, placed by the builder's gravity inside its FrameLayout
        // parent, bottom by default.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        contentContainer.setLayoutParams(params);
        contentView = createView(inflater);
        llAutoReadExit = (LinearLayout) contentView.findViewById(R.id.llAutoReadExit);
        btnReduceSpeed = (Button) contentView.findViewById(R.id.btnReduceSpeed);
        btnIncreaseSpeed = (Button) contentView.findViewById(R.id.btnIncreaseSpeed);
        tvSpeed = (TextView) contentView.findViewById(R.id.tvSpeed);
        btnScrollScreen = (Button) contentView.findViewById(R.id.btnScrollScreen);
        btnCoverScreen = (Button) contentView.findViewById(R.id.btnCoverScreen);
        // Each control forwards to the shared listener, which can tell controls apart by
        // v.getId().
        btnCoverScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        btnScrollScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        btnIncreaseSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        btnReduceSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        llAutoReadExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        // Attached after the lookups; the lookups search contentView itself, so they do not depend
        // on this order.
        contentContainer.addView(contentView);
    }


    /**
     * 设置能否取消
     */
    private void initCancelable() {
        if (isCancelable) {
            View view = rootView.findViewById(R.id.outmost_container);
            // Only registered when cancellable; otherwise touches outside the content are ignored.
            view.setOnTouchListener(onCancelableTouchListener);
        }
    }

    public void show() {
        // Without this check a second show() would add rootView again, and adding a view that
        // already has a parent throws IllegalStateException.
        if (!isShowing()) {
            onAttached(rootView);
        }
    }

    private void onAttached(View view) {
        decorView.addView(view);
        Context context = decorView.getContext();
        if (dialogTransparentColor != dialogBgColor) {
            dialogBgAnimation(dialogTransparentColor, dialogBgColor);
        }
        Animation inAnim = AnimationUtils.loadAnimation(context, inAnimationResource);
        contentContainer.startAnimation(inAnim);
        // Focus lets the key listener set below receive the Back key.
        contentContainer.requestFocus();
        contentContainer.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // Both down and up events arrive here; acting only on ACTION_UP makes one Back
                // press run the callbacks once, and only that event is reported as handled.
                boolean flag = false;
                switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // 按下back键时先回调OnBackPressListener，可取消时再取消Dialog
                            if (onBackPressListener != null) {
                                onBackPressListener.onBackPressed(selfInstance);
                            }
                            if (isCancelable) {
                                onBackPressed(selfInstance);
                            }
                            flag = true;
                        }
                        break;
                    default:
                        break;
                }
                return flag;
            }
        });
    }

    /**
     * 设置dialog背景动画渐变
     */
    private void dialogBgAnimation(int ArgbStart, int ArgbEnd) {
        Log.e("AnimationDialog", "dialogBgAnimation");
        // ArgbEvaluator blends each colour channel separately; plain int interpolation of packed
        // ARGB values would pass through unrelated colours.
        ObjectAnimator backgroundObjectAnimator = ObjectAnimator
                .ofInt(outmostContainer, "backgroundColor", ArgbStart, ArgbEnd);
        backgroundObjectAnimator.setPropertyName("backgroundColor");
        backgroundObjectAnimator.setIntValues(ArgbStart, ArgbEnd);
        backgroundObjectAnimator.setDuration(context.getResources()
                .getInteger(R.integer.animation_default_duration));
        backgroundObjectAnimator.setRepeatCount(0);
        backgroundObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        backgroundObjectAnimator.setEvaluator(new ArgbEvaluator());
        backgroundObjectAnimator.setTarget(outmostContainer);
        backgroundObjectAnimator.start();
    }

    /**
     * The argument is not used: the cancel listener always gets selfInstance, and the panel is
     * then dismissed.
     */
    public void onBackPressed(ReadPageAutoReadDialog animationDialog) {
        if (onCancelListener != null) {
            onCancelListener.onCancel(selfInstance);
        }
        dismiss();
    }

    public boolean isShowing() {
        // Showing means a view with id tv_flag can be found anywhere under the content frame.
        View view = decorView.findViewById(R.id.tv_flag);
        return view == null ? false : true;
    }

    //根据app提供速度，修改ui界面速度
    public void updateView(int speed) {
        // Example: speed 5 shows "翻页速度:5"; tvSpeed must exist in the content layout or this
        // throws.
        tvSpeed.setText("翻页速度:" + String.valueOf(speed));
    }

    /**
     * 开始隐藏Dialog时添加动画，并且动画结束后移除Dialog的View
     */
    public void dismiss() {
        // The flag is set only after the out-animation starts and reset in the posted removal, so
        // calls made meanwhile are ignored.
        if (!isDismissing) {
            Context context = decorView.getContext();
            if (dialogTransparentColor != dialogBgColor) {
                dialogBgAnimation(dialogBgColor, dialogTransparentColor);
            }
            Animation outAnim = AnimationUtils.loadAnimation(context, outAnimationResource);
            outAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posting moves the removal out of the animation callback to a later pass of
                    // the UI thread, after the current frame.
                    decorView.post(new Runnable() {
                        @Override
                        public void run() {
                            decorView.removeView(rootView);
                            isDismissing = false;
                            // The listener runs after removal and after isDismissing is reset, so
                            // it may call show() on this instance again.
                            if (onDismissListener != null) {
                                onDismissListener.onDismiss(selfInstance);
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            contentContainer.startAnimation(outAnim);
            isDismissing = true;
        }
    }

    private View createView(LayoutInflater inflater) {
        // Passing rootView as parent with attachToRoot false lets the layout attributes of the XML
        // root be read without attaching; contentContainer.addView attaches it later.
        contentView = inflater.inflate(contentViewResId, rootView, false);
        return contentView;
    }

    /**
     * For any gravity other than BOTTOM, TOP or CENTER the fade animation is used.
     */
    private int getAnimationResource(int gravity, boolean isInAnimation) {
        // Only exact values match: BOTTOM | CENTER_HORIZONTAL is not Gravity.BOTTOM, so it falls
        // to default and fades instead of sliding.
        int animationResource = -1;
        switch (gravity) {
            case Gravity.BOTTOM:
                animationResource = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
            case Gravity.TOP:
                animationResource = isInAnimation ? R.anim.slide_in_top : R.anim.slide_out_top;
                break;
            case Gravity.CENTER:
                animationResource = isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
                break;
            default:
                animationResource = isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
                break;
        }
        return animationResource;
    }

    /**
     * Cancels on the first finger-down; returning false leaves the gesture unconsumed, so this
     * view gets no further events from it.
     */
    private final View.OnTouchListener onCancelableTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (onCancelListener != null) {
                    onCancelListener.onCancel(selfInstance);
                }
                dismiss();
            }
            return false;
        }
    };

    /**
     * getIdentifier returns 0 when the system dimension is not found, leaving the height at 0.
     */
    int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Defaults: cancellable, bottom gravity, animations picked from the gravity; the content
     * layout has no usable default and must be set before create(), since the constructor inflates
     * it.
     */
    public static class Builder {
        private static final int INVALID = -1;

        private OnDismissListener onDismissListener;
        private OnBackPressListener onBackPressListener;
        private OnCancelListener onCancelListener;
        private boolean isCancelable = true;
        private int gravity = Gravity.BOTTOM;
        private int inAnimation = INVALID;
        private int outAnimation = INVALID;
        private int contentViewResId;
        private Context context;

        /**
         * Kept private so every builder comes from the public constructor with a non-null context.
         */
        private Builder() {
        }

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Context may not be null");
            }
            this.context = context;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }


        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setContentView(int contentViewResId) {
            this.contentViewResId = contentViewResId;
            return this;
        }

        public Builder setInAnimation(int inAnimResource) {
            inAnimation = inAnimResource;
            return this;
        }

        public Builder setOutAnimation(int outAnimResource) {
            outAnimation = outAnimResource;
            return this;
        }


        public Builder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setOnBackPressListener(OnBackPressListener listener) {
            this.onBackPressListener = listener;
            return this;
        }

        public ReadPageAutoReadDialog create() {
            // Each call builds a new panel and inflates its views immediately, so the builder's
            // context must already be an Activity here.
            ReadPageAutoReadDialog dialog = new ReadPageAutoReadDialog(this);
            return dialog;
        }

    }
}
