/*
 * A horizontal picker panel that lists either 442 hair asset URIs (type 0) or 11 background frames
 * (any other type). The type comes from the "KEY_DATA" argument set in newInstance. HairAdapter
 * shows the list; a tap opens the chosen asset through AssetManager, decodes a Drawable and passes
 * it to MainActivity.getInstance() as hair or as a background. The close button asks the activity
 * to remove the panel for this type.
 */
package com.ht.hairstyle.photoedit.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ht.hairstyle.R;
import com.ht.hairstyle.photoedit.HairAdapter;
import com.ht.hairstyle.photoedit.ItemClickListener;
import com.ht.hairstyle.photoedit.MainActivity;
import com.ht.hairstyle.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class HairFragment extends Fragment {
	private RecyclerView recyclerView;
	private ArrayList<String> items;
	private int type;

	private Button closeButton;

	public static HairFragment newInstance(int type) {
		// The type is stored in the fragment's arguments rather than a field, so onCreateView can
		// read it again after the fragment is recreated.
		Bundle bundle = new Bundle();
		bundle.putInt("KEY_DATA", type);
		HairFragment f = new HairFragment();
		f.setArguments(bundle);
		return f;
	}

	public ArrayList<String> getHairUrls() {
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < 442; i++) {
			result.add("file:///android_asset/hairs/g" + (i + 1) + ".zu");
		}
		return result;
	}

	public ArrayList<String> getBackgroundUrls() {
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < 11; i++) {
			// Names run from frame0.png to frame10.png, with no offset on i.
			result.add("file:///android_asset/backgrounds/frame" + i + ".png");
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hair, container,
				false);
		closeButton = rootView.findViewById(R.id.im_close);

		recyclerView = rootView.findViewById(R.id.recycleView);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);

		// init data
		type = getArguments().getInt("KEY_DATA", 0);
		if (type == 0)
			items = getHairUrls();
		else
			items = getBackgroundUrls();
		final HairAdapter adapter = new HairAdapter(getActivity(), items);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Drawable drawable = null;
				String loadUrl = items.get(position).replace("file:///android_asset/", "");
				try {
					InputStream stream = getActivity().getAssets().open(loadUrl);
					drawable = Drawable.createFromStream(stream, null);
					stream.close();
				} catch (IOException e) {
					// When the asset cannot be opened, the ic_error drawable is added in its
					// place.
					drawable = getResources().getDrawable(R.drawable.ic_error);
					LogUtil.logInfo("ERROR", e.toString());
				}
				// The type read in onCreateView decides whether the drawable becomes hair or the
				// background.
				if (type == 0)
					MainActivity.getInstance().addHair(drawable);
				else
					MainActivity.getInstance().addBackground(drawable);
			}
		});

        // clickListener is a field set when the fragment is built, so it already exists here.
        closeButton.setOnClickListener(clickListener);

		return rootView;

	}
	
	/**
	 * Close asks MainActivity to remove the panel for this list's type.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Passes this panel's type, so MainActivity removes the matching hair or background
			// fragment.
			MainActivity.getInstance().closeFragment(type);
		}
	};

}
