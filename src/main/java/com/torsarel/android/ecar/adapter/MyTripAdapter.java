/*
 * List adapter for TripItinerary rows. Each row shows the departure and arrival time (hour, and
 * month/day) with their site names. Paid trips get a cost panel and other trips a riding panel,
 * and the distance appears when it is positive. Rows are reused through a ViewHolder tag. setTrips
 * only swaps the list reference, so the list refreshes only after notifyDataSetChanged is called.
 */
package com.torsarel.android.ecar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.TripItinerary;
import com.torsarel.android.ecar.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyTripAdapter extends BaseAdapter {
    private Context context;
    private List<TripItinerary> list;

    public MyTripAdapter(Context context, List<TripItinerary> list) {
        this.context = context;
        this.list = list;
    }

    public void setTrips(List<TripItinerary> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a trip across setTrips calls.
        return position;
    }

    @SuppressLint({ "SimpleDateFormat", "InflateParams" })
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_mytrip, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        TripItinerary myTrip = list.get(position);
        // outTime and inTime are epoch milliseconds. Each is formatted twice, as "HH:mm" and as
        // "MM/dd", with new formatter instances on every bind and in the device's default time
        // zone.
        Date startTime = new Date(myTrip.getOutTime());
        viewHolder.startTimeHourTv.setText(new SimpleDateFormat("HH:mm").format(startTime));
        viewHolder.startTimeMonthTv.setText(new SimpleDateFormat("MM/dd").format(startTime));
        viewHolder.startPointTv.setText(myTrip.getOutSiteName());
        Date endTime = new Date(myTrip.getInTime());
        viewHolder.endTimeHourTv.setText(new SimpleDateFormat("HH:mm").format(endTime));
        viewHolder.endTimeMonthTv.setText(new SimpleDateFormat("MM/dd").format(endTime));
        viewHolder.endPointTv.setText(myTrip.getInSiteName());
        // Only payState 2 counts as finished. getMoney is a string parsed as a float and shown
        // with one decimal, so "12.34" becomes "12.3元". A null or non-numeric string makes
        // parseFloat throw.
        if (myTrip.getPayState() == 2) {
            viewHolder.llFinish.setVisibility(View.VISIBLE);
            viewHolder.llRiding.setVisibility(View.GONE);
            viewHolder.costTv.setText(new StringBuilder().append(String.format("%.1f", Float.parseFloat(myTrip.getMoney()))).append("元").toString());
        } else {
            // For any other pay state the cost text is not updated.
            viewHolder.llFinish.setVisibility(View.GONE);
            viewHolder.llRiding.setVisibility(View.VISIBLE);
        }
        int distance = myTrip.getDistance();
        // A distance of zero or less hides the mileage with INVISIBLE, which still reserves its
        // space in the layout. Otherwise StringUtils.getTripDistance formats the value.
        if (distance <= 0) {
            viewHolder.mileageTv.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mileageTv.setVisibility(View.VISIBLE);
            viewHolder.mileageTv.setText(StringUtils.getTripDistance(distance));
        }
        return view;
    }

    /**
     * Holds the views of one adapter_mytrip row. They are looked up once, when the row is
     * inflated.
     */
    static class ViewHolder {
        TextView mileageTv;
        TextView costTv;
        TextView startTimeHourTv;
        TextView startTimeMonthTv;
        TextView startPointTv;
        TextView endTimeHourTv;
        TextView endTimeMonthTv;
        TextView endPointTv;
        TextView completeTv;
        LinearLayout llRiding;

        LinearLayout llFinish;

        ViewHolder(View view) {
            startTimeHourTv = (TextView) view.findViewById(R.id.start_time_hour_tv);
            startTimeMonthTv = (TextView) view.findViewById(R.id.start_time_month_tv);
            endTimeMonthTv = (TextView) view.findViewById(R.id.end_time_month_tv);
            endTimeHourTv = (TextView) view.findViewById(R.id.end_time_hour_tv);
            startPointTv = (TextView) view.findViewById(R.id.start_point_tv);
            endPointTv = (TextView) view.findViewById(R.id.end_point_tv);
            completeTv = (TextView) view.findViewById(R.id.complete_tv);
            costTv = (TextView) view.findViewById(R.id.cost_tv);
            mileageTv = (TextView) view.findViewById(R.id.mileage_tv);
            llRiding = (LinearLayout) view.findViewById(R.id.ll_trip_riding);
            llFinish = (LinearLayout) view.findViewById(R.id.ll_trip_finish);
        }
    }
}
