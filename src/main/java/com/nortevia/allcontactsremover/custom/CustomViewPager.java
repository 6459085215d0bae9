/*
 * A ViewPager whose finger swiping can be switched off while paging through setCurrentItem still
 * works. Swiping is on after either constructor.
 */
package com.nortevia.allcontactsremover.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

	private boolean swipeEnabled;
	
	public CustomViewPager(Context context) {
		super(context);
		swipeEnabled=true;
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		swipeEnabled=true;
	}

	@Override
	protected boolean canScroll(View v, boolean direction, int x, int startX, int endX) {
		 // ViewPager does not take a drag that a child says it can scroll, so answering true for
		 // every view stops swipe paging.
		 if (!swipeEnabled) {
	            return true;
	        }
		return super.canScroll(v, direction, x, startX, endX);
		
	}
	public void setSwipeEnabled(boolean enabled){
		this.swipeEnabled=enabled;
	}
}
