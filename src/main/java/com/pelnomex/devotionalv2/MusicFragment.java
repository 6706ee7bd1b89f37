/*
 * Shows the stored music list with play, previous, next and seek controls bound to the app's
 * shared MusicService, and lets the user tick rows and delete them. One broadcast receiver handles
 * the actions PLAY, PAUSE, PREVIOUS, NEXT, ERROR and STOP, and uses them to keep the play button,
 * seek bar and row highlight in step with the service. While playing, a java.util.Timer polls the
 * service once a second for the time labels. Rows and the service are matched by position: a row's
 * index is passed to setSong and compared with currentPlayingSongIndex. The receiver lives from
 * onCreate to onDestroy.
 */
package com.pelnomex.devotionalv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.pelnomex.devotionalv2.db.MusicItem;
import com.pelnomex.devotionalv2.db.MusicItemDao;
import com.pelnomex.devotionalv2.db.Slokha;
import com.pelnomex.devotionalv2.db.SlokhaDao;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MusicFragment extends Fragment implements View.OnClickListener {
    ListView listView;
    MusicListAdapter listAdapter;
    BaseActivity activity;
    List<MusicItem> musicItems;
    MusicItemDao musicItemDao;
    MusicService musicService;
    TextView currentTime, totalTime;
    ImageButton previous, next, playOrPause;
    AppCompatSeekBar seekBar;
    SlokhaDao slokhaDao;
    /**
     * Both are null before the first startTimer and after each stopTimer.
     */
    Timer timer;
    TimerTask timerTask;
    LinearLayout musicControlLayout, noContent;
    /**
     * isEditing turns rows into checkbox mode; checkedArray holds one tick per row index and is
     * created anew each time edit mode starts.
     */
    boolean isEditing;
    boolean[] checkedArray;

    /**
     * PREVIOUS, NEXT and PLAY are handled alike: pause icon, seek range and position read from the
     * service, timer restarted, and the list redrawn so the playing marker moves to the new row.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PAUSE")) {
                playOrPause.setImageResource(R.drawable.play);
                playOrPause.setSelected(false);
                stopTimer();
            } else if (intent.getAction().equals("PREVIOUS") || intent.getAction().equals("NEXT") || intent.getAction().equals("PLAY")) {
                playOrPause.setImageResource(R.drawable.pause);
                playOrPause.setSelected(true);
                // Max and progress both come from the service, so the bar uses the same units as
                // getCurrentPosition.
                seekBar.setMax(musicService.getMusicDuration());
                seekBar.setProgress(musicService.getCurrentPosition());
                startTimer();
                listAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("ERROR")) {

            } else if (intent.getAction().equals("STOP")) {
                // STOP shows placeholders instead of times and empties the seek range.
                playOrPause.setImageResource(R.drawable.play);
                playOrPause.setSelected(false);
                seekBar.setMax(0);
                seekBar.setProgress(0);
                currentTime.setText("-:-:-");
                totalTime.setText("-:-:-");
                stopTimer();
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One registration per action on the same receiver; onDestroy removes all of them with a
        // single unregister call.
        getActivity().registerReceiver(receiver, new IntentFilter("PLAY"));
        getActivity().registerReceiver(receiver, new IntentFilter("PAUSE"));
        getActivity().registerReceiver(receiver, new IntentFilter("PREVIOUS"));
        getActivity().registerReceiver(receiver, new IntentFilter("NEXT"));
        getActivity().registerReceiver(receiver, new IntentFilter("ERROR"));
        getActivity().registerReceiver(receiver, new IntentFilter("STOP"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        slokhaDao = MyApp.getContext().getDaoSession().getSlokhaDao();
        musicControlLayout = rootView.findViewById(R.id.musicControlLayout);
        currentTime = rootView.findViewById(R.id.currentTime);
        totalTime = rootView.findViewById(R.id.totalTime);
        seekBar = rootView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The timer's own setProgress calls also reach this listener. Only a drag by the
                // user seeks, otherwise each tick would seek to the position it had just read.
                if (fromUser) {
                    musicService.seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        previous = rootView.findViewById(R.id.previous);
        next = rootView.findViewById(R.id.next);
        playOrPause = rootView.findViewById(R.id.playOrPause);

        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        playOrPause.setOnClickListener(this);

        musicService = MyApp.getContext().musicService;
        noContent = rootView.findViewById(R.id.noContent);
        activity = (BaseActivity) getActivity();
        // The edit/delete button belongs to the hosting activity; this fragment shows it and owns
        // its click handling.
        activity.editOrDelete.setVisibility(View.VISIBLE);
        activity.editOrDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tap: switch the icon to delete, enter edit mode with every tick cleared,
                // and redraw so checkboxes appear.
                if (!isEditing) {
                    activity.editOrDelete.setImageResource(R.drawable.delete);
                    isEditing = true;
                    checkedArray = new boolean[SingleTon.sharedInstance().getMusicItemsList().size()];
                    listAdapter.notifyDataSetChanged();
                } else {
                    // Second tap: delete each ticked item, then leave edit mode.
                    isEditing = false;
                    for (int i = 0; i < checkedArray.length; i++) {
                        if (checkedArray[i]) {
                            MusicItem musicItem = SingleTon.sharedInstance().getMusicItemsList().get(i);
                            // If the deleted item is playing, playback is paused and the index set
                            // to -1, which matches no row position, so no row keeps the playing
                            // marker.
                            if (musicItem.getIsCurrentPlaying()) {
                                musicService.pausePlayer();
                                SingleTon.sharedInstance().hasStartedPlaying = false;
                                musicService.currentPlayingSongIndex = -1;
                                seekBar.setMax(0);
                                seekBar.setProgress(0);
                                currentTime.setText("-:-:-");
                                totalTime.setText("-:-:-");
                            }
                            // The SingleTon list is replaced only after the loop, so index i keeps
                            // pointing at the same item while rows are deleted from storage.
                            musicItemDao.delete(musicItem);
                        }
                    }
                    activity.editOrDelete.setImageResource(R.drawable.edit);
                    // The reloaded list is shared through SingleTon; checkForListSize then hides
                    // the list and controls if every item was deleted.
                    musicItems = musicItemDao.loadAll();
                    SingleTon.sharedInstance().setMusicItemsList(musicItems);
                    listAdapter.notifyDataSetChanged();
                    checkForListSize();
                }
            }
        });

        // Assigned after the edit listener above is attached; that listener reads it only when
        // clicked.
        musicItemDao = ((MyApp) getActivity().getApplicationContext()).getDaoSession().getMusicItemDao();
        listAdapter = new MusicListAdapter();
        musicItems = musicItemDao.loadAll();
        listView = rootView.findViewById(R.id.musicListView);
        checkForListSize();

        // The button's selected state mirrors whether the service is playing; onClick relies on it
        // to choose pause or play.
        if (musicService.isPlaying()) {
            playOrPause.setSelected(true);
            playOrPause.setImageResource(R.drawable.pause);
        } else {
            playOrPause.setSelected(false);
            playOrPause.setImageResource(R.drawable.play);
        }

        // Starts the time updates when the view is built while music is already playing.
        if (musicService.isPlaying()) {
            startTimer();
        }

        return rootView;
    }

    /**
     * With no items, shows the empty view and hides the list, controls and edit button. Otherwise
     * the adapter is attached here, so the list is never bound while empty.
     */
    private void checkForListSize() {
        if (musicItems.size() == 0) {
            noContent.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            activity.editOrDelete.setVisibility(View.GONE);
            musicControlLayout.setVisibility(View.GONE);
        } else {
            noContent.setVisibility(View.GONE);
            listView.setAdapter(listAdapter);
            listView.setVisibility(View.VISIBLE);
            musicControlLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the three stored buttons.
        if (v == previous) {
            musicService.playPrev();
        } else if (v == next) {
            musicService.playNext();
        } else if (v == playOrPause) {
            // Selected means playing. For example, selected true pauses and sets the play icon,
            // then the last line flips the state to false.
            if (v.isSelected()) {
                musicService.pausePlayer();
                playOrPause.setImageResource(R.drawable.play);
            } else {
                // A paused song resumes from its place; otherwise playSong starts the service's
                // current song.
                if (musicService.isPaused) {
                    musicService.resumePlayer();
                } else {
                    musicService.playSong();
                }
                // Updates resume when the receiver gets a PLAY, NEXT or PREVIOUS broadcast, which
                // calls startTimer.
                stopTimer();
                playOrPause.setImageResource(R.drawable.pause);
            }
            // Flips in both branches, so the next tap takes the other branch.
            playOrPause.setSelected(!playOrPause.isSelected());
        }
    }

    /**
     * Reads the fragment's musicItems field directly; rows are identified only by their position.
     */
    class MusicListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return musicItems.size();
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
            // A recycled row view is reused; only a missing one is inflated.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.music_list_item, parent, false);
            }
            // A new ViewHolder looks up the child views on every call. The view's tag holds the
            // row position, which the row click handler reads.
            final ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(position);

            MusicItem musicItem = musicItems.get(position);
            holder.slokhaNameEn.setText(musicItem.getSlokhaNameEn());
            holder.slokhaName.setText(musicItem.getSlokhaName());

            holder.lyricsButton.setTag(position);

            // The playing row shows the status icon; any other row shows its 1-based number, e.g.
            // position 0 shows "1.".
            if (musicService != null && position == musicService.currentPlayingSongIndex) {
                holder.musicStatus.setVisibility(View.VISIBLE);
                holder.currentIndex.setVisibility(View.INVISIBLE);
            } else {
                holder.musicStatus.setVisibility(View.INVISIBLE);
                holder.currentIndex.setVisibility(View.VISIBLE);
                holder.currentIndex.setText(String.format("%d.", position + 1));
            }

            // In edit mode the checkbox takes the place of both the number and the status icon.
            if (isEditing) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.musicStatus.setVisibility(View.INVISIBLE);
                holder.currentIndex.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            holder.checkBox.setTag(position);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The position is read from the tag when the event fires, so a recycled
                    // checkbox writes to its current row's slot.
                    int pos = (int) holder.checkBox.getTag();
                    checkedArray[pos] = isChecked;
                }
            });
            // A recycled row shows this row's tick, not the one it had before.
            holder.checkBox.setChecked(isEditing && checkedArray[position]);

            holder.lyricsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lyrics button carries its row position in its tag, set above.
                    int position = (int) v.getTag();
                    MusicItem musicItem = musicItems.get(position);
                    try {
                        // Lyrics are found by the same English name. If nothing matches, get(0)
                        // throws, and the exception is caught and logged.
                        List<Slokha> slokhas = slokhaDao.queryBuilder().where(SlokhaDao.Properties.SlokhaNameEn.eq(musicItem.getSlokhaNameEn())).list();
                        Slokha slokha = slokhas.get(0);
                        Intent intent = new Intent(getActivity(), BaseActivity.class);
                        intent.putExtra("actionName", "DetailedLyrics");
                        intent.putExtra("slokhaObj", slokha);
                        intent.putExtra("fromMusicPlayer", true);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
                    } catch (Exception e) {
                        LogHelper.d("Error ", e.getLocalizedMessage());
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playing needs a network connection; the tapped position selects the song in
                    // the service, which then plays, and the list is redrawn.
                    if (SingleTon.isNetworkAvailable()) {
                        int position = (int) view.getTag();
                        musicService.setSong(position);
                        musicService.playSong();
                        listAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "Check your network connectivity", Toast.LENGTH_LONG).show();
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the six child views of one music_list_item row.
         */
        class ViewHolder {
            TextView currentIndex;
            TextView slokhaName;
            TextView slokhaNameEn;
            ImageView musicStatus;
            ImageButton lyricsButton;
            CheckBox checkBox;

            public ViewHolder(View view) {
                currentIndex = view.findViewById(R.id.currentIndex);
                slokhaName = view.findViewById(R.id.slokhaName);
                slokhaNameEn = view.findViewById(R.id.slokhaNameEn);
                musicStatus = view.findViewById(R.id.musicStatus);
                lyricsButton = view.findViewById(R.id.lyricsButton);
                checkBox = view.findViewById(R.id.checkBox);
            }
        }
    }

    /**
     * Every call stops the last Timer and creates a new one. The first tick runs at once and then
     * every 1000 ms, and the UI updates only while the service is playing.
     */
    private void startTimer() {
        // Stopping first keeps at most one timer running.
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (musicService.isPlaying()) {
                    try {
                        // getActivity() returns null once the fragment is detached; the exception
                        // is caught so the timer thread keeps running.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentTime.setText(parseTime(musicService.getCurrentPosition()));
                                totalTime.setText(parseTime(musicService.getMusicDuration()));
                                seekBar.setMax(musicService.getMusicDuration());
                                seekBar.setProgress(musicService.getCurrentPosition());
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    // Formats a duration in milliseconds as hh:mm:ss.
    private String parseTime(int duration) {
        // Example: 3,725,000 ms gives 3725 s, so seconds 5, minutes 62 % 60 = 2 and hours 1,
        // giving "01:02:05". Hours wrap at 24.
        int seconds = (duration / 1000) % 60;
        int minutes = (duration / (1000 * 60)) % 60;
        int hours = (duration / (1000 * 60 * 60)) % 24;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Cancels the task and the timer and clears both fields. When no timer exists, the calls on
     * null throw, the exception is caught, and the method does nothing.
     */
    private void stopTimer() {
        try {
            timerTask.cancel();
            timer.cancel();
            timer = null;
            timerTask = null;
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate; stopping the timer ends the ticks that write
        // to this fragment's views.
        getActivity().unregisterReceiver(receiver);
        stopTimer();
    }
}
