/*
 * Grid adapter for promo apps. Each row shows an icon, a title and an installed check mark. The
 * adapter is also the click listener for every row, and it finds the clicked app through the tag
 * set on that row.
 */
package com.belvaren.talkingspunya.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaren.talkingspunya.R;

import java.util.List;

final class PromoAppAdapter extends ArrayAdapter<PromoAppItem> implements View.OnClickListener {
	private final PromoAppSelectionListener listener;

	public PromoAppAdapter(Context context, List<PromoAppItem> objects, PromoAppSelectionListener selectionListener) {
		// The -1 resource id is never used because getView inflates its own layout.
		super(context, -1, objects);
		this.listener = selectionListener;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		PromoAppItem item = getItem(position);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A new row is inflated for every call, and convertView is not reused.
		View result = inflater.inflate(R.layout.promo_app_item, null);
		ImageView icon = (ImageView) result.findViewById(R.id.promo_app_icon);
		TextView title = (TextView) result.findViewById(R.id.promo_app_title);
		ImageView installedIcon = (ImageView) result.findViewById(R.id.promo_app_icon_check);

		icon.setImageResource(item.getIconId());
		title.setText(item.getTitle());
		installedIcon.setVisibility(item.isInstalled() ? View.VISIBLE : View.INVISIBLE);

		// The tag is how onClick recovers which item was tapped.
		result.setTag(item);
		result.setOnClickListener(this);

		return result;
	}

	@Override
	public final void onClick(View v) {
		PromoAppItem item = (PromoAppItem) v.getTag();
		// Items without a package name are ignored, and so is a missing listener.
		if (listener != null && item.getPackageName() != null) {
			listener.onPromoAppSelected(item.getPackageName(), item.isInstalled(), item.getLink());
		}
	}
}
