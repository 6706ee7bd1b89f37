/*
 * Shows the stored reminders in a list where the user can turn each alarm on or off, pick rows for
 * deletion, and open a row in ReminderActivity. onCreateView loads every Reminder from the DAO
 * into reminderList, which the inner adapter reads by position. The host activity's editOrDelete
 * button switches between two states. In edit mode each row shows a checkbox whose state is kept
 * in checkArray; the second tap cancels and deletes the checked reminders, then reloads the list.
 * Turning a row's switch on reschedules its alarm for the next occurrence of its time of day;
 * turning it off cancels the alarm and marks the reminder finished. The host must be a
 * BaseActivity that implements OnFragmentInteractionListener.
 */
package com.pelnomex.devotionalv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pelnomex.devotionalv2.db.Reminder;
import com.pelnomex.devotionalv2.db.ReminderDao;
import com.pelnomex.devotionalv2.db.Slokha;
import com.pelnomex.devotionalv2.db.SlokhaDao;
import com.pelnomex.devotionalv2.reminder.ReminderService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ReminderListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ReminderListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReminderListFragment extends Fragment {
    public ListView reminderListView;
    /**
     * True while the list is in selection mode; the adapter reads it to show checkboxes and to
     * keep finished rows at full opacity.
     */
    boolean isEditable = false;
    /**
     * Rows shown by the adapter. Each reload replaces this list rather than editing it, so the
     * indices in checkArray and in the view tags refer to the list as it was when edit mode began.
     */
    List<Reminder> reminderList;
    ReminderDao reminderDao;
    BaseActivity activity;
    SlokhaDao slokhaDao;
    LinearLayout noContentLayout;
    SimpleDateFormat dateFormat;
    private ReminderListAdapter reminderListAdapter;
    private OnFragmentInteractionListener mListener;
    /**
     * One flag per row of reminderList, allocated fresh each time edit mode starts and null before
     * that. The checkbox listener and the delete pass both depend on edit mode having been entered
     * first.
     */
    boolean [] checkArray;

    public ReminderListFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored and no arguments are attached to the fragment.
     */
    public static ReminderListFragment newInstance(String param1, String param2) {
        ReminderListFragment fragment = new ReminderListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_reminder_list, container, false);
        noContentLayout = view.findViewById(R.id.noContent);
        activity = (BaseActivity) getActivity();
        // The fragment takes over the activity's shared editOrDelete button, showing it with the
        // edit icon until checkForListSize finds the list empty and hides it.
        activity.editOrDelete.setVisibility(View.VISIBLE);
        activity.editOrDelete.setImageResource(R.drawable.edit);
        activity.editOrDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tap enters edit mode with an all-false flag array sized to the current
                // list, then redraws so that every row shows its checkbox.
                if(!isEditable){
                    // editable
                    activity.editOrDelete.setImageResource(R.drawable.delete);
                    checkArray = new boolean[reminderList.size()];
                    reminderListAdapter.notifyDataSetChanged();
                    isEditable = true;
                }else{
                    // Second tap handles each checked index by cancelling the alarm whose request
                    // id is the reminder's id as an int, then deleting the row. For example, with
                    // flags {false,true,false} only the reminder at index 1 is removed. Afterwards
                    // the list is reloaded from the DAO rather than edited in place.
                    isEditable = false;
                    // delete corresponding reminders
                    ReminderService reminderService = new ReminderService();
                    for(int i=0;i<checkArray.length;i++){
                        if(checkArray[i]){
                            Reminder reminder = reminderList.get(i);
                            reminderService.cancelAlarm(getContext(),reminder.getId().intValue());
                            reminderDao.delete(reminder);
                        }
                    }
                    activity.editOrDelete.setImageResource(R.drawable.edit);
                    reminderList = reminderDao.loadAll();
                    reminderListAdapter.notifyDataSetChanged();
                    checkForListSize();
                }
            }
        });

        // Both DAOs come from the DaoSession held by the application object.
        reminderDao = ((MyApp)getActivity().getApplicationContext()).getDaoSession().getReminderDao();
        slokhaDao = ((MyApp)getActivity().getApplicationContext()).getDaoSession().getSlokhaDao();
        reminderList = reminderDao.loadAll();
        // The row's time is shown in 24-hour form; the AM/PM label is worked out separately in
        // getView.
        dateFormat = new SimpleDateFormat("HH:mm");
        reminderListView = view.findViewById(R.id.reminderList);
        reminderListAdapter = new ReminderListAdapter();
        reminderListView.setAdapter(reminderListAdapter);
        checkForListSize();
        return view;
    }

    /**
     * Switches between the empty placeholder and the list. The empty branch also hides the edit
     * button; the non-empty branch does not make it visible again.
     */
    private void checkForListSize(){
        if(reminderList.size()==0){
            // empty view
            noContentLayout.setVisibility(View.VISIBLE);
            reminderListView.setVisibility(View.GONE);
            activity.editOrDelete.setVisibility(View.GONE);
        }else{
            noContentLayout.setVisibility(View.GONE);
            // Setting the adapter again makes the ListView rebuild its rows from the reloaded
            // list.
            reminderListView.setAdapter(reminderListAdapter);
            reminderListView.setVisibility(View.VISIBLE);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, attaching throws, so this fragment only
        // works inside such activities.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Re-arms the reminder at the given position. It deletes the stored row, assigns a new random
     * id in 0..Integer.MAX_VALUE-2, and moves the date to today while keeping the hour and minute.
     * It then schedules the alarm and stores the reminder again as not finished. The new id is
     * also the alarm's request id, so any later cancel uses it.
     */
    private void setReminder(int position){
        Reminder reminder = reminderList.get(position);
        reminderDao.delete(reminder);
        reminder.setId(new Long(new Random().nextInt(Integer.MAX_VALUE-1)));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(reminder.getDateTime());
        Calendar today = Calendar.getInstance();
        // This three-argument set replaces only year, month and day, so the stored hour and minute
        // are kept.
        calendar.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
        // move to the next day if the reminder time has already passed today
        long currentTime = System.currentTimeMillis();
        // Example: a reminder stored for 07:30. At 09:00 today's 07:30 is already past, so the
        // reminder moves to 07:30 tomorrow; at 06:00 it stays on today.
        if(currentTime > calendar.getTimeInMillis()){
            calendar.add(Calendar.DATE, 1);
        }
        reminder.setDateTime(calendar.getTime());
        // This call must come after setDateTime, because the alarm is scheduled from
        // reminder.getDateTime().
        setReminder(reminder);
        reminder.setIsFinished(false);
        reminderDao.insertOrReplace(reminder);
    }

    /**
     * Schedules the alarm at the reminder's date and time, using the reminder's id as the request
     * code. Recurring reminders go through setRepeatAlarm and all others through setAlarm, each
     * with the English slokha name.
     */
    private void setReminder(Reminder reminder) {
        String slokhaNameEn = reminder.getSlokhaNameEn();
        ReminderService reminderService = new ReminderService();
        Intent intent = new Intent(getContext(),ReminderService.class);
        intent.putExtra("slokhaNameEn",slokhaNameEn);
        Calendar c = Calendar.getInstance();
        c.setTime(reminder.getDateTime());
        if(reminder.getIsRecurring()){
            reminderService.setRepeatAlarm(getContext().getApplicationContext(),c,reminder.getId().intValue(),slokhaNameEn);
        }else{
            reminderService.setAlarm(getContext().getApplicationContext(),c,reminder.getId().intValue(),slokhaNameEn);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4567 is the request code used when a row opens ReminderActivity. Only with RESULT_OK
        // is the list reloaded.
        if(requestCode == 4567 && resultCode == Activity.RESULT_OK){
            // The adapter reads reminderList whenever it redraws, so assigning the reloaded list
            // and then notifying is enough to refresh the rows.
            reminderList= ((MyApp)getActivity().getApplicationContext()).getDaoSession().getReminderDao().loadAll();
            reminderListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Holds the views of one row. A new holder is built on every getView call.
     */
    class ReminderListViewHolder{
        TextView slokhaName,week,amOrPm;
        TextView time;
        SwitchCompat reminderSwitch;
        CheckBox checkBox;
        public View itemView;

        public ReminderListViewHolder(View view) {
            itemView = view;
            slokhaName = itemView.findViewById(R.id.slokhaName);
            week = itemView.findViewById(R.id.week);
            amOrPm = itemView.findViewById(R.id.amOrPm);
            time = itemView.findViewById(R.id.time);
            reminderSwitch = itemView.findViewById(R.id.reminderSwitch);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * List adapter over reminderList. The count follows whichever list is currently assigned, and
     * getView reads that list by position.
     */
    class ReminderListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return reminderList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so the listeners
            // set below are always attached to fresh views.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.reminder_list_item,parent,false);
            final ReminderListViewHolder holder = new ReminderListViewHolder(view);
            final Reminder reminder = reminderList.get(position);
            // The tags store the row index; the click and switch listeners read the index back
            // from them.
            holder.itemView.setTag(position);
            holder.reminderSwitch.setTag(position);
            holder.time.setText(dateFormat.format(reminder.getDateTime()));
            Calendar c = Calendar.getInstance();
            c.setTime(reminder.getDateTime());
            // HOUR_OF_DAY runs from 0 to 23, so 12:00–23:59 gets "PM" and 00:00–11:59 gets "AM".
            // For example, 13:15 is shown as "13:15" with "PM".
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if(hour>=12){
                holder.amOrPm.setText("PM");
            }else{
                holder.amOrPm.setText("AM");
            }

            // Non-recurring reminders show "Alarm" in the week field; recurring rows keep the
            // layout's own text.
            if(!reminder.getIsRecurring()){
                holder.week.setText("Alarm");
            }

            // Finished reminders are dimmed to half opacity outside edit mode and shown with the
            // switch off. Active reminders are shown at full opacity with the switch on.
            if(reminder.getIsFinished()){
                if(!isEditable){
                    holder.itemView.setAlpha(0.5f);
                }
                // setChecked runs before the switch listener is attached further down, so binding
                // a row does not trigger that handler.
                holder.reminderSwitch.setChecked(false);
            }else{
                holder.itemView.setAlpha(1.0f);
                holder.reminderSwitch.setChecked(true);
            }
            if(isEditable){
                holder.checkBox.setVisibility(View.VISIBLE);
            }else{
                holder.checkBox.setVisibility(View.GONE);
            }
            // set slokha name here
            holder.slokhaName.setText(reminder.getSlokhaName());
            holder.checkBox.setTag(position);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the row index from the checkbox tag. checkArray exists at this point
                    // because checkboxes are only visible in edit mode, which allocates it.
                    int p = (int)holder.checkBox.getTag();
                    checkArray[p] = isChecked;
                }
            });

            // A long press enters edit mode the same way the first tap on editOrDelete does. When
            // already in edit mode it changes nothing, but it still consumes the press.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(!isEditable){
                        // editable
                        activity.editOrDelete.setImageResource(R.drawable.delete);
                        checkArray = new boolean[reminderList.size()];
                        reminderListAdapter.notifyDataSetChanged();
                        isEditable = true;
                    }
                    return true;
                }
            });

            holder.reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = (int)holder.itemView.getTag();
                    Reminder selectedReminder = reminderList.get(position);
                    // Switching on re-arms the reminder through setReminder(position), which gives
                    // it a new id and the next occurrence of its time. Switching off cancels the
                    // alarm under the current id, marks the reminder finished and saves it.
                    if(isChecked){
                        holder.itemView.setAlpha(1.0f);
                        // set reminder
                        setReminder(position);
                    }else{
                        holder.itemView.setAlpha(0.5f);
                        ReminderService reminderService = new ReminderService();
                        reminderService.cancelAlarm(getContext(),selectedReminder.getId().intValue());
                        selectedReminder.setIsFinished(true);
                        reminderDao.insertOrReplace(reminder);
                    }
                }
            });
            // Tapping a row looks up the Slokha whose English name matches the reminder and opens
            // ReminderActivity with that slokha and the reminder id. If no slokha matches, nothing
            // happens. The result comes back through onActivityResult.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int p = (Integer)view.getTag();
                    Reminder reminder = reminderList.get(p);
                    String slokhaNameEn = reminder.getSlokhaNameEn();
                    List<Slokha> slokhaList = slokhaDao.queryBuilder().where(SlokhaDao.Properties.SlokhaNameEn.eq(slokhaNameEn)).list();
                    if(slokhaList.size()>0){
                        //start activity
                        Intent intent = new Intent(getContext(),ReminderActivity.class);
                        intent.putExtra("slokhaObj",slokhaList.get(0));
                        intent.putExtra("reminderID",reminder.getId());
                        startActivityForResult(intent,4567);
                        // Replaces the default activity transition with a slide in from the
                        // bottom.
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom,R.anim.ideal);
                    }

                }
            });
            return  view;
        }
    }
}
