package com.peldelia.emp.client.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeExpandListView;

import java.util.Map;

/**
 * 可展开列表适配器：templates = {"group": {tag: 控件}, "child": {tag: 控件}}，组的子项是它的 "subList"。
 * 组控件id = tag + 组号，子控件id = tag + 子项号 + 组号。
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

	private BaseActivity activity;
	private JSONArray items;
	private JSONObject templates;
	private String modelId;
	private Map<String, String> onClickTags;
	private NativeExpandListView model;

	public ExpandableAdapter(BaseActivity activity, JSONArray items, JSONObject templates, String modelId,
			Map<String, String> onClickTags, NativeExpandListView model) {
		this.activity = activity;
		this.items = items;
		this.templates = templates;
		this.modelId = modelId;
		this.onClickTags = onClickTags;
		this.model = model;
	}

	/**
	 * 只换数据，刷新由调用者 notifyDataSetChanged
	 */
	public void setDatas(JSONArray items) {
		this.items = items;
	}

	private JSONArray getSubList(int groupPosition) {
		JSONObject group = items.getJSONObject(groupPosition);
		return group == null ? null : group.getJSONArray("subList");
	}

	@Override
	public int getGroupCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray subList = getSubList(groupPosition);
		return subList == null ? 0 : subList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.getJSONObject(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getSubList(groupPosition).getJSONObject(childPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// 组行不挂tag点击，点组行由列表展开并报 onGroupItemClick
		return createRow(templates.getJSONObject("group"), (JSONObject) getGroup(groupPosition),
				String.valueOf(groupPosition), groupPosition, -1);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return createRow(templates.getJSONObject("child"), (JSONObject) getChild(groupPosition, childPosition),
				"" + childPosition + groupPosition, groupPosition, childPosition);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 按模板建一行；childPosition >= 0 时 onClickTags 里的控件报 onChildItemClick(group, child, tag, item)
	 */
	private View createRow(JSONObject template, final JSONObject item, String idSuffix,
			final int groupPosition, final int childPosition) {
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
			if (childPosition >= 0 && onClickTags != null && onClickTags.containsKey(tag)) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventManager.callBack(activity, modelId + "onChildItemClick", groupPosition,
								childPosition, tag, item);
					}
				});
			}
			row.addView(view);
		}
		return row;
	}
}
