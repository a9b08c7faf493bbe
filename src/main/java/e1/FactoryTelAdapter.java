package e1;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.util.SelranoUtil;
import x1.FactoryServiceBean;

/**
 * A factory's service telephone numbers: the area in the app's language and the number. A row
 * carries its entry as tag.
 */
public class FactoryTelAdapter extends BaseAdapter {

    private final Context context;
    private List<FactoryServiceBean> tels;

    public FactoryTelAdapter(Context context, List<FactoryServiceBean> tels) {
        this.context = context;
        this.tels = tels;
    }

    public void setData(List<FactoryServiceBean> tels) {
        this.tels = tels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tels == null ? 0 : tels.size();
    }

    @Override
    public Object getItem(int position) {
        return tels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static String area(FactoryServiceBean bean) {
        switch (SelranoUtil.getLanguageType()) {
            case "tw": return bean.getAreaTw();
            case "en": return bean.getAreaEn();
            case "ja": return bean.getAreaJa();
            default: return bean.getAreaCn();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setPadding(30, 24, 30, 24);
            TextView area = new TextView(context);
            area.setTextColor(Color.BLACK);
            row.addView(area, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView tel = new TextView(context);
            tel.setTextColor(Color.rgb(0x1e, 0x88, 0xe5));
            row.addView(tel);
        }
        FactoryServiceBean bean = tels.get(position);
        ((TextView) row.getChildAt(0)).setText(area(bean));
        ((TextView) row.getChildAt(1)).setText(bean.getTel());
        row.setTag(bean);
        return row;
    }
}
