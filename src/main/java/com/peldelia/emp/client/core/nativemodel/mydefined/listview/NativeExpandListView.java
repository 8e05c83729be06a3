/*
 * Shows JSON data as an expandable list: groups come from the items array, each group's children
 * from its subList array, and templates describe how rows are drawn. creatUi must run first,
 * because it builds the view and registers this object as the group-expand and child-click
 * listener. render then reads the properties, builds an ExpandableAdapter over items and may
 * expand a default group. Clicks are reported through EventManager under the model id plus an
 * event name, with the clicked row's JSON. Expanding a group collapses the others.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.adapter.ExpandableAdapter;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.HashMap;
import java.util.Map;

public class NativeExpandListView extends BaseWidgetModel implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener {
	
	private static final long serialVersionUID = 2486164157786101883L;
	
	/**
	 * Group rows, each a JSON object whose subList array holds its child rows; appendItems and
	 * updateItem change this array in place instead of replacing it.
	 */
	private JSONArray items;
	
	private JSONObject templates;
	
	private EmpExpandListView nativeView = null;
	
	/**
	 * Used as a set: only the keys matter, and every value is an empty string.
	 */
	private Map<String, String> onClickTags = new HashMap<String, String>();

	public NativeExpandListView(BaseActivity context) {
		super(context);
		setType("emp-expandListView");
	}
	
	/**
	 * A value such as ["btn","img"] adds the keys btn and img. Keys from earlier calls stay,
	 * because the map is never cleared.
	 */
	private void setOnClickTags(String onClickTags){
		if(Tools.isStrEmpty(onClickTags))
				return;
		JSONArray tags = JSONArray.parseArray(onClickTags);
		if(tags != null){
			for(int i = 0;i < tags.size();i++){
				this.onClickTags.put(tags.getString(i), "");
			}
		}
	}
	
	/**
	 * Takes a params JSON with position and items. "bottom" appends the new items. Any other or
	 * missing position prepends them: with current [a,b] and new [c], the new array becomes
	 * [c,a,b] and is copied back into this.items, so the same array object is kept. Nothing is
	 * redrawn here; reLoad does that.
	 */
	public void appendItems(String paramsStr){
		if(paramsStr != null){
			JSONObject params = JSONObject.parseObject(paramsStr);
			String position = JsonUtil.getString(params, "position"); //"top"
			JSONArray items = JSONArray.parseArray(JsonUtil.getString(params, "items"));
			if("bottom".equals(position)){
				this.items.addAll(items);
			}else {
				items.addAll(this.items);
				this.items.clear();
				this.items.addAll(items);
			}
		}
	}

	@Override
	public void creatUi() {
		nativeView = new EmpExpandListView(this.context,modelId);
		nativeView.setCacheColorHint(android.R.color.transparent);// 拖动背景为黑色的解决办法
		setNativeWidget(nativeView);
		nativeView.setDivider(null); // 没有分割线
		nativeView.setOnGroupExpandListener(this);
		nativeView.setOnChildClickListener(this);
		nativeView.setGroupIndicator(null);
	}
	
	/**
	 * Returns null when the group or its subList is missing; out-of-range positions go straight to
	 * the array lookup.
	 */
	public JSONObject getChild(int groupPosition, int childRow){
		JSONObject group = this.items.getJSONObject(groupPosition);
		if(group != null){
			JSONArray child= group.getJSONArray("subList");
			if(child != null){
				return child.getJSONObject(childRow);
			}
		}
		return null;
	}

	public JSONArray getItems() {
		return items;
	}

	/**
	 * The key is the three strings joined in the order tag, row, group, e.g. tag "btn", row "2"
	 * and group "0" give "btn20".
	 */
	public String getModelByTag(String params){
		JSONObject p = JSONObject.parseObject(params);
		String group = p.getString("group");
		String child = p.getString("row");
		String tag = p.getString("tag");
		INativeUIModel model = this.context.getObjectByKey(tag+child+group);
		return model.getType();
	}
	
	@Override
	public String getValue() {
		return null;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The event name is the model id followed by onChildItemClick. Returning true marks the
		// click as handled.
		EventManager.callBack(this.context, getModelId()+"onChildItemClick",
				groupPosition,childPosition,"childListView",this
						.getChild(groupPosition, childPosition));

		return true;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		EventManager.callBack(this.context, getModelId()+"onGroupItemClick", groupPosition,"groupListView",items.get(groupPosition));
		
		// Collapses every other index so that only groupPosition stays open.
		int groupCount = nativeView.getCount();
		for (int i = 0; i < groupCount; i++) {
			if(i!= groupPosition){
				nativeView.collapseGroup(i);//收缩其他组
			}
		}
	}

	public void reLoad() {
		// adapter is first assigned in render, so this must run after render.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void render() {
		super.render();
		// items and templates must be parsed before the adapter is built further down.
		setItems(this.getProperty("items"));
		setTemplate(this.getProperty("template"));
		setDividerColor(this.getProperty("dividerColor"));
		setDividerHeight(this.getProperty("dividerHeight"));// 分割线高度
		setOnClickTags(this.getProperty("onClickTags"));
		// This runs after the colour and height setters, so "true" replaces them with a 1-pixel
		// black divider.
		setDividerVisible(this.getProperty("dividerVisible"));
		
		setEnablePullDown(this.getProperty("enablePullDown"));
		setEnablePullUp(this.getProperty("enablePullUp"));
		// The value is used as the pressed-state background for the row selector.
		String backgroundColor = this.getFinalProperty("itemBackgroundPress");

		nativeView.setCacheColorHint(android.R.color.transparent);// 拖动背景为黑色的解决办法
		
		nativeView.setCacheColorHint(Color.TRANSPARENT);
		
		nativeView.setSelector(ImageUtil.getDrawableByState(this.context, null, backgroundColor, null, 10, 10, 10, 10));
		// The header and pull-down distances are read only when enablePullDown was "true".
		// Distances are given in dp and converted to pixels.
		if(nativeView.isEnablePullDown()){
			setHeader(this.getProperty("header"));
			nativeView.setPullDownEndDistance(Tools.dip2px(this.context,this.getProperty("pullDownEndDistance")));
			nativeView.setPullDownDistance(Tools.dip2px(this.context,this.getProperty("pullDownDistance")));
		}
		if(nativeView.isEnablePullUp()){
			nativeView.setPullUpEndDistance(Tools.dip2px(this.context,this.getProperty("pullUpEndDistance")));
			nativeView.setPullUpDistance(Tools.dip2px(this.context,this.getProperty("pullUpDistance")));
			setFooter(this.getProperty("footer"));
		}
		
		if (items == null) {
			new RuntimeException("listView data 为null");
		}
		if (templates == null) {
			new RuntimeException("listView template为null");
		}
		adapter = new ExpandableAdapter(this.context, items, templates, this.getModelId(),onClickTags,this);
		nativeView.setAdapter(adapter);
		
		// Needs adapter for its group count, so it has to run after the adapter is set.
		setExpandGroup(this.getFinalProperty("expandGroup"));// 默认展开某行

	}
	
	private ExpandableAdapter adapter = null;
	/**
	 * Accepts any string Color.parseColor understands, such as #RRGGBB; an unknown colour throws
	 * IllegalArgumentException.
	 */
	public void setDividerColor(String dividercolor) {
		if (!Tools.isStrEmpty(dividercolor)) {

			nativeView
					.setDivider(new ColorDrawable(Color.parseColor(dividercolor)));
		}
	}

	public void setDividerHeight(String dividerHeight) {
		if (!Tools.isStrEmpty(dividerHeight)) {

			// The height is in raw pixels; a non-integer string throws NumberFormatException.
			nativeView.setDividerHeight(Integer.parseInt(dividerHeight));
		}
	}

	public void setDividerImage(String dividerImage) {
		if (!Tools.isStrEmpty(dividerImage)) {
			// Loads from the local image cache; if no bitmap comes back, the divider is left as it
			// was.
			Bitmap bit = ImageUtil.getIImageCache().getBitmapFromLocal(
					dividerImage, context, true);
			if (bit != null) {
				nativeView
						.setDivider(ImageUtil.bitmap2Drawable(bit));
			}
		}
	}

	/**
	 * Only the exact strings "true" and "false" do anything; other values are ignored.
	 */
	public void setDividerVisible(String value) {
		if (!Tools.isStrEmpty(value)) {
			if ("true".equals(value)) {
				nativeView.setDivider(new ColorDrawable(Color.BLACK));
				nativeView.setDividerHeight(1);
			}
			if ("false".equals(value)) {
				nativeView.setDivider(null);
			}
		}
	}

	@Override
	public void setValue(String value) {

	}

	public void setEnablePullDown(String v) {
		// Only the exact string "true" turns pulling on, and nothing here turns it off.
		if(!Tools.isStrEmpty(v) && "true".equals(v))
			nativeView.setEnablePullDown(true);
	}
	public void setEnablePullUp(String v) {
		if(!Tools.isStrEmpty(v) && "true".equals(v))
			nativeView.setEnablePullUp(true);

	}
	
	// 默认展开某行
	public void setExpandGroup(String expand){
		if(!Tools.isStrEmpty(expand)){
			int groups = adapter.getGroupCount();
			int expandGroup = Integer.parseInt(expand);
			// The test means index < group count: with 3 groups, "2" expands the last group and
			// "3" is ignored.
			if((expandGroup + 1) <= groups){
				nativeView.expandGroup(expandGroup);
			}
		}
	}

	/**
	 * Builds a UI model from the footer JSON, renders it and adds it as a list footer. It starts
	 * with full width and zero height.
	 */
	public void setFooter(String footerStr) {
		if(!Tools.isStrEmpty(footerStr)){
			JSONObject footer = JSONObject.parseObject(footerStr);
			if(footer != null){
				INativeUIModel footerView = context.createUIModel(footer);
				footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
				footerView.render();
				nativeView.addFooterView(footerView.getNativeWidget());
			}
		}
	}

	public void setHeader(String headerStr) {
		if(!Tools.isStrEmpty(headerStr)){
			JSONObject header = JSONObject.parseObject(headerStr);
			if(header != null){
				INativeUIModel headerView = context.createUIModel(header);
				headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
				headerView.render();
				nativeView.addHeaderView(headerView.getNativeWidget());
			}
		}
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}
	
	/**
	 * A null string leaves items as they are. Otherwise a new array is parsed and, if the adapter
	 * exists, passed to it.
	 */
	public void setItems(String items) {
		if(items != null){
			this.items = JSONArray.parseArray(items);
			if(adapter != null){
				adapter.setDatas(this.items);
			}
		}
	}

	public void setTemplate(String templates) {
		if(!Tools.isStrEmpty(templates))
		this.templates = JSONObject.parseObject(templates);
	}
	
	/**
	 * Replaces the child at row in group's subList with item, keeping its index, e.g.
	 * {group:0,row:1,item:{...}} swaps the second child of the first group. It then pushes the
	 * data to the adapter and redraws.
	 */
	public void updateItem(String params){
		JSONObject paramsObj = JSONObject.parseObject(params);
		int groupPosition = paramsObj.getIntValue("group");
		int childPosition = paramsObj.getIntValue("row");
		JSONObject data = paramsObj.getJSONObject("item");
		JSONArray contents = this.items.getJSONObject(groupPosition).getJSONArray("subList");
		contents.remove(childPosition);
		contents.add(childPosition, data);
		if(adapter != null){
			adapter.setDatas(this.items);
			adapter.notifyDataSetChanged();
		}
	}
}
