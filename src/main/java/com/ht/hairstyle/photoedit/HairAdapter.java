/*
 * Shows a list of image URI strings in a RecyclerView, loading each with Picasso into the
 * ImageView of an item_hair row after scaling it to one fixed row height. A tap on an image is
 * passed, with the adapter position at tap time, to the listener given to setOnItemClickListener.
 */
package com.ht.hairstyle.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ht.hairstyle.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class HairAdapter extends RecyclerView.Adapter {

	private Context context;
	private ArrayList<String> items;

	private ItemClickListener listener;
	/**
	 * Scales each loaded bitmap to the height from R.dimen.height_item_hair and keeps its aspect
	 * ratio; for example, a 400x800 source with a target height of 200 gives a width of 400 / 800
	 * * 200 = 100.
	 */
	Transformation transformation = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {
			int targetHeight = (int) context.getResources().getDimension(
					R.dimen.height_item_hair);
			// The cast to double keeps the ratio from being cut to an integer before it is
			// multiplied; otherwise any bitmap taller than it is wide would get width 0.
			int targetWidth = (int) ((double) source.getWidth()
					/ source.getHeight() * targetHeight);
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
					targetHeight, false);
			// The source is recycled only when a new bitmap was made, because recycling the
			// returned bitmap would leave Picasso nothing to draw.
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso uses this key in its cache key, so every result of this transformation
			// shares it.
			return "cropPosterTransformation";
		}
	};

	public HairAdapter(Context context, ArrayList<String> data) {
		this.context = context;
		this.items = data;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

		View v = LayoutInflater.from(context).inflate(R.layout.item_hair,
				viewGroup, false);
		return new ViewHolder(v);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they change when items move.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		Picasso.with(context).load(items.get(position))
				.transform(transformation)
				.into(((ViewHolder) viewHolder).imageView);
	}

	@Override
	public int getItemCount() {
		// A null list counts as an empty one.
		return items == null ? 0 : items.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView;

		public ViewHolder(View v) {
			super(v);
			imageView = v.findViewById(R.id.imgItem);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getAdapterPosition is read at click time, so it reflects the row's current
					// place in the list.
					listener.onItemClick(v, getAdapterPosition());
				}
			});
		}

	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

}
