package com.velsarix.frames.manphoto.model;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * What is stored of a saved cut-out, keyed by its PNG path: the crop outline, the feather level
 * and whether it is flipped.
 */
public class ItemState {

    private String path;
    private ArrayList<Point> points = new ArrayList<>();
    private int featherLevel;
    private boolean flipped;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<Point> points) {
        this.points = points;
    }

    public int getFeatherLevel() {
        return featherLevel;
    }

    public void setFeatherLevel(int featherLevel) {
        this.featherLevel = featherLevel;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
