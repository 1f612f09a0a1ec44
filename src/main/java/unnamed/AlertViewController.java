/*
 * Builds a dialog-style AlertView from stored text, icon, button, list and custom-view settings.
 * AlertParams collects those settings, and apply() copies them into the controller through its
 * setters. inflateView() then inflates the alert layout into the AlertView, and setupContent()
 * fills the scroll area, buttons, title and custom panel before layoutDividers() adjusts dividers,
 * padding and the list. Clicks go through buttonClickListener, which copies the stored Message for
 * the clicked button and sends it to ButtonHandler; the handler calls the OnAlertButtonListener
 * with the weakly held AlertView. Setters called before inflation only store values; the title,
 * message and icon setters also update views that already exist.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.autonavi.minimap.common.R;
import com.valdevia.global.AMapAppGlobal;
import com.valdevia.widget.ui.AlertView;
import com.valdevia.widget.ui.MaxHeightScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AlertViewController {

    /**
     * True only after setViewWithPadding; setCustomView resets it, so the customPadding* values
     * are applied to the custom container only while this is set.
     */
    public boolean hasCustomPadding;

    public AlertView alertView;

    /**
     * The root panel found inside the inflated layout; it stays null until inflateView runs, and
     * both layoutDividers and playEntranceAnimation use it.
     */
    public View parentPanel;

    public final Context context;

    public LinearLayout topPanel;

    public View customTitleView, customView;

    public TextView titleView, messageView;

    /**
     * Filled by setupButtons. The view with id button1 is stored as positiveButton but shows
     * negativeButtonText, and button2 is stored as negativeButton but shows positiveButtonText;
     * buttonClickListener follows the same pairing when it picks a message.
     */
    public Button positiveButton, neutralButton, negativeButton;
    public CharSequence neutralButtonText, negativeButtonText, positiveButtonText;
    /**
     * Message templates built by setButton. Each is copied on click rather than sent directly, so
     * the stored template can be reused for later clicks.
     */
    public Message neutralButtonMessage, negativeButtonMessage, positiveButtonMessage;

    public CharSequence titleText, messageText;

    public ListView listView;
    public ListAdapter listAdapter;

    public ScrollView scrollView;

    public ImageView iconView;
    public Drawable icon;
    /**
     * Zero hides the icon in setupTitle when no drawable is set; a positive id is loaded as an
     * image resource, and a negative id shows neither.
     */
    public int iconResId;

    /**
     * Default layout ids are set in the constructor; createListView reads these to inflate the
     * list and its rows.
     */
    public int listItemLayoutRes, listLayoutRes;

    public int alertLayoutRes;

    public int customPaddingLeft, customPaddingTop, customPaddingRight, customPaddingBottom;

    public Handler handler;

    /**
     * Creates the ButtonHandler here so setButton can build messages before any view exists. The
     * handler uses the Handler no-argument constructor, which binds it to the calling thread's
     * Looper.
     */
    public AlertViewController(Context context, AlertView alertView) {
        this.hasCustomPadding = false;
        this.iconResId = 0;
        this.context = context;
        this.alertView = alertView;
        this.handler = new ButtonHandler(alertView);
        this.alertLayoutRes = R.layout.view_alert;
        this.listLayoutRes = R.layout.alert_select_list;
        this.listItemLayoutRes = R.layout.alert_select_item;
    }

    /**
     * Clears hasCustomPadding, so padding left over from an earlier setViewWithPadding call is not
     * applied to this view.
     */
    public void setCustomView(View view) {
        this.customView = view;
        this.hasCustomPadding = false;
    }

    /**
     * Stores the id first so setupTitle can use it later. If the icon view already exists, a
     * positive id loads the image, zero hides the view, and a negative id leaves the view
     * unchanged.
     */
    public void setIconResId(int resId) {
        this.iconResId = resId;
        if (this.iconView != null) {
            if (resId > 0) {
                this.iconView.setImageResource(resId);
            } else if (resId == 0) {
                this.iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In setupContent, dividerTop receives the title_template view and dividerBottom receives
     * titleDivider; only their padding and visibility are changed here. Button visibility must
     * already be set by setupButtons, because the left and right dividers are chosen from it.
     */
    public final void layoutDividers(View dividerTop, View dividerBottom, View dividerLeft, View dividerRight,
                                View contentPanel, View customPanel, boolean hasButtons) {
        // Buttons are collected in view order button1, button3, button2, and only visible ones
        // count. For example, with only button3 (neutral) and button2 visible, the size is 2, so
        // the neutral-and-two check hides dividerLeft and leaves dividerRight shown; with all
        // three visible, both stay.
        if (hasButtons) {
            ArrayList<Button> buttons = new ArrayList<>();
            boolean hasNeutralButton = false, hasNegativeButton = false;

            // 加入有效按钮
            if (this.positiveButton.getVisibility() == View.VISIBLE) {
                buttons.add(this.positiveButton);
            }
            if (this.neutralButton.getVisibility() == View.VISIBLE) {
                buttons.add(this.neutralButton);
                hasNeutralButton = true;
            }
            if (this.negativeButton.getVisibility() == View.VISIBLE) {
                buttons.add(this.negativeButton);
                hasNegativeButton = true;
            }

            // dividerLeft is hidden when button2 is absent or is the only visible button.
            if (hasNegativeButton) {
                if (buttons.size() == 1) {
                    dividerLeft.setVisibility(View.GONE);
                }
            } else {
                dividerLeft.setVisibility(View.GONE);
            }

            // dividerRight is hidden when button3 is absent or is the only visible button.
            if (hasNeutralButton) {
                if (buttons.size() == 1) {
                    dividerRight.setVisibility(View.GONE);
                }
            } else {
                dividerRight.setVisibility(View.GONE);
            }

            // With the neutral button plus one other, only one divider may remain. Button2 present
            // hides the left divider; otherwise the right divider is hidden, and with button1 plus
            // button3 that leaves neither divider.
            if (hasNeutralButton && buttons.size() == 2) {
                if (hasNegativeButton) {
                    dividerLeft.setVisibility(View.GONE);
                } else {
                    dividerRight.setVisibility(View.GONE);
                }
            }
        }
        // When neither the message area nor the custom panel is shown, the title block gets bottom
        // padding so it does not sit directly on the buttons.
        if (contentPanel.getVisibility() != View.VISIBLE &&
                customPanel.getVisibility() != View.VISIBLE) {
            dividerTop.setPadding(0, 0, 0,
                    this.context.getResources().getDimensionPixelOffset(R.dimen.alert_view_content_padding));
        }

        // 布置列表
        if (this.listView != null && this.listAdapter != null) {
            // The adapter was built in AlertParams.createListView but is only attached here, after
            // inflation.
            listView.setAdapter(this.listAdapter);
            listView.setBackgroundResource(R.color.c_1);
            this.parentPanel.setBackgroundResource(R.drawable.bg_alert_top_pannel);


            // Overrides any padding set on dividerTop above, so a list dialog always gets the
            // top-padding dimension.
            dividerTop.setPadding(0, 0, 0,
                    this.context.getResources().getDimensionPixelOffset(R.dimen.alert_view_top_padding));
            contentPanel.setPadding(0, 0, 0,
                    this.context.getResources().getDimensionPixelOffset(R.dimen.alert_view_content_padding));
            // Shows titleDivider so the list is separated from the title.
            dividerBottom.setVisibility(View.VISIBLE);
        }
    }

    public void inflateView() {
        // attachToRoot is true, so the layout becomes a child of the AlertView, and all later
        // findViewById calls search that inflated tree. Settings must already be stored when this
        // runs, because setupContent reads them immediately.
        LayoutInflater.from(this.context).inflate(this.alertLayoutRes, this.alertView, true);
        this.parentPanel = this.alertView.findViewById(R.id.parentPanel);
        setupContent();
    }

    /**
     * The argument is contentPanel, the parent of the scroll view; it may be hidden or have its
     * scroll view replaced by the list view.
     */
    public final void setupScrollContent(LinearLayout scrollContentParent) {
        this.scrollView = this.alertView.findViewById(R.id.scrollView);
        final LinearLayout perchLayout = this.alertView.findViewById(R.id.perch_layout);
        // The maximum height applies only when the layout's scroll view is the MaxHeightScrollView
        // subclass.
        if (scrollView instanceof MaxHeightScrollView) {
            ((MaxHeightScrollView) scrollView).setMaxHeight(this.context.getResources().getDimensionPixelOffset(R.dimen.alert_view_content_max_height));
        }
        this.scrollView.setFocusable(false);
        this.messageView = this.alertView.findViewById(R.id.message);
        // An empty message shows the placeholder layout instead. A non-empty message gets 40 px of
        // horizontal padding and 15 and 25 dp of top and bottom padding, converted through
        // DisplayUtils for the current top activity.
        if (TextUtils.isEmpty(this.messageText) || this.messageText == null) {
            perchLayout.setVisibility(View.VISIBLE);
        } else {
            perchLayout.setVisibility(View.GONE);
            this.messageView.setPadding(40, DisplayUtils.dipToPx(AMapAppGlobal.getTopActivity(), 15), 40, DisplayUtils.dipToPx(AMapAppGlobal.getTopActivity(), 25));
        }
        if (this.messageView == null) {
            return;
        }
        // A non-null message, even an empty one, is displayed and ends setup here, so a list
        // cannot replace the scroll view when any message text is set.
        if (this.messageText != null) {
            this.messageView.setText(this.messageText);
            return;
        }
        // With no message, the message view is removed from the scroll view before the scroll area
        // is either swapped for the list or hidden.
        this.messageView.setVisibility(View.GONE);
        this.scrollView.removeView(this.messageView);
        if (this.listView != null) {
            // The scroll view is replaced by the list view, and contentPanel gets height 0 with
            // weight 1 so the list fills the space left over in the parent LinearLayout.
            scrollContentParent.removeView(this.alertView.findViewById(R.id.scrollView));
            scrollContentParent.addView(this.listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            scrollContentParent.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1.0f));
            return;
        }
        // With no message and no list, the whole content panel is hidden.
        scrollContentParent.setVisibility(View.GONE);
    }

    /**
     * Returns whether any button is visible. Each visible button contributes a bit (button1 = 2,
     * button3 = 4, button2 = 1), and the OR is non-zero if at least one has text; for example,
     * neutral text alone gives 4 and returns true. Each button's text is read once here, so text
     * changed after inflation is not shown.
     */
    public final boolean setupButtons() {
        // 找到按钮并设置监听
        this.positiveButton = this.alertView.findViewById(R.id.button1);
        this.positiveButton.setOnClickListener(this.buttonClickListener);
        int positiveButtonBit = 0;
        // 文本为空 移除马上移除
        if (TextUtils.isEmpty(this.negativeButtonText)) {
            this.positiveButton.setVisibility(View.GONE);
        } else {
            this.positiveButton.setText(this.negativeButtonText);
            this.positiveButton.setVisibility(View.VISIBLE);
            positiveButtonBit = 2;
        }
        this.neutralButton = this.alertView.findViewById(R.id.button3);
        this.neutralButton.setOnClickListener(this.buttonClickListener);
        int neutralButtonBit = 0;
        if (TextUtils.isEmpty(this.neutralButtonText)) {
            this.neutralButton.setVisibility(View.GONE);
        } else {
            this.neutralButton.setText(this.neutralButtonText);
            this.neutralButton.setVisibility(View.VISIBLE);
            neutralButtonBit = 4;
        }
        this.negativeButton = this.alertView.findViewById(R.id.button2);
        this.negativeButton.setOnClickListener(this.buttonClickListener);
        // Turns off all-caps on button1 and button2 so their text shows as given; button3 keeps
        // its default.
        this.positiveButton.setAllCaps(false);
        this.negativeButton.setAllCaps(false);
        int negativeButtonBit = 0;
        if (TextUtils.isEmpty(this.positiveButtonText)) {
            this.negativeButton.setVisibility(View.GONE);
        } else {
            this.negativeButton.setText(this.positiveButtonText);
            this.negativeButton.setVisibility(View.VISIBLE);
            negativeButtonBit = 1;
        }

        int whichButtons = positiveButtonBit | neutralButtonBit | negativeButtonBit;
        if (whichButtons != 0) {
            return true;
        }
        return false;
    }


    /**
     * The order matters: button visibility and the content and custom panels must be settled
     * before layoutDividers reads them at the end.
     */
    public final void setupContent() {
        LinearLayout scrollParent = this.alertView.findViewById(R.id.contentPanel);
        setupScrollContent(scrollParent);
        boolean hasButton = setupButtons();
        View dividerLeft = this.alertView.findViewById(R.id.divide_left); // 左边
        View dividerRight = this.alertView.findViewById(R.id.divide_right); // 右边

        this.topPanel = this.alertView.findViewById(R.id.topPanel); // 自定义标题View的父容器
        // The boolean result of setupTitle is not used; the panel's visibility is handled inside
        // setupTitle.
        setupTitle(this.topPanel);

        View dividerTitle = this.alertView.findViewById(R.id.titleDivider); // 标题下的分割线

        View buttonPanel = this.alertView.findViewById(R.id.buttonPanel);
        // With no button text, the whole button row is hidden.
        if (!hasButton) {
            buttonPanel.setVisibility(View.GONE);
        }

        FrameLayout customPanel = this.alertView.findViewById(R.id.customPanel);
        if (this.customView != null) {
            FrameLayout custom = this.alertView.findViewById(R.id.custom);
            custom.addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (this.hasCustomPadding) {
                custom.setPadding(this.customPaddingLeft, this.customPaddingTop, this.customPaddingRight, this.customPaddingBottom);
            }
            // With a list present, the custom panel's weight is set to 0 so the list, which has
            // weight 1 in contentPanel, takes the extra height. The cast assumes the custom panel
            // sits in a LinearLayout.
            if (this.listView != null) {
                ((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0.0f;
                customPanel.setVisibility(View.VISIBLE);
            } else {
                customPanel.setVisibility(View.VISIBLE);
            }
        } else {
            customPanel.setVisibility(View.GONE);
        }
        layoutDividers(this.alertView.findViewById(R.id.title_template), dividerTitle, dividerLeft, dividerRight, scrollParent, customPanel, hasButton);
    }

    public void setTitle(CharSequence title) {
        this.titleText = title;
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    /**
     * Only stores the text and message; the button views pick them up in setupButtons. When no
     * message is given but a listener is, a message is built with what set to the button constant
     * and obj set to the listener, aimed at ButtonHandler. Any value other than the three
     * DialogInterface button constants throws IllegalArgumentException.
     */
    public void setButton(final int whichButton, CharSequence text, final OnAlertButtonListener listener, Message msg) {
        if (msg == null && listener != null) {
            msg = this.handler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                this.positiveButtonText = text;
                this.positiveButtonMessage = msg;
                return;
            case DialogInterface.BUTTON_NEGATIVE:
                this.negativeButtonText = text;
                this.negativeButtonMessage = msg;
                return;
            case DialogInterface.BUTTON_NEUTRAL:
                this.neutralButtonText = text;
                this.neutralButtonMessage = msg;
                return;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Padding values are applied to the custom container in setupContent as left, top, right,
     * bottom pixel padding.
     */
    public void setViewWithPadding(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
        this.customView = view;
        this.hasCustomPadding = true;
        this.customPaddingLeft = viewSpacingLeft;
        this.customPaddingTop = viewSpacingTop;
        this.customPaddingRight = viewSpacingRight;
        this.customPaddingBottom = viewSpacingBottom;
    }

    public void setTitleCustomView(View view) {
        this.customTitleView = view;
    }

    /**
     * A custom title view is inserted at index 0 of the top panel and replaces the text title
     * template. Without one, an empty title hides the template, the icon and the whole panel, and
     * returns false. Otherwise the icon is chosen in this order: positive resource id, then the
     * drawable, then hidden when the id is 0.
     */
    public final boolean setupTitle(LinearLayout panel) {
        boolean hasTextTitle = false;
        if (this.customTitleView != null) {
            panel.addView(this.customTitleView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.alertView.findViewById(R.id.title_template).setVisibility(View.GONE);
        } else {
            hasTextTitle = !TextUtils.isEmpty(this.titleText);
            this.iconView = this.alertView.findViewById(R.id.icon);
            if (hasTextTitle) {
                this.titleView = this.alertView.findViewById(R.id.alertTitle);
                this.titleView.setText(this.titleText);
                if (this.iconResId > 0) {
                    this.iconView.setImageResource(this.iconResId);
                } else if (this.icon != null) {
                    this.iconView.setImageDrawable(this.icon);
                } else if (this.iconResId == 0) {
                    this.iconView.setVisibility(View.GONE);
                }
            } else {
                this.alertView.findViewById(R.id.title_template).setVisibility(View.GONE);
                this.iconView.setVisibility(View.GONE);
                panel.setVisibility(View.GONE);
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves a theme attribute, following references, into a resource id; if the theme does not
     * define it, outValue stays untouched and 0 is returned, which setIconResId treats as "hide
     * icon".
     */
    public int resolveThemeResourceId(int resId) {
        TypedValue outValue = new TypedValue();
        this.context.getTheme().resolveAttribute(resId, outValue, true);
        return outValue.resourceId;
    }

    public void setMessage(CharSequence msg) {
        this.messageText = msg;
        if (this.messageView != null) {
            this.messageView.setText(this.messageText);
        }
    }

    // 缩放、淡入同时进行的入场动画
    public void playEntranceAnimation() {
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(this.parentPanel, "scaleX", 0.8f, 1.0f).setDuration(300);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(this.parentPanel, "scaleY", 0.8f, 1.0f).setDuration(300);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(this.parentPanel, "alpha", 0.5f, 1.0f).setDuration(300);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(alertView, "alpha", 0.0f, 1.0f).setDuration(300);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animScaleX, animScaleY, animAlpha, alpha);
        animSet.start();
    }

    /**
     * Holds dialog settings until apply() copies them into a controller. Here customView is the
     * custom title view, while customViewRoot is the custom content view.
     */
    public static class AlertParams {
        public View customView;
        public CharSequence message;

        public OnAlertButtonListener positiveButtonListener, negativeButtonListener, neutralButtonListener, itemClickListener;

        public CharSequence neutralButtonText;

        public CharSequence negativeButtonText;

        public CharSequence positiveButtonText, title;

        public final Context context;

        public boolean cancelable, checkable;

        // 列表
        public ListAdapter listAdapter;
        public CharSequence[] items;

        // 图标
        public Drawable icon;
        public int iconResId;
        public int iconAttrId;

        // 自定义内容View及其内边距
        public boolean hasCustomPadding;
        public View customViewRoot;  // 自定义内容的根节点
        public int customPaddingLeft, customPaddingTop, customPaddingRight, customPaddingBottom;

        public AdapterView.OnItemSelectedListener onItemSelectedListener;
        public final LayoutInflater inflater;

        public interface OnPrepareListViewListener {
            void onPrepareListView(ListView listView);
        }

        public OnPrepareListViewListener onPrepareListView;

        public AlertParams(Context context) {
            this.iconResId = 0;
            this.iconAttrId = 0;
            this.hasCustomPadding = false;
            this.context = context;
            this.cancelable = false;
            this.checkable = false;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates the list with no parent, because setupScrollContent adds it to contentPanel
         * later. It uses the given adapter, or else an ArrayAdapter over items that puts each item
         * into text1 of the row layout. onPrepareListView runs before the adapter is attached in
         * layoutDividers, and item clicks report the AlertView and the row position.
         */
        public final void createListView(final AlertViewController dialog) {
            ListView listView = (ListView) this.inflater.inflate(dialog.listLayoutRes, null);
            int layoutRes = dialog.listItemLayoutRes;
            ListAdapter adapter = this.listAdapter != null ? this.listAdapter : new ArrayAdapter<>(this.context, layoutRes, R.id.text1, this.items);
            if (this.onPrepareListView != null) {
                this.onPrepareListView.onPrepareListView(listView);
            }
            dialog.listAdapter = adapter;
            if (this.itemClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AlertParams.this.itemClickListener.onClick(dialog.alertView, position);
                    }
                });
            }
            if (this.onItemSelectedListener != null) {
                listView.setOnItemSelectedListener(this.onItemSelectedListener);
            }
            dialog.listView = listView;
        }

        /**
         * A custom title view skips the title text and every icon setting. Because the default
         * iconResId of 0 passes the >= 0 check, setIconResId(0) is normally called, so the icon is
         * hidden unless a drawable or a positive id is set. A positive iconAttrId is applied last
         * and overrides iconResId.
         */
        public void apply(AlertViewController dialog) {
            if (this.customView != null) {
                dialog.setTitleCustomView(this.customView);
            } else {
                if (this.title != null) {
                    dialog.setTitle(this.title);
                }
                if (this.icon != null) {
                    dialog.setIcon(this.icon);
                }
                if (this.iconResId >= 0) {
                    dialog.setIconResId(this.iconResId);
                }
                if (this.iconAttrId > 0) {
                    dialog.setIconResId(dialog.resolveThemeResourceId(this.iconAttrId));
                }
            }
            if (this.message != null) {
                dialog.setMessage(this.message);
            }
            if (this.positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.positiveButtonText, this.positiveButtonListener, null);
            }
            if (this.negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.negativeButtonText, this.negativeButtonListener, null);
            }
            if (this.neutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.neutralButtonText, this.neutralButtonListener, null);
            }
            // A list is built when either items or an adapter is set; if both are set, the adapter
            // is used.
            if (this.items != null || this.listAdapter != null) {
                createListView(dialog);
            }
            if (this.customViewRoot != null) {
                if (this.hasCustomPadding) {
                    dialog.setViewWithPadding(this.customViewRoot, this.customPaddingLeft, this.customPaddingTop, this.customPaddingRight, this.customPaddingBottom);
                } else {
                    dialog.setCustomView(this.customViewRoot);
                }
            }
        }
    }

    /**
     * A null drawable is stored but does not change an existing icon view.
     */
    public void setIcon(Drawable drawable) {
        this.icon = drawable;
        if (this.iconView != null && this.icon != null) {
            this.iconView.setImageDrawable(this.icon);
        }
    }

    /**
     * Keeps the AlertView only through a weak reference, so queued messages do not keep it alive;
     * get() may return null, and that null is passed to the listener.
     */
    public static final class ButtonHandler extends Handler {
        public WeakReference<AlertView> alertViewRef;

        public ButtonHandler(AlertView alertView) {
            this.alertViewRef = new WeakReference<>(alertView);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the three DialogInterface button constants reach a listener; obj must be an
            // OnAlertButtonListener, as setButton builds it. Any other what value is ignored.
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((OnAlertButtonListener) msg.obj).onClick(this.alertViewRef.get(), msg.what);
                    return;
                default:
                    return;
            }
        }
    }

    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            // Follows the same pairing as setupButtons: button2 (negativeButton) sends the
            // positive message, and button1 (positiveButton) sends the negative one.
            // Message.obtain copies the template because a Message instance can only be sent once.
            if (v == AlertViewController.this.negativeButton && AlertViewController.this.positiveButtonMessage != null) {
                m = Message.obtain(AlertViewController.this.positiveButtonMessage);
            } else if (v == AlertViewController.this.positiveButton && AlertViewController.this.negativeButtonMessage != null) {
                m = Message.obtain(AlertViewController.this.negativeButtonMessage);
            } else if (v == AlertViewController.this.neutralButton && AlertViewController.this.neutralButtonMessage != null) {
                m = Message.obtain(AlertViewController.this.neutralButtonMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }
            // Sends a further message with what equal to 1 and the AlertView to the handler after
            // every click; ButtonHandler's switch has no case for that value and returns.
            AlertViewController.this.handler.obtainMessage(1, AlertViewController.this.alertView).sendToTarget();
        }
    };
}
