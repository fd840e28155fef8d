/*
 * Callback for a tap on a list item, passing the tapped view, its item object and its position.
 */
package com.k12.teacher.frag.home;

import android.view.View;

public interface OnRecyclerViewItemClickListener {

	void onItemClick(View view, Object object, int position);
}
