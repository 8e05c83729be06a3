package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * NativeListView 的外层控件：下拉头(head)在上，snapshot(内含列表)在下。
 */
public class ListViewContainer extends LinearLayout {

	public EmpListView listviewBody;
	public View snapshot;
	/** 下拉头，高度从0开始，由 EmpListView 拖动时改变 */
	View head;

	public ListViewContainer(Context context) {
		super(context);
	}

	public void addHead(View head) {
		this.head = head;
		addView(head, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
	}
}
