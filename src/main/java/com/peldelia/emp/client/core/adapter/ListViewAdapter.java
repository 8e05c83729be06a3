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

import java.util.Arrays;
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

	public ListViewAdapter(BaseActivity activity, JSONArray items, JSONObject templates, String modelId,
			Map<String, String> onClickTags, NativeListView model) {
		this.activity = activity;
		this.items = items;
		this.templates = templates;
		this.modelId = modelId;
		this.onClickTags = onClickTags;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		return createRow(activity, templates, items.getJSONObject(position), String.valueOf(position), onClickTags,
				modelId + "onItemClick", position);
	}

	/**
	 * 按模板建一行：每个tag一个控件，id = tag + idSuffix，value = 数据里同名字段。
	 * onClickTags 里的控件被点时报 event(clickArgs..., tag, item)
	 */
	static LinearLayout createRow(final BaseActivity activity, JSONObject template, final JSONObject item,
			String idSuffix, Map<String, String> onClickTags, final String event, final Object... clickArgs) {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		if (template == null) {
			return row;
		}
		for (final String tag : template.keySet()) {
			JSONObject widget = new JSONObject();
			widget.putAll(template.getJSONObject(tag));
			widget.put("id", tag + idSuffix);
			if (item != null && item.get(tag) != null) {
				widget.put("value", item.get(tag));
			}
			INativeUIModel uiModel = activity.createUIModel(widget);
			uiModel.render();
			View view = uiModel.getNativeWidget();
			if (onClickTags != null && onClickTags.containsKey(tag)) {
				final Object[] args = Arrays.copyOf(clickArgs, clickArgs.length + 2);
				args[clickArgs.length] = tag;
				args[clickArgs.length + 1] = item;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventManager.callBack(activity, event, args);
					}
				});
			}
			row.addView(view);
		}
		return row;
	}
}
