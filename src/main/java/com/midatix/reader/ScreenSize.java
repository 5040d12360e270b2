package com.midatix.reader;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.midatix.filechooser.FileChooser;

import java.lang.reflect.InvocationTargetException;

/**
 * The Class ScreenSize.
 *
 */
public final class ScreenSize
{
    /**
     * Gets the width of the default display in pixels.
     *
     * @return the width
     */
    public static int getWidth()
    {
        // The size comes from the default display's metrics, which can be smaller than the raw
        // panel size that getRealWidth tries to read.
        Display display = getDefaultDisplay();
        DisplayMetrics metr = new DisplayMetrics();

        display.getMetrics(metr);
        
        return metr.widthPixels;
    }


    /**
     * Gets the height.
     *
     * @return screen height of current device
     */
    public static int getHeight()
    {
        DisplayMetrics metr = new DisplayMetrics();
        Display display = getDefaultDisplay();

        display.getMetrics(metr); 
        return metr.heightPixels;
    }


    /**
     * Gets the raw width through Display#getRawWidth, falling back to
     * getWidth() when that method can't be called.
     *
     * @return real screen width
     */
    public static int getRealWidth()
    {
        // Starts from the metrics width, so any failure of the reflective call below keeps that
        // value.
        int realWidth = getWidth();

        try
        {
            // Looked up by name, so this still runs on displays that have no such method.
            realWidth = (Integer) Display.class.getMethod("getRawWidth")
                    .invoke(getDefaultDisplay());
        }
        catch (IllegalAccessException | InvocationTargetException | SecurityException | NoSuchMethodException e)
        {
            // keep the width from the display metrics
        }

        return realWidth;
    }

    /**
     * Gets the raw height through Display#getRawHeight, falling back to
     * getHeight() when that method can't be called.
     *
     * @return real screen height
     */
    public static int getRealHeight()
    {
        // Starts from the metrics height, so any failure of the reflective call below keeps that
        // value.
        int realHeight = getHeight();

        try
        {
            realHeight = (Integer) Display.class.getMethod("getRawHeight")
                    .invoke(getDefaultDisplay());
        }
        catch (IllegalAccessException | InvocationTargetException | SecurityException | NoSuchMethodException e)
        {
            // keep the height from the display metrics
        }

        return realHeight;
    }

    /**
     * Gets the smaller side.
     *
     * @return the smaller side
     */
    public static int getSmallerSide()
    {
        int width = getWidth();
        int height = getHeight();
        // On a square screen both sides are equal, so returning height is the same as width.
        return (height <= width ? height : width);
    }

    /**
     * Gets the larger side.
     *
     * @return the larger side
     */
    public static int getLargerSide()
    {
        int width = getWidth();
        int height = getHeight();
        return (height <= width ? width : height);
    }

    /**
     * Needs a live FileChooser instance, because its window manager supplies the display.
     */
    private static Display getDefaultDisplay()
    {
        final WindowManager windowManager = FileChooser.getInstance()
                .getWindowManager();
        final Display display = windowManager.getDefaultDisplay();
        return display;
    }
}
