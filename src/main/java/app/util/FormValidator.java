/*
 * Static checks for form input on Android, each reading a text field, testing it against a length,
 * blank, email or password rule, and on failure telling the user through a toast, an inline field
 * error with focus moved to the field, or a modal dialog. The return meaning differs by method:
 * the length and blank checks return true on failure, while the email and password-change checks
 * return true on success. checkPasswordChange runs its three tests in order, stops at the first
 * failure and shows that message through showMessageDialog. The remaining methods pass their
 * arguments unchanged to these checks.
 */
package app.util;

import app.dialog.DialogHelper;
import util.StringUtil;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.ui.view.AlertDialogView;
import com.raltarel.view.widget.CenteredImageSpan;
import app.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import trace.ClickTracker;

public class FormValidator {

    /**
     * 判断文本框长度是否大于某长度（每个图片span按少算8个字符处理）
     * @param tv        输入框
     * @param maxLength 最大长度
     * @param errInfo   错误信息提示的字符串资源ID
     * @return   false 校验成功，true 校验失败
     */
    public static boolean checkMaxLength(EditText tv, int maxLength, int errInfo)
    {

        int length = tv.getText().length();

        CenteredImageSpan[] spans = tv.getText().getSpans(0, length, CenteredImageSpan.class);
        if (spans != null)
        {
            // Example: 30 characters holding 2 image spans count as 30 - 16 = 14, so with
            // maxLength 20 the field passes.
            length = length - spans.length * 8;
        }

        // A weighted length equal to maxLength passes; only a strictly greater one shows the toast
        // built from the errInfo resource and returns true.
        if (length > maxLength)
        {
            Context context = tv.getContext();
            ToastUtil.show(context.getResources().getString(errInfo));
            return true;
        }
        return false;
    }

    /**
     * 面向对象的邮件验证方法
     * @param textView 输入框
     * @return true 格式正确，false 格式错误
     */
    public static boolean validateEmail(TextView textView)
    {
        // Trimming first means leading or trailing spaces alone never fail the email check.
        String str=textView.getText().toString().trim();
        if (!isEmailFormat(str))
        {
            textView.setError(textView.getResources().getString(R.string.email_format_error));
            // Focus is moved to the field that now carries the error.
            textView.setFocusable(true);
            textView.requestFocus();
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * 判断是否是邮件格式
     * @param content 用户输入
     * @return 匹配正则表达式
     */
    public static boolean isEmailFormat(String content)
    {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }

    /**
     * 面向对象的非空验证
     * @param textView 输入框
     * @param tip 错误提示的前缀
     * @return true 内容为空，false 内容不为空
     */
    public static boolean checkNotBlank(TextView textView,String tip)
    {
        String str = textView.getText().toString().trim();
        if (StringUtil.isBlank(str))
        {
            Drawable buttonDrawable = AppContext.getAppContext().getResources().getDrawable(R.drawable.icon_warning);
            // Bounds are set to the icon's natural size because setError draws the icon with
            // whatever bounds it already has.
            buttonDrawable.setBounds(0, 0, buttonDrawable.getIntrinsicWidth(), buttonDrawable.getIntrinsicHeight());
            // The error text is the caller's tip followed by the no_blank string.
            textView.setError(tip + textView.getResources().getString(R.string.no_blank), buttonDrawable);
            textView.setFocusable(true);
            textView.requestFocus();
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * 判断新密码格式是否合法，且与给定字符串及旧密码框的值均不相同
     * @param context
     * @param old 旧密码的TextView，可为null
     * @param first 新密码的TextView
     * @param second 与新密码比较的字符串，二者相同则校验失败
     * @return false 校验失败，true 校验成功
     */
    public static boolean checkPasswordChange(Context context, TextView old, TextView first, String second)
    {
        //判断密码格式是否合法
        String str = first.getText().toString();
        // The untrimmed text is tested, so a space anywhere makes the password invalid.
        if (isPasswordFormatInvalid(str))
        {
            showMessageDialog(context, context.getResources().getString(R.string.password_length_limit));
            return false;
        }
        //判断新密码是否与second相同
        if (first.getText().toString().equals(second))
        {
            showMessageDialog(context, context.getResources().getString(R.string.password_no_same));
            return false;
        }
        //判断旧密码与新密码是否相同
        if (old != null && first.getText().toString().equals(old.getText().toString()))
        {
            showMessageDialog(context, context.getResources().getString(R.string.password_no_same_old));
            return false;
        }

        return true;
    }

    /**
     * 判断密码是否不符合格式（6~32位，须包含大写字母、小写字母和数字）
     * @param password 新密码
     * @return true:不符合 false:符合
     */
    public static boolean isPasswordFormatInvalid(String password)
    {
        //6到32位，必须包含大写字母，小写字母，数字
        Pattern pattern = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])[a-zA-Z0-9]{6,32}$");
        // Example: "Abc123" matches, so the method returns false; "abc123" (no uppercase), "Abc12"
        // (too short) and "Abc12!" (symbol) all return true.
        Matcher matcher = pattern.matcher(password);
        return !matcher.matches();
    }

    /**
     * 弹出提示框
     * @param context
     * @param message
     */
    public static void showMessageDialog(Context context, String message)
    {
        // Declared final so the button listener below can dismiss this same dialog.
        final DialogHelper dialog=new DialogHelper(context);
        AlertDialogView dialogview=new AlertDialogView(context);
        dialogview.setTitle(context.getResources().getString(R.string.note));
        dialogview.setCenterBack("havetitle");
        dialogview.setCenterMessage(message);
        dialogview.showSingleButtonNew(context.getResources().getString(R.string.know), new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                ClickTracker.onClickStart(arg0);
                try
                {
                    // The try/finally makes onClickEnd run even if dismissing the dialog throws.
                    if (dialog != null)
                    {
                        dialog.dismissAll();
                    }
                }
                finally
                {
                    ClickTracker.onClickEnd();
                }
            }
        });
        // The view is fully built, button listener included, before it is shown.
        dialog.showRoundedDialog(dialogview);
    }

    /** The same checks under other names: true when the field is blank or too long. */
    public static boolean isBlank(TextView textView, String tip)
    {
        return checkNotBlank(textView, tip);
    }

    /**
     * These three forward every argument to checkMaxLength, so they likewise return true and show
     * the toast when the weighted length exceeds maxLength.
     */
    public static boolean exceedsLimit(EditText tv, int maxLength, int errInfo)
    {
        return checkMaxLength(tv, maxLength, errInfo);
    }

    public static boolean checkOverLimit(EditText tv, int maxLength, int errInfo)
    {
        return checkMaxLength(tv, maxLength, errInfo);
    }

    public static boolean isOverLimit(EditText tv, int maxLength, int errInfo)
    {
        return checkMaxLength(tv, maxLength, errInfo);
    }

    /** true when the new password passes; see checkPasswordChange. */
    public static boolean checkPassword(Context context, TextView old, TextView first, String second)
    {
        // A failure here still shows its dialog before returning false.
        return checkPasswordChange(context, old, first, second);
    }
}
