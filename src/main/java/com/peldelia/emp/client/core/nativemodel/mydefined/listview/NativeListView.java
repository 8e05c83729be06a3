/*
 * Shows JSON rows in an EmpListView placed inside a ListViewContainer; getNativeWidget returns
 * that container instead of the list. The constructor creates an empty items array and the
 * container. creatUi builds the list view and nests it in a full-size snapshot LinearLayout inside
 * the container. render applies the pull settings, items, template and dividers, builds a
 * ListViewAdapter when a template exists, and installs click and long-click listeners. Those
 * listeners report the clicked row's JSON through EventManager under the model id plus an event
 * name.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.adapter.ListViewAdapter;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.HashMap;
import java.util.Map;

public class NativeListView extends BaseWidgetModel {
	private static final long serialVersionUID = 2486164157786101883L;
	
	private JSONArray items;
	private JSONObject templates = null;
	/**
	 * Added to every clicked position before items is indexed; this class never changes it from 0.
	 */
	private int rowIndexOffset = 0;
	private ListViewContainer container = null;

	public NativeListView(BaseActivity context) {
		super(context);
		// Created here so that setItems(String) and appendItems can fill this one array in place.
		items = new JSONArray();
		container = new ListViewContainer(context);
		container.setOrientation(LinearLayout.VERTICAL);
		setType("emp-listView");
	}
	
	private Map<String,String> onClickTags = new HashMap<String,String>();
	
	/**
	 * Adds each string of a JSON array as a key with an empty value; keys from earlier calls are
	 * kept.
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
	 * "bottom" appends the new rows; any other position prepends them, e.g. current [a,b] plus new
	 * [c] becomes [c,a,b] in the same array object. No redraw happens here.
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
	
	EmpListView nativeView = null;
	
	@Override
	public void creatUi() {
		nativeView = new EmpListView(this.context,modelId);
		container.listviewBody = nativeView;
		nativeView.setCacheColorHint(android.R.color.transparent);// 拖动背景为黑色的解决办法
		setNativeWidget(nativeView);
		 nativeView.setCacheColorHint(Color.TRANSPARENT);
		 // The pressed-row selector is set here from itemBackgroundPress, at view creation.
		 String backgroundColor = this.getFinalProperty("itemBackgroundPress");
		 nativeView.setSelector(ImageUtil.getDrawableByState(this.context, null, backgroundColor, null, 10, 10, 10, 10));
		container.listviewBody.setDrawingCacheEnabled(true);
		// The snapshot layout fills the container and holds the list view; headers go into the
		// container through addHead.
		container.snapshot = new LinearLayout(context);
		LinearLayout.LayoutParams	pllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.MATCH_PARENT);
		container.snapshot.setLayoutParams(pllp);
		((LinearLayout) container.snapshot).addView(nativeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		container.addView(container.snapshot);
		// Gives the list view a back-reference to the container that wraps it.
		nativeView.container=container;
	}

	public JSONArray getItems() {
		return items;
	}

	public String getModelByTag(String params){
		JSONObject obj = JSONObject.parseObject(params);
		String index = obj.getString("row");
		String tag = obj.getString("tag");
		// The key is tag followed by row, e.g. "btn" and "3" give "btn3".
		INativeUIModel model = this.context.getObjectByKey(tag+index);
		return model.getType();
	}
	@Override
	public View getNativeWidget() {
		return container;
	}

	public Map<String, String> getOnClickTags() {
		return onClickTags;
	}

	@Override
	public String getValue() {
		return null;
	}
	
	public String isScrollBottom(){
		// The result holds "true" when the last visible position is the list's last position. The
		// count includes any footer views added to the list.
		Log.d("listview,nativeView.getFirstVisiblePosition()", ""+nativeView.getFirstVisiblePosition());
		return ResultUtil.getSuccessResult((nativeView.getLastVisiblePosition() == (nativeView.getCount() -1))+"").toString();
	}
	public String isScrollTop(){
		// The result holds "true" when position 0 is the first visible row.
		return ResultUtil.getSuccessResult(((nativeView.getFirstVisiblePosition()) == 0)+"").toString();
	}

	public void reLoad() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void render() {
		super.render();
		

			// The pull flags must be set first, because the header and footer checks below read
			// them.
			setEnablePullDown(this.getProperty("enablePullDown"));
			setEnablePullUp(this.getProperty("enablePullUp"));
			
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
			
			setItems(this.getProperty("items"));
			setTemplate(this.getProperty("template"));
			// Order matters: dividerVisible and dividerColor can each set a 1-pixel height, and an
			// explicit dividerHeight then overrides it.
			setDividerVisible(this.getProperty("dividerVisible"));
			setDividerColor(this.getProperty("dividerColor"));
			setDividerHeight(this.getProperty("dividerHeight"));//分割线高度
			setOnClickTags(this.getProperty("onClickTags"));
			
			nativeView.setCacheColorHint(Color.TRANSPARENT);
			
			
			if (templates == null) {
				new RuntimeException("listView template为null");
			}
			// setTemplate already builds an adapter when none exists. This block builds a new one
			// anyway, so after render the list uses the adapter made here whenever templates is
			// set.
			if (templates != null) {
				adapter = new ListViewAdapter(this.context, items, templates, this.getModelId(),onClickTags,this);
				nativeView.setAdapter(adapter);
			}
			// Applied after the adapter is set, so the selected position refers to loaded rows.
			setSelection(this.getProperty("selection"));
			
			// 监听autolistView
			nativeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The size check skips positions past the data, such as a footer: with 5
					// items, a footer at position 5 sends no event.
					position = rowIndexOffset + position;
					if (items.size() > position)
						EventManager.callBack(context, getModelId()+"onItemClick",
								position,"LISTVIEWROW",items.get(position));
				}
			});
			
			nativeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					position = rowIndexOffset + position;
					if (items.size() > position)
						EventManager.callBack(context, getModelId()+"onItemLongClick",
								position,"LISTVIEWROW",items.get(position));
					// Returning false reports the long press as not consumed.
					return false;
				}
			});

	}
	public void scrollTo(String value){
		System.out.println("scrollTo"+value);
		int offset=Integer.parseInt(value);
		// View.scrollTo moves the content to an absolute pixel offset; it does not pick a row.
		nativeView.scrollTo(0, offset);
		
	}
	public void setDividerColor(String dividercolor) {
		if (!Tools.isStrEmpty(dividercolor)) {
			nativeView.setDivider(new ColorDrawable(Color
					.parseColor(dividercolor)));
			// Setting a colour also sets the divider height to 1 pixel.
			nativeView.setDividerHeight(1);
		}
	}

	public void setDividerHeight(String dividerHeight) {
		if (!Tools.isStrEmpty(dividerHeight)) {

			nativeView.setDividerHeight(Integer.parseInt(dividerHeight));
		}
	}

	public void setDividerImage(String dividerImage) {
		if (!Tools.isStrEmpty(dividerImage)) {
			Bitmap bit = ImageUtil.getIImageCache().getBitmapFromLocal(
					dividerImage, context, true);
			if (bit != null) {
				nativeView
						.setDivider(ImageUtil.bitmap2Drawable(bit));
			}
		}
	}

	/**
	 * "true" sets a 1-pixel black divider and "false" removes it; other values are ignored.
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

	public void setEnablePullDown(String v) {
		if(!Tools.isStrEmpty(v) && "true".equals(v))
			nativeView.setEnablePullDown(true);
	}
	public void setEnablePullUp(String v) {
		if(!Tools.isStrEmpty(v) && "true".equals(v))
			nativeView.setEnablePullUp(true);

	}
	@Override
	public void setValue(String value) {

	}
	
	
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
				View widget = headerView.getNativeWidget();
				// The header goes into the container, not into the list's header views, so it
				// takes no list position and click positions stay aligned with items.
				container.addHead(widget);
			}
		}
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}
	
	/**
	 * Clears and refills the existing array, so the adapter built over it keeps the same object. A
	 * null string leaves items as they are.
	 */
	public void setItems(String items) {
		if(items != null){
			this.items.clear();
			this.items.addAll(JSONArray.parseArray(items));
		}
	}

	public void setOnClickModelId(String onClickModelId) {

	}
	

	public void setOnClickTags(Map<String, String> onClicktags) {
		this.onClickTags = onClicktags;
	}
	public void setScollorOffset(String value) {
		System.out.println("setScollorOffset"+value);
		int offset=Integer.parseInt(value);
		// The value is negated, so "40" lowers the vertical scroll position by 40 pixels.
		nativeView.scrollBy(0, -offset);

	}
	public void setSelection(String value) {
		if (!Tools.isStrEmpty(value)) {
			nativeView.setSelection(
				Integer.parseInt(value));
		}
	}
	
	public void setTemplate(String templates) {
		if(!Tools.isStrEmpty(templates)){
			this.templates = JSONObject.parseObject(templates);
			// An adapter is created here only if none exists yet; later templates just replace the
			// stored JSON.
			if(adapter == null){
				adapter = new ListViewAdapter(this.context, items,this.templates, this.getModelId(),onClickTags,this);
				nativeView.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * Replaces the row at index row with item, keeping its index. No redraw happens here; reLoad
	 * shows the change.
	 */
	public void updateItem(String params){
		JSONObject paramsObj = JSONObject.parseObject(params);
		int childPosition = paramsObj.getIntValue("row");
		JSONObject data = paramsObj.getJSONObject("item");
		this.items.remove(childPosition);
		this.items.add(childPosition, data);
		
	}
	
	ListViewAdapter adapter = null;
}
