/*
 * Static helpers shared across screens: building loading, alert and two-button dialogs, toasts,
 * bottom popup windows, MD5 hex digests, mobile number checks, dp-to-pixel conversion, and a
 * shared map of open activities. The dialog helpers return objects that are not yet shown, except
 * showAlert, which shows at once, and initDialogAndShow, which must be handed one of the dialogs
 * created here.
 */
package net.bririvan.client.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import net.bririvan.client.R;

/**
 * Description :  公共工具：对话框、提示、弹窗、MD5、手机号校验、已打开的activity
 */
public class CommonUtil {

    /**
     * One static map serves the whole process; its entries keep strong references to activities
     * until code elsewhere removes them.
     */
    private static final Map<String, Activity> activities = new HashMap<String, Activity>();

    /*
         加载对话框（未显示，可按返回键取消）
   */
    public static Dialog getLoadingDialog(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        // The transparent window background lets the dialog_loading layout's own shape show,
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.dialog_loading_tv)).setText(message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /*
         MD5，32位小写
   */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Encoding as UTF-8 gives the same digest on every device; a null str throws
            // NullPointerException.
            byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
            // Signum 1 keeps the digest positive, and %032x pads with leading zeros; a digest
            // starting with byte 0x0a would otherwise lose its leading zero and yield 31
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch wraps a checked exception
            // that is not expected at run time.
            throw new IllegalStateException(e);
        }
    }

    /*
         手机号校验：1[3-9]开头的11位数字
   */
    public static boolean isMobileNO(String mobiles) {
        // matches needs the whole string to fit: "13800138000" passes, while "12800138000" (second
        // digit 2) and any 10- or 12-digit input fail.
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
        // 0.5 = 5, where plain truncation would give 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /*
         已打开的activity，key为类的简单名称
   */
    public static Map<String, Activity> activitiesManager() {
        return activities;
    }

    /*
         提示框，只有一个确定按钮
   */
    public static void showAlert(Context context, String message) {
        // Skips showing when the activity is finishing, because attaching a dialog window to an
        // activity that is going away can throw.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.queding, null)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /*
         创建对话框（未显示），cancelable为false时返回键和点击外部都不能关闭
   */
    public static AlertDialog createDialog(Context context, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /*
         显示两个按钮的对话框，按钮不会自动关闭对话框；title为空时不显示标题
   */
    public static void initDialogAndShow(AlertDialog dialog, String title, String message,
                                         String positiveText, View.OnClickListener positiveListener,
                                         String negativeText, View.OnClickListener negativeListener) {
        // show must come first: an AlertDialog builds its own content on first show, which would
        // replace a content view set any earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_common);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title_tv = (TextView) window.findViewById(R.id.dialog_common_title_tv);
        if (TextUtils.isEmpty(title)) {
            title_tv.setVisibility(View.GONE);
        } else {
            title_tv.setText(title);
        }
        ((TextView) window.findViewById(R.id.dialog_common_message_tv)).setText(message);
        Button positive_btn = (Button) window.findViewById(R.id.dialog_common_positive_btn);
        positive_btn.setText(positiveText);
        // The click listeners receive only the button view, so the caller must keep the dialog
        // reference to dismiss it.
        positive_btn.setOnClickListener(positiveListener);
        Button negative_btn = (Button) window.findViewById(R.id.dialog_common_negative_btn);
        negative_btn.setText(negativeText);
        negative_btn.setOnClickListener(negativeListener);
    }

    /*
         底部弹窗：宽度充满、高度自适应，点击外部或返回键关闭
   */
    public static PopupWindow createPopupWindow(PopupWindow window, View contentView) {
        return createPopupWindow(window, contentView, false);
    }

    /*
         animation为true时使用popupAnimation动画
   */
    public static PopupWindow createPopupWindow(PopupWindow window, View contentView, boolean animation) {
        // A null window gets a new PopupWindow; an existing one is reconfigured in place with the
        // new content view.
        if (window == null) {
            window = new PopupWindow(contentView.getContext());
        }
        window.setContentView(contentView);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable is needed for the back key to reach the popup and close it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // A non-null background lets the popup handle outside touches and back-key dismissal on
        // older platform versions; white also fills the full-width area.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (animation) {
            window.setAnimationStyle(R.style.popupAnimation);
        }
        return window;
    }
}
