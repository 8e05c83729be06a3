package com.peldelia.emp.client.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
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

	public ExpandableAdapter(BaseActivity activity, JSONArray items, JSONObject templates, String modelId,
			Map<String, String> onClickTags, NativeExpandListView model) {
		this.activity = activity;
		this.items = items;
		this.templates = templates;
		this.modelId = modelId;
		this.onClickTags = onClickTags;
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
		return ListViewAdapter.createRow(activity, templates.getJSONObject("group"), (JSONObject) getGroup(groupPosition),
				String.valueOf(groupPosition), null, null);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return ListViewAdapter.createRow(activity, templates.getJSONObject("child"),
				(JSONObject) getChild(groupPosition, childPosition), "" + childPosition + groupPosition, onClickTags,
				modelId + "onChildItemClick", groupPosition, childPosition);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
