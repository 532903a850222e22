/*
 * Plain holder for one box: an id, lat and lng as doubles, a title, and the two int flags
 * described in the class comment. box_is_user keeps its underscore, so its accessors are
 * getBox_is_user and setBox_is_user.
 */
package com.selvolio.xunbao.bean;

/**
 * status: 0 closed, 1 opened; box_is_user: 0 when this user has not opened it.
 */
public class BoxLocation {

    private int id;
    private double lat;
    private double lng;
    /**
     * Both flags are 0 until set, which the class comment reads as closed and not opened by this
     * user.
     */
    private int status;
    private int box_is_user;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBox_is_user() {
        return box_is_user;
    }

    public void setBox_is_user(int box_is_user) {
        this.box_is_user = box_is_user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
