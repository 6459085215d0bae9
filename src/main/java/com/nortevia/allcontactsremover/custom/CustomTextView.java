/*
 * Gives a TextView a font loaded from the app's assets. The two constructors that receive XML
 * attributes read the fontAsset attribute and pass it to loadTypeface. The context-only
 * constructor reads nothing, so that view keeps the default typeface until loadTypeface is called
 * directly.
 */
package com.nortevia.allcontactsremover.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nortevia.allcontactsremover.R;

public class CustomTextView extends TextView {

	/**
	 * Built from code with no attribute set, so no font is applied here.
	 */
	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	/**
	 * Only the fontAsset attribute is read, as the asset path. Recycling afterwards returns the
	 * TypedArray to the shared pool.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView
		        );

		String typeFaceName = a.getString(R.styleable.CustomTextView_fontAsset);
		loadTypeface(context,typeFaceName);

		a.recycle();
	}

	/**
	 * Any exception from Typeface.createFromAsset, such as a missing asset file, is logged and
	 * returned as false, and the view keeps the typeface it had. True means the new typeface was
	 * set.
	 */
	public boolean loadTypeface(Context context, String typeFaceName) {		 
		Typeface typeface;
		try{
		// load typeface
		  typeface = Typeface.createFromAsset(context.getAssets(), typeFaceName);		 
		
		}catch(Exception e){
			DebugLog.log("CustomTextView: Could not get typeface: "+e.getMessage());
			return false;
		}
			setTypeface(typeface);		 
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
