/*
 * Process-wide holder for shared app state, namely the music items, favorites, gods list and
 * screen size, plus helpers for reading and writing files and checking the network. The single
 * instance is created eagerly when the class loads and is reached through sharedInstance().
 * Setting the music list also passes it to MyApp's music service whenever that service exists.
 */
package com.pelnomex.devotionalv2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnomex.devotionalv2.db.God;
import com.pelnomex.devotionalv2.db.MusicItem;
import com.pelnomex.devotionalv2.db.Slokha;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SingleTon {
    private static SingleTon ourInstance = new SingleTon();

    public static SingleTon sharedInstance() {
        return ourInstance;
    }

    private SingleTon() {
    }

    /**
     * Writes content to fileURL and reports whether a new file was created. For a new file, it
     * returns writeContentToPath's result after creating it. If createNewFile returns false or
     * throws, nothing is written and the method returns false. An existing file is overwritten,
     * but the method still returns false because isCreated stays false.
     */
    public boolean writeToFile(String fileURL,String content){
        boolean isCreated = false;
        File file = new File(fileURL);
        if(!file.exists()){
            try {
                isCreated = file.createNewFile();
                if(isCreated){
                    // write the data to new created file
                    return writeContentToPath(fileURL,content);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            // path already exists
            writeContentToPath(fileURL,content);
        }
        return  isCreated;
    }

    private boolean writeContentToPath(String fileURL,String content){
        try (FileOutputStream fileOutputStream = new FileOutputStream(fileURL)) {
            // Empty content writes nothing, but opening the stream has already truncated the file
            // to zero bytes. The method returns true on every path.
            if(content.getBytes().length>0)
            {
                fileOutputStream.write(content.getBytes());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads the whole file into a byte array sized by file.length() and decodes it with the
     * platform default charset; a missing file gives "". The buffer is filled by a single read
     * call, and any exception during that read is ignored.
     */
    public String readFile(String path){
        File file = new File(path);
        if(file.exists()){
            byte[] b;
            try {
                b = new byte[(int) file.length()];
                FileInputStream fis = new FileInputStream(file);
                try {
                    fis.read(b);
                    fis.close();
                } catch (Exception e) {

                }
                return new String(b);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Uses the application context from MyApp. Returns true when an active network is connected or
     * connecting, and false when no network is active.
     */
    public static boolean isNetworkAvailable(){
        ConnectivityManager manager = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public boolean hasStartedPlaying;
    public static double screenWidth;
    public static double screenHeight;
    public String screenName;
    private List<MusicItem> musicItemsList;
    private List<Slokha> favorites;
    private List<God> godsList;

    public void setFavorites(ArrayList<Slokha> favorites) {
        this.favorites = favorites;
    }

    public List<Slokha> getFavorites() {
        return favorites;
    }

    public List<God> getGodsList() {
        return godsList;
    }

    public void setGodsList(List<God> godsList) {
        this.godsList = godsList;
    }

    public List<MusicItem> getMusicItemsList() {
        return musicItemsList;
    }

    /**
     * The service, when present, receives the same list reference that is stored here.
     */
    public void setMusicItemsList(List<MusicItem> musicItemsList) {
        this.musicItemsList = musicItemsList;
        if(MyApp.getContext().musicService != null){
            MyApp.getContext().musicService.setList(musicItemsList);
        }
    }

    /**
     * Adds to and removes from whichever list was last set. musicItemsList is null until
     * setMusicItemsList has been called.
     */
    public void addMusicItem(MusicItem musicItem){
        musicItemsList.add(musicItem);
    }

    public void removeMusicItem(MusicItem musicItem){
        musicItemsList.remove(musicItem);
    }
}
