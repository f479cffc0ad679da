/*
 * Describes a touchable area with normal and pressed images, bounds, a size, a text and an action
 * callback. callListener runs the callback only when one is set. isInside tests a point against a
 * fixed middle region of a square of the given width and does not read the stored bounds or size.
 */
package com.app.quba.model;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public class TouchArea  {

    private Bitmap image;
    private Bitmap pressedImage;
    private Rect bounds;
    private int size;
    private String text;
    public Callback2 listener;

    public void setListener(Callback2  listener) {
        this.listener = listener;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getPressedImage() {
        return pressedImage;
    }

    public void setPressedImage(Bitmap pressedImage) {
        this.pressedImage = pressedImage;
    }

    public void callListener(){
        if(listener != null){
            listener.onAction();
        }
    }

    // True when the point lies strictly inside the middle third of a width x width square.
    public  boolean isInside(Point point, int width){
        // With integer division and width 10, both limits are 3 and 6, so only coordinates 4 and 5
        // pass; with width 2 both limits are 0 and no point passes.
        return point.x < (width /3*2) & point.x > (width /3) &
                point.y <( width /3 *2) & point.y > width / 3;
    }

    public interface  Callback2{

        void onAction();

    }

}
