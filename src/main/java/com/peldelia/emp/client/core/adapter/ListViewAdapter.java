package com.peldelia.emp.client.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;

import java.util.Map;

/**
 * 列表适配器：每行是一个横向LinearLayout，模板里每个tag一个控件。
 * 控件id = tag + 行号，value = 该行数据里同名字段。
 */
public class ListViewAdapter extends BaseAdapter {

	private BaseActivity activity;
	private JSONArray items;
	private JSONObject templates;
	private String modelId;
	private Map<String, String> onClickTags;
	private NativeListView model;

	public ListViewAdapter(BaseActivity activity, JSONArray items, JSONObject templates, String modelId,
			Map<String, String> onClickTags, NativeListView model) {
		this.activity = activity;
		this.items = items;
		this.templates = templates;
		this.modelId = modelId;
		this.onClickTags = onClickTags;
		this.model = model;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 每次重新创建行控件，这样 getObjectByKey(tag+row) 拿到的总是当前显示的控件
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		final JSONObject item = items.getJSONObject(position);
		for (final String tag : templates.keySet()) {
			JSONObject widget = new JSONObject();
			widget.putAll(templates.getJSONObject(tag));
			widget.put("id", tag + position);
			if (item != null && item.get(tag) != null) {
				widget.put("value", item.get(tag));
			}
			INativeUIModel uiModel = activity.createUIModel(widget);
			uiModel.render();
			View view = uiModel.getNativeWidget();
			if (onClickTags != null && onClickTags.containsKey(tag)) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventManager.callBack(activity, modelId + "onItemClick", position, tag, item);
					}
				});
			}
			row.addView(view);
		}
		return row;
	}
}
