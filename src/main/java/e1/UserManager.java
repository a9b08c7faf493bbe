package e1;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import util.AccountHelper;
import x1.FactoryServiceBean;

/**
 * The call picker's drop-down of factories: one group per factory name, its service entries
 * (factory name and code in the app's language) as children, the chosen code marked. A child
 * carries its entry as tag for the item listener.
 */
public class UserManager extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> names;
    private final List<List<FactoryServiceBean>> groups;
    private final View.OnClickListener itemListener;
    private String selectedCode;

    public UserManager(Context context, List<String> names, List<List<FactoryServiceBean>> groups,
                       View.OnClickListener itemListener) {
        this.context = context;
        this.names = names;
        this.groups = groups;
        this.itemListener = itemListener;
    }

    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    static String factoryName(FactoryServiceBean bean) {
        String language = AccountHelper.getLanguage();
        if ("tw".equals(language)) return bean.getFactoryTw();
        if ("en".equals(language)) return bean.getFactoryEn();
        if ("ja".equals(language)) return bean.getFactoryJa();
        return bean.getFactoryCn();
    }

    @Override
    public int getGroupCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups == null || groupPosition >= groups.size() || groups.get(groupPosition) == null
            ? 0 : groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return names.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(30, 16, 30, 16);
        view.setTextColor(Color.DKGRAY);
        view.setText(names.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(60, 20, 30, 20);
        FactoryServiceBean bean = groups.get(groupPosition).get(childPosition);
        boolean chosen = bean.getFactoryCode() != null && bean.getFactoryCode().equals(selectedCode);
        view.setTextColor(chosen ? Color.rgb(0x1e, 0x88, 0xe5) : Color.BLACK);
        view.setText(factoryName(bean) + " " + bean.getFactoryCode());
        view.setTag(bean);
        view.setOnClickListener(itemListener);
        return view;
    }
}
