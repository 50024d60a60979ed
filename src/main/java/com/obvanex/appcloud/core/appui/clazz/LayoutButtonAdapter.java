/*
 * Builds one selectable LayoutButton per JSON entry and hands them to an AdapterView, keeping at
 * most one button active at a time. setData parses and builds the buttons, attaches the shared
 * click listener to each, and registers the list with LayoutRegistry. The click listener first
 * deactivates every button, then activates the one whose style viewId matches. On the first
 * successful selection it subscribes to ValueChangeRegistry. After that, a changed attribute value
 * elsewhere selects the button whose configured attrs carry that value, by going through the same
 * click listener.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.layout.LayoutButton;
import com.obvanex.appcloud.core.layout.ValueChangeRegistry;
import com.obvanex.appcloud.core.layout.registry.LayoutRegistry;
import com.obvanex.appcloud.core.listener.ViewClickListener;
import com.obvanex.appcloud.core.style.ButtonStyle;
import com.obvanex.appcloud.util.QueryParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LayoutButtonAdapter extends BaseAdapter
{
    public List<LayoutButton> items = new ArrayList<LayoutButton>();

    /**
     * -1 means no button has been selected yet. setData keeps trying viewId 0 while it stays -1,
     * and setData never resets it.
     */
    public int selectedViewId = -1;
    protected JSONArray data;
    AppcloudActivity activity;
    public ViewClickListener listener;
    // 联动按钮的订阅(只登记一次)
    private ValueChangeRegistry.ValueChangeListener vcListener;

    public LayoutButtonAdapter(final AppcloudActivity activity)
    {
        this.activity = activity;

        listener = new ViewClickListener()
        {
            @Override
            public void onViewClick(final int id)
            {
                // Clearing every button first means the second loop's isActive check always
                // passes, so at most one button ends up active. If no viewId matches, all buttons
                // stay inactive and selectedViewId keeps its old value.
                for (int i = 0; i < items.size(); i++)
                {
                    final LayoutButton btn = items.get(i);
                    if (btn.isActive())
                    {
                        btn.setActive(false);
                    }
                }
                for (final LayoutButton btn : items)
                {
                    if (!btn.isActive())
                    {
                        if (id == btn.style.viewId)
                        {
                            Log.i(
                                    "~",
                                    "viewId:" + id + " btn.mStyle.mViewId:"
                                            + btn.style.viewId
                            );
                            btn.setActive(true);
                            // Later calls return early once the subscription exists, so the
                            // registry receives a single listener.
                            subscribeSelection();

                            selectedViewId = id;
                        }
                    }
                }
            }

        };
    }

    /**
     * 按属性条件查找按钮
     */
    public static LayoutButton findByAttribute(
            final List<LayoutButton> items,
            final String attr,
            final String value
    )
    {
        // Returns the first button whose style.attrs query string parses to contain attr with a
        // value equal to value, ignoring case; e.g. attrs "tab=News" matches ("tab", "news").
        // Buttons with null or empty attrs are skipped, and null is returned when none match.
        for (int i = 0; i < items.size(); i++)
        {
            final ButtonStyle style = items.get(i).style;
            final String query = style.attrs;
            if (query != null && query.length() > 0)
            {
                final Map<String, String> attrs = QueryParser.parse(query);
                if (attrs.containsKey(attr) && attrs.get(attr).equalsIgnoreCase(value))
                    return items.get(i);
            }
        }
        return null;
    }

    public final void subscribeSelection()
    {
        // 按配置属性订阅联动按钮
        if (vcListener != null)
        {
            return;
        }
        vcListener = new ValueChangeRegistry.ValueChangeListener()
        {

            @Override
            public void onValueChanged(final String url, final String attrName)
            {
                // The changed url is parsed as a query, and a button is looked up only when the
                // query carries attrName. A button that is already active is not clicked again, so
                // the current selection is not re-run.
                String val = null;
                final Map<String, String> m = QueryParser.parse(url);
                if (m.containsKey(attrName))
                {
                    val = m.get(attrName);
                }

                if (val != null && listener != null)
                {
                    final LayoutButton btn = findByAttribute(
                            items,
                            attrName,
                            val
                    );
                    if (btn != null && !btn.isActive())
                        listener.onViewClick(btn.style.viewId);
                }

            }

        };
        activity.layoutManager.valueChangeRegistry.addListener(vcListener);
    }

    @Override
    public final int getCount()
    {
        // Counts the JSON entries. setData builds one button per entry, so this equals the size of
        // items.
        return data == null ? 0 : data.length();
    }

    @Override
    public final Object getItem(final int position)
    {
        return position;
    }

    @Override
    public final long getItemId(final int position)
    {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        // Returns the prebuilt button itself and ignores convertView, so each position keeps its
        // own view instance.
        return items.get(position);
    }

    public final void setData(final JSONArray data)
    {
        this.data = data;
        // 新的按钮替换上一页面的按钮
        items.clear();
        // data must be non-null here, since its length is read without a check.
        for (int i = 0; i < data.length(); i++)
        {
            final JSONObject jso = data.optJSONObject(i);
            // 新的按钮
            final LayoutButton btn = new LayoutButton(activity);

            btn.parse(jso);
            btn.build();

            // 图片加载回调
            btn.iconLoader.setCallback(new ButtonIconLoader.BitmapLoadCallback()
            {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap)
                {
                }
            });
            // 加入表中
            items.add(btn);

            // 注册点击监听器
            btn.setOnViewClickListener(listener);
            // While nothing is selected, each iteration retries viewId 0. The button whose style
            // viewId is 0 is therefore activated as soon as it has been added, after which
            // selectedViewId is 0 and the retries stop.
            if (selectedViewId == -1)
            {
                listener.onViewClick(0);
            }

        }
        // The complete list is registered only after every button has been built and wired.
        LayoutRegistry.getInstance().register(activity, items);
    }
}
