/*
 * Restyles the rows of a PopupMenu by installing a LayoutInflater.Factory on the activity's
 * inflater; every constructor stores its arguments and then installs it. When the inflater asks
 * for the internal menu item view, the factory builds that view itself by reflection. It then
 * posts a task that gives the view a state-based background and sets the color and size of every
 * TextView inside it. Any other view name is left to the inflater's default creation.
 */
package net.belnofen.ysng;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 自定义popupMenu样式的工具类<br>
 * 使用方法 (in a plain Activity: an AppCompatActivity's inflater already holds AppCompat's
 * factory, so setFactory would throw there)：<br>
 * public class MainActivity extends Activity {<br>
 *     private Activity activity=MainActivity.this;
 *     public void onCreate(Bundle savedInstanceState) {<br>
 *         super.onCreate(savedInstanceState);<br>
 *         SetPopMenuStyleUtil setPopMenuStyleUtil=new SetPopMenuStyleUtil(activity);<br>
 *     }<br>
 * }<br>
 */
public class SetPopMenuStyleUtil {

    /**
     * Every constructor replaces this value before setMenuBackground uses it.
     */
    private Activity activity = new Activity();
    /**
     * Both color fields hold resource ids, not ARGB values; they are resolved through getDrawable
     * and getColor.
     */
    private int bgColor = R.color.popupmenu_bg_color;
    private int textColor = R.color.text_main_color;
    /**
     * Passed to TextView.setTextSize(float), which reads it as sp.
     */
    private int textSize = 16;

    public SetPopMenuStyleUtil(Activity activity) {
        this.activity = activity;
        setMenuBackground();
    }

    public SetPopMenuStyleUtil(Activity activity, int bgColor) {
        this.activity = activity;
        this.bgColor = bgColor;
        setMenuBackground();
    }

    public SetPopMenuStyleUtil(Activity activity, int bgColor, int textColor) {
        this.activity = activity;
        this.bgColor = bgColor;
        this.textColor = textColor;
        setMenuBackground();
    }

    public SetPopMenuStyleUtil(Activity activity, int bgColor, int textColor, int textSize) {
        this.activity = activity;
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.textSize = textSize;
        setMenuBackground();
    }

    /**
     * Depth-first walk that returns only leaf views and never the groups themselves. For example,
     * a TextView plus a LinearLayout holding an ImageView gives [TextView, ImageView].
     */
    private List<View> getAllChildren(ViewGroup vv) {
        List<View> allchildren = new ArrayList<>();
        for (int i = 0; i < vv.getChildCount(); i++) {
            View child = vv.getChildAt(i);
            if (child instanceof ViewGroup) {
                allchildren.addAll(getAllChildren((ViewGroup) child));
            } else {
                allchildren.add(child);
            }
        }
        return allchildren;
    }


    /**
     * Matches the two-argument constructor that XML inflation uses; getConstructor finds it only
     * if it is public.
     */
    public static final Class<?>[] constructorSignature = new Class[]{
            Context.class, AttributeSet.class};

    /**
     * 根据各状态的资源id创建StateListDrawable，传入-1表示该状态不设置
     *
     */
    public static StateListDrawable newSelector(Context context,
                                                int idle, int pressed, int unable, int focus) {
        // A StateListDrawable uses the first state set the view satisfies, so this order decides
        // the result. A pressed, enabled view gets the pressed drawable. A disabled but focused
        // view gets the focus drawable, because {state_focused} is listed before {-state_enabled}.
        // The empty set comes last and catches every remaining case.
        StateListDrawable bg = new StateListDrawable();
        Drawable idleDrawable = idle == -1 ? null : context.getResources().getDrawable(idle);
        Drawable pressedDrawable = pressed == -1 ? null : context.getResources().getDrawable(pressed);
        Drawable focusedDrawable = focus == -1 ? null : context.getResources().getDrawable(focus);
        Drawable unableDrawable = unable == -1 ? null : context.getResources().getDrawable(unable);
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focusedDrawable);
        bg.addState(new int[]{android.R.attr.state_enabled}, idleDrawable);
        bg.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        bg.addState(new int[]{-android.R.attr.state_enabled}, unableDrawable);
//      默认状态
        bg.addState(new int[]{}, idleDrawable);
        return bg;
    }

    /**
     * 更改PopupMenu的样式
     */
    public void setMenuBackground() {
        // An inflater accepts only one factory, so calling this twice on the same activity throws.
        activity.getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, final Context context, final
            AttributeSet attrs) {
                if (name.equalsIgnoreCase("com.android.internal.view.menu" +
                        ".ListMenuItemView")) {
                    try {
                        // asSubclass throws if the loaded class is not a ViewGroup; the catch
                        // below handles that.
                        Class<? extends ViewGroup> wordClass = context.getClassLoader().loadClass(name).asSubclass(ViewGroup.class);
                        // 通过构造器创建ViewGroup实例对象
                        Constructor<? extends ViewGroup> wordClassCon = wordClass.getConstructor(constructorSignature);
                        // 创建ViewGroup对象
                        final ViewGroup view = wordClassCon.newInstance(context, attrs);
                        // The styling is posted to run after the current work. When the factory
                        // returns, the inflater has not yet added the item's children.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                //设置背景样式包括普通状态，点击状态，聚焦状态等
                                view.setBackground(newSelector(context, bgColor, R.color.main_color_four, -1, -1));
                                List<View> ls = getAllChildren(view);
                                for (int i = 0; i < ls.size(); i++) {
                                    View v = ls.get(i);
                                    if (v instanceof TextView) {
                                        TextView textView = (TextView) v;
                                        textView.setTextColor(context.getResources().getColor(textColor));
                                        textView.setTextSize(textSize);
                                    }
                                }
                            }
                        });
                        // A non-null return makes the inflater use this instance instead of
                        // creating its own.
                        return view;
                    } catch (Exception e) {
                        // After a failure, control falls through to return null, so the item is
                        // created by default and left unstyled.
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
    }
}
