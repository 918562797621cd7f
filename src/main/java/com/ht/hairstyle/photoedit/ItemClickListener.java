/*
 * Callback for a tapped list item, given the clicked view and its adapter position.
 */
package com.ht.hairstyle.photoedit;

import android.view.View;

public interface ItemClickListener {
	public void onItemClick(View view, int position);
}
