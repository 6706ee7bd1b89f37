/*
 * A foreground service owning one MediaPlayer and the playlist. Screens bind through MusicBinder,
 * set the list or index, then call play, next, previous, pause, resume or seek. play resets the
 * player and prepares the current item asynchronously; onPrepared starts it and sends the
 * broadcast chosen when play was called, and onCompletion moves to the next item, wrapping round.
 * The prepared flag guards each player call that needs a prepared player.
 */
package com.pelnomex.devotionalv2;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.pelnomex.devotionalv2.db.MusicItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the music list: streams the current item's musicUrl with MediaPlayer and tells the screens
 * through the broadcasts "PLAY", "PAUSE", "NEXT", "PREVIOUS", "STOP" and "ERROR".
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public class MusicBinder extends Binder {
        /**
         * Hands binding clients the running service object itself.
         */
        public MusicService service = MusicService.this;
    }

    private final IBinder binder = new MusicBinder();
    private MediaPlayer player;
    private List<MusicItem> songs = new ArrayList<>();
    private MusicItem playingItem;
    /**
     * True only from onPrepared until the next reset or error; until then duration and position
     * read 0, isPlaying is false and seek does nothing.
     */
    private boolean prepared;
    // The broadcast sent once the track being prepared starts.
    private String startAction;
    /**
     * -1 means nothing chosen yet; play treats any out-of-range index as 0.
     */
    public int currentPlayingSongIndex = -1;
    public boolean isPaused;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // Started with startForegroundService, so the notification goes up at once.
        startForeground(1, new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Music player")
                .setSmallIcon(R.drawable.white_icon)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    /** Takes a new list; the playing item keeps playing at its new index, or stops if it is gone. */
    public void setList(List<MusicItem> list) {
        // The caller's list is kept as given, so addItemToPlaylist adds to that same list.
        songs = list;
        if (playingItem != null) {
            // Finds the playing item in the new list; if it is missing the player is reset, the
            // state cleared and "STOP" broadcast.
            currentPlayingSongIndex = songs.indexOf(playingItem);
            if (currentPlayingSongIndex < 0) {
                player.reset();
                prepared = false;
                isPaused = false;
                playingItem = null;
                send("STOP");
            }
        }
    }

    public void setSong(int index) {
        // Only records the index; nothing plays until playSong or another play call.
        currentPlayingSongIndex = index;
    }

    /** Adds the item if the list lacks it, and plays it when asked to. */
    public void addItemToPlaylist(MusicItem musicItem, boolean play) {
        // The contains check keeps the item from being added twice.
        if (!songs.contains(musicItem)) {
            songs.add(musicItem);
        }
        // Only the item being played is marked as playing.
        musicItem.setIsCurrentPlaying(musicItem == playingItem);
        if (play) {
            setSong(songs.indexOf(musicItem));
            playSong();
        }
    }

    public void playSong() {
        play("PLAY");
    }

    public void playNext() {
        if (!songs.isEmpty()) {
            // Wraps round: with 3 songs, index 2 goes to (2 + 1) % 3 = 0, and -1 goes to 0.
            setSong((currentPlayingSongIndex + 1) % songs.size());
            play("NEXT");
        }
    }

    public void playPrev() {
        if (!songs.isEmpty()) {
            // Adding size keeps the value non-negative: with 3 songs, index 0 goes to (0 - 1 + 3)
            // % 3 = 2.
            setSong((currentPlayingSongIndex - 1 + songs.size()) % songs.size());
            play("PREVIOUS");
        }
    }

    private void play(String action) {
        if (songs.isEmpty()) {
            return;
        }
        // An index left stale by a shorter list, or still -1, falls back to the first item.
        if (currentPlayingSongIndex < 0 || currentPlayingSongIndex >= songs.size()) {
            currentPlayingSongIndex = 0;
        }
        playingItem = songs.get(currentPlayingSongIndex);
        // Marks exactly the chosen item as current and clears the mark on all others.
        for (MusicItem item : songs) {
            item.setIsCurrentPlaying(item == playingItem);
        }
        SingleTon.sharedInstance().hasStartedPlaying = true;
        isPaused = false;
        prepared = false;
        // prepareAsync returns before playback starts, so the broadcast to send is kept for
        // onPrepared.
        startAction = action;
        player.reset();
        try {
            player.setDataSource(playingItem.getMusicUrl());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogHelper.d("MusicService", e.getMessage());
            send("ERROR");
        }
    }

    public void pausePlayer() {
        if (isPlaying()) {
            player.pause();
            isPaused = true;
            send("PAUSE");
        }
    }

    public void resumePlayer() {
        // A prepared player continues from where it paused; otherwise, for example after an error
        // or a STOP, the current item is prepared again from the start.
        if (prepared) {
            player.start();
            isPaused = false;
            send("PLAY");
        } else {
            playSong();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getMusicDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void seek(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        mediaPlayer.start();
        send(startAction);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Each finished track starts the next one, so the list loops from last back to first.
        playNext();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        send("ERROR");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        return true;
    }

    private void send(String action) {
        // An intent with only the action, sent to every receiver registered for it.
        sendBroadcast(new Intent(action));
    }
}
