/*
 * A white RelativeLayout whose only child is a ListView sized to fill it. The view gives the list
 * no adapter or items, so callers reach the list through the getter to fill it and handle its
 * clicks.
 */
package com.daltevio.imagepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class ImageSelectPopupView extends RelativeLayout {
	
	private final ListView mListView;
	
	public ImageSelectPopupView(Context context) {
		super(context);
		setGravity(Gravity.NO_GRAVITY);
		setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		mListView = new ListView(context);
		
		LayoutParams mListViewRLP = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mListViewRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		addView(mListView,mListViewRLP);
	}
	
	public ListView getmListView()
	{
		return mListView;
	}

}
