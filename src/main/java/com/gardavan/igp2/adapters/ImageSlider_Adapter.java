/*
 * PagerAdapter for an image slider: each page pairs a drawable resource ID with the title at the
 * same index, and the page view itself is the pager's key object. Pages are inflated on demand,
 * added to the container, and removed again in destroyItem.
 */
package com.gardavan.igp2.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavan.igp2.G;
import com.gardavan.igp2.R;
import com.gardavan.igp2.activities.MainActivity;

import java.util.ArrayList;

public class ImageSlider_Adapter extends PagerAdapter {
	private ArrayList<String> TITLES;
	private ArrayList<Integer> ResID;
	private LayoutInflater inflater;
	private Context context;
	private Activity activity;

	/**
	 * ResID must have at least as many entries as TITLES, because the page count comes from TITLES
	 * alone; the inflater is built from G.context, not from the context argument.
	 */
	public ImageSlider_Adapter(Context context,Activity activity, ArrayList<Integer> ResID, ArrayList<String> TITLES) {
		this.context = context;
		this.activity = activity;
		this.TITLES = TITLES;
		this.ResID = ResID;
		inflater = LayoutInflater.from(G.context);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return TITLES.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View myImageLayout = inflater.inflate(R.layout.viewpager_slidingimages, view, false);
		assert myImageLayout != null;
		ImageView myImage = myImageLayout.findViewById(R.id.image);


		TextView txtTitle = myImageLayout.findViewById(R.id.txtTitle);

		TextView txt1 = myImageLayout.findViewById(R.id.txt1);
		TextView txt2 = myImageLayout.findViewById(R.id.txt2);
		TextView txt3 = myImageLayout.findViewById(R.id.txt3);

		LinearLayout lyl1 = myImageLayout.findViewById(R.id.lyl1);
		LinearLayout lyl2 = myImageLayout.findViewById(R.id.lyl2);



		myImage.setImageResource(ResID.get(position));

		// The title and both string resources pass through G.farsiNumeric before display.
		txtTitle.setText(G.farsiNumeric(TITLES.get(position)));

		txt1.setText(G.farsiNumeric(context.getResources().getString(R.string.newTitle1)));
		txt2.setText(G.farsiNumeric(context.getResources().getString(R.string.newTitle2)));

		// A page whose resource ID equals 6 shows the second layout, with two links that open
		// MainActivity and finish this activity; txt2 also sends fraNum 0 and txt3 sends no extra.
		// Every other page shows the first layout.
		if ( ResID.get(position)==6){

			lyl1.setVisibility(View.GONE);
			lyl2.setVisibility(View.VISIBLE);

			txt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity,  MainActivity.class);
					i.putExtra("fraNum",0);
					activity.startActivity(i);
					activity.finish();

				}
			});
			txt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity,  MainActivity.class);
					activity.startActivity(i);
					activity.finish();

				}
			});
		}

		else {

			lyl1.setVisibility(View.VISIBLE);
			lyl2.setVisibility(View.GONE);
		}

		myImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});


		// The view is added at index 0 and also returned, so isViewFromObject can match the page
		// to it by equality.
		view.addView(myImageLayout, 0);
		return myImageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
