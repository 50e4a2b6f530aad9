/*
 * Binds a list of Template records to list rows showing name, camera, email recipient, description
 * and scheduling start, and lets each row edit or toggle its schedule. Rows are recycled, with
 * their child views cached in a ViewHolder kept in the row's tag. The edit button opens
 * AddTemplateActivity with the template and the current row count. The scheduling button flips the
 * status between 0 and 1, sets or cancels the alarm, stores the new status through the DAO and
 * broadcasts SERVICE_STATUS_CHANGED with the status and row position. The in-memory Template
 * objects are not changed by this adapter.
 */
package com.belrorio.photoscheduler.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorio.photoscheduler.AddTemplateActivity;
import com.belrorio.photoscheduler.R;
import com.belrorio.photoscheduler.dao.DBHelper;
import com.belrorio.photoscheduler.dao.TemplateDAO;
import com.belrorio.photoscheduler.model.Template;
import com.belrorio.photoscheduler.receiver.AlarmReceiver;
import com.belrorio.photoscheduler.util.DateHelper;
import com.belrorio.photoscheduler.util.Globals;

import java.util.List;

public class ListTemplatesAdapter extends BaseAdapter {

	public static final String TAG = "ListTemplatesAdapter";

	private LayoutInflater mInflater;

	private Context mContext;

	/** The list that contains all the items */
	private List<Template> mItems;

	private TemplateDAO mTemplateDao;

	private Resources res;

	/**
	 * The item list may be null; every accessor below treats null like an empty list. Resources
	 * are cached to resolve drawables, icons and colors.
	 */
	public ListTemplatesAdapter(Context context, List<Template> items, TemplateDAO templateDAO) {
		setItems(items);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mTemplateDao = templateDAO;

		res = mContext.getResources();
	}

	@Override
	public int getCount() {
		// Null or empty list gives zero rows.
		return this.getItems() != null && !this.getItems().isEmpty() ? this.getItems().size() : 0;
	}

	@Override
	public Template getItem(int position) {
		// Returns null for a null or empty list; otherwise the position must be in range or
		// List.get throws.
		return (this.getItems() != null && !this.getItems().isEmpty() ? this.getItems().get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// With no items the position itself serves as the id.
		return (this.getItems() != null && !this.getItems().isEmpty() ? this.getItems().get(position).getId() : position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Views are inflated and looked up once per row; a recycled row takes its holder back from
		// the tag.
		if (convertView == null)
		{

			convertView = mInflater.inflate(R.layout.list_item_template, parent, false);

			holder = new ViewHolder();

			holder.tName = (TextView) convertView.findViewById(R.id.tName);
			holder.tCameraType = (TextView) convertView.findViewById(R.id.tCameraType);
			holder.tEmailRecipient = (TextView) convertView.findViewById(R.id.tEmailRecipient);
			holder.tDescription = (TextView) convertView.findViewById(R.id.tDescription);
			holder.tScheduling = (TextView) convertView.findViewById(R.id.tScheduling);
			holder.bEdit = (ImageButton) convertView.findViewById(R.id.bEdit);
			holder.bScheduling = (ImageButton) convertView.findViewById(R.id.bScheduling);
			holder.iStatus = (ImageView) convertView.findViewById(R.id.iStatus);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		Template template = this.getItem(position);

		if (template != null)
		{

			holder.tName.setText(template.getName());
			holder.tName.setVisibility((Globals.isValidValue(template.getName()) ? View.VISIBLE : View.GONE));

			// A camera type of 1 is shown as front; every other value, including 0, is shown as
			// back.
			holder.tCameraType.setText((template.getCameraType() == 1 ? "Front camera" : "Back camera"));

			holder.tEmailRecipient.setText(template.getEmailRecipient());
			
			// The recipient is shown only when sending email is enabled (flag 1) and the recipient
			// passes isValidValue.
			boolean showEmailRecipient = template.getSendEmail() == 1 && Globals.isValidValue(template.getEmailRecipient());
			
			holder.tEmailRecipient.setVisibility((showEmailRecipient ? View.VISIBLE : View.GONE));

			holder.tDescription.setText(template.getDescription());
			holder.tDescription.setVisibility((Globals.isValidValue(template.getDescription()) ? View.VISIBLE : View.GONE));
			
			/* [0] holds the date, [1] the time */
			String scheduling[] = null;

			// With a start time of 0 or less, scheduling stays null and no text is set, so a
			// recycled row keeps its previous text; visibility is then decided by isValidValue on
			// null.
			if (template.getSchedulingDateStart() > 0)
			{				
				scheduling = Globals.getTime(template.getSchedulingDateStart(), mContext, null, null);
				holder.tScheduling.setText(scheduling[0] + " (" + scheduling[1] + ")");
			}
			
			holder.tScheduling.setTextColor(getTextColor(template.getSchedulingStatus(), mContext));
			holder.tScheduling.setVisibility((Globals.isValidValue(scheduling) ? View.VISIBLE : View.GONE));			
			// Listeners are created again on every bind because a recycled row must act on the
			// template now shown at this position.
			holder.bEdit.setOnClickListener(new EditListener(template));
			// Keeping the buttons unfocusable stops them from taking focus away from the list
			// row's own clicks.
			holder.bEdit.setFocusable(false);			
			holder.bScheduling.setBackgroundResource(getBackgroundResource(template.getSchedulingStatus(), mContext));
			holder.bScheduling.setOnClickListener(new ChangeSchedulingStatusListener(template, position));
			holder.bScheduling.setImageResource(getImageResource(template.getSchedulingRepeat(), mContext));
			holder.bScheduling.setFocusable(false);			
			// INVISIBLE keeps the icon's space so rows stay aligned when email is off.
			holder.iStatus.setVisibility((template.getSendEmail() == 1 ? View.VISIBLE : View.INVISIBLE));			

		}

		return convertView;

	}

	/**
	 * @return the items
	 */
	public List<Template> getItems() {
		return mItems;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(List<Template> items) {
		this.mItems = items;
	}

	private final class EditListener implements View.OnClickListener {

		private final Template parent;

		private EditListener(Template parent) {
			this.parent = parent;
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.bEdit)
			{

				Bundle extras = new Bundle();
				extras.putSerializable("template", parent);
				// The current row count is passed along with the serialized template.
				extras.putInt("extra_list_size", getCount());

				// FLAG_ACTIVITY_NEW_TASK allows starting the activity from a context that is not
				// an Activity.
				Globals.startGenericActivity(mContext, extras, Intent.FLAG_ACTIVITY_NEW_TASK, AddTemplateActivity.class);
			}

		}
	}

	private final class ChangeSchedulingStatusListener implements View.OnClickListener
	{

		private final Template parent;
		private final int position;

		private ChangeSchedulingStatusListener(Template parent, int position) {
			this.parent = parent;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.bScheduling)
			{

				// Toggle: status 1 becomes 0, and any other value becomes 1, so 0 gives 1 and 2
				// also gives 1.
				int status = (parent.getSchedulingStatus() == 1 ? 0 : 1);

				if (status == 1)
				{
					// Switching on requires a start date that is valid relative to now; otherwise
					// a toast is shown and nothing is scheduled or stored.
					if (!DateHelper.isValidSchedulingDateStart(DateHelper.getCurrentDate(), parent.getSchedulingDateStart()))
					{
						Globals.showToastMessage(res.getString(R.string.invalid_date), mContext);
						return;
					}
				}

				if (status == 1)
				{
					// The alarm is set up from the template's scheduling fields and identified by
					// its scheduling id, which cancelAlarm uses to remove it.
					AlarmReceiver.setAlarm(mContext, parent.getSchedulingDateStart(), parent.getSchedulingDateEnd(), parent.getSchedulingInterval(), 
											parent.getSchedulingIntervalMultiplier(), parent.getSchedulingConfirmTask(), parent.getSchedulingRepeat(), 
											parent.getSchedulingId(), parent.getId());
				} else
				{
					AlarmReceiver.cancelAlarm(mContext, parent.getSchedulingId());
				}

				// The new status is stored after the alarm change; the Template shown in the row
				// keeps its old status.
				mTemplateDao.updateTemplate(status, parent.getId(), DBHelper.COLUMN_TEMPLATE_SCHEDULING_STATUS);

				Globals.showToastMessage((status == 1 ? res.getString(R.string.scheduling_on) : res.getString(R.string.scheduling_off)),
						mContext);

				// Broadcasts the new status and row position so listeners elsewhere can react to
				// the change.
				Intent intent = new Intent();
				intent.setAction("com.belrorio.photoscheduler.SERVICE_STATUS_CHANGED");
				intent.putExtra("STATUS", status);
				intent.putExtra("POSITION", position);
				mContext.sendBroadcast(intent);
			}

		}
	}

	class ViewHolder {

		TextView tName;
		TextView tCameraType;
		TextView tEmailRecipient;
		TextView tDescription;
		TextView tScheduling;

		ImageButton bEdit;
		ImageButton bScheduling;
		
		ImageView iStatus;

	}

	/**
	 * Status 0 maps to the black circle and any other status to the pink circle; getIdentifier
	 * resolves the name at runtime and returns 0 if no such drawable exists.
	 */
	public int getBackgroundResource(int status, Context context) {

		int bg = 0;

		try {

			String imageName = "pink_500_circle_drawable";

			if (status == 0)
			{
				imageName = "black_circle_drawable";
			}

			bg = res.getIdentifier(imageName, "drawable", context.getPackageName());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bg;
	}

	/**
	 * Repeat 1 selects the repeat icon, any other value the clock icon, both looked up in mipmap.
	 */
	public int getImageResource(int repeat, Context context) {

		int img = 0;

		try {

			String imageName = "ic_access_time_white_18dp";

			if (repeat == 1)
			{
				imageName = "ic_repeat_white_18dp";
			}

			img = res.getIdentifier(imageName, "mipmap", context.getPackageName());

		} catch (Exception e) {
			e.printStackTrace();

		}

		return img;

	}

	/**
	 * Online 1 selects the full wifi icon and any other value the wifi-off icon; 0 is returned
	 * when lookup fails.
	 */
	public int getStatusImageResource(int online, Context context) {

		int status = 0;

		try {

			String imageName = "ic_signal_wifi_off_black_18dp";

			if (online == 1)
			{
				imageName = "ic_signal_wifi_4_bar_black_18dp";
			}

			status = res.getIdentifier(imageName, "mipmap", context.getPackageName());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Status 0 gives blue grey and any other status pink; 0 is returned if getColor throws.
	 */
	public int getTextColor(int status, Context context) {

		int color = 0;

		try {

			if (status == 0)
			{

				color = res.getColor(R.color.blue_grey_500);

			} else
			{

				color = res.getColor(R.color.pink_500);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return color;

	}
	
}
