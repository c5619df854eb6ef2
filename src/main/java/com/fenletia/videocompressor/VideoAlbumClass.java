/*
 * Holds one album's name, a single bitmap and several per-video lists of ids, names, sizes,
 * durations, paths and bitmaps, with a getter and setter for each. The setters keep the list
 * objects they are given, and the getters hand back those same objects rather than copies. A
 * caller that changes a returned list therefore changes the album's state directly. Every field
 * stays null until its setter runs.
 */
package com.fenletia.videocompressor;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoAlbumClass implements Serializable
{
    private String album_name;
    private ArrayList<Integer> video_id_list;
    private ArrayList<String> video_name_list;
    private ArrayList<String> video_size_list;
    /**
     * Durations are kept twice: here as strings, and below as Integer values, and nothing in this
     * class keeps the two lists the same length or order.
     */
    private ArrayList<String> video_dur_list;
    private ArrayList<Integer> video_duration1_list;
    private ArrayList<String> video_path_list;
    private ArrayList<String> video_name_only_list;
    private ArrayList<Bitmap> video_bitmap_list;
    /**
     * A single bitmap kept apart from video_bitmap_list; each has its own setter.
     */
    private Bitmap bit_map;

    public String getAlbumName()
    {
        return album_name;

    }

    public Bitmap getBitMap()
    {
        return bit_map;

    }

    /**
     * Returns the stored list itself, so adding to it affects every holder of this album.
     */
    public ArrayList<Bitmap> getVideo_bitmap_list()
    {
        return video_bitmap_list;
    }

    public ArrayList<String> getVideo_dur_list() {
        return video_dur_list;
    }

    public ArrayList<Integer> getVideo_duration1_list() {
        return video_duration1_list;
    }

    public ArrayList<Integer> getVideo_id_list() {
        return video_id_list;
    }

    public ArrayList<String> getVideo_name_list() {
        return video_name_list;
    }

    public ArrayList<String> getVideo_name_only_list() {
        return video_name_only_list;
    }

    public ArrayList<String> getVideo_size_list() {
        return video_size_list;
    }

    public void setAlbumName(String album_name) {
        this.album_name = album_name;
    }

    public void setBitMap(Bitmap bitmap) {
        this.bit_map = bitmap;
    }

    public void setVideo_bitmap_list(ArrayList<Bitmap> video_bitmap_list) {
        this.video_bitmap_list = video_bitmap_list;
    }

    public void setVideo_dur_list(ArrayList<String> video_dur_list) {
        this.video_dur_list = video_dur_list;
    }

    public void setVideo_duration1_list(ArrayList<Integer> video_duration1_list) {
        this.video_duration1_list = video_duration1_list;
    }

    public void setVideo_id_list(ArrayList<Integer> video_id_list) {
        this.video_id_list = video_id_list;
    }

    public void setVideo_name_list(ArrayList<String> video_name_list) {
        this.video_name_list = video_name_list;
    }

    public void setVideo_name_only_list(ArrayList<String> video_name_only_list) {
        this.video_name_only_list = video_name_only_list;
    }

    public void setVideo_size_list(ArrayList<String> video_size_list) {
        this.video_size_list = video_size_list;
    }

    /**
     * Unlike the other accessors, the path list pair is named getVideopathList and
     * setVideopathList.
     */
    public ArrayList<String> getVideopathList() {
        return video_path_list;
    }

    /**
     * Keeps the caller's list reference, so later edits made through that reference show up here
     * too.
     */
    public void setVideopathList(ArrayList<String> video_path_list) {
        this.video_path_list = video_path_list;
    }
}
