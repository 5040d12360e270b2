package com.midatix.reader;

import android.content.Context;
import android.os.Environment;
import android.text.ClipboardManager;

import com.midatix.filechooser.FileChooser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The Class ClipboardHelper.
 *

 */
public final class ClipboardHelper
{
    /**
     * Cached by isLongText and returned by getText and isDifferentFromSaved. isLongText must run
     * before those two.
     */
    private static String text = "";
    /**
     * Set by hasClipboardText. isLongText and clearClipboard need that call first.
     */
    private static ClipboardManager clipboardManager;
    
    /**
     * Checks for clipboard text.
     * 
     * @return true, if successful
     */
    public static boolean hasClipboardText()
    {
    	clipboardManager = (ClipboardManager) FileChooser.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboardManager.hasText();
    }
    
    /**
     * Checks if is long text.
     * 
     * @return true, if is long text
     */
    public static boolean isLongText()
    {
        text = clipboardManager.getText().toString();
        
        // More than 200 characters counts as long. Exactly 200 does not.
        if (text.length() > 200)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Checks if is different from saved.
     * 
     * @return true, if is different from saved
     */
    public static boolean isDifferentFromSaved()
    {
        final String savedText = readSavedText();
        
        if (!text.equals(savedText))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Gets the text.
     * 
     * @return the text
     */
    public static String getText()
    {
        return text;
    }
    
    /**
     * Clear clipboard.
     */
    public static void clearClipboard()
    {
        clipboardManager.setText("");
    }
    
    /**
     * Reads Books/clipboard.txt from external storage and rejoins its lines with '\n'.
     */
    private static String readSavedText()
    {
        final File dir = Environment.getExternalStorageDirectory();
        final File yourFile = new File(dir, "Books/clipboard.txt");
        
        final StringBuilder contents = new StringBuilder();
        
        try (BufferedReader input = new BufferedReader(
                new FileReader(yourFile)))
        {
            String line = null; // not declared within while loop
            
            while ((line = input.readLine()) != null)
            {
                contents.append(line);
                contents.append('\n');
            }
        }
        catch (IOException e)
        {
            // A missing or unreadable file compares as empty text.
            return "";
        }
        
        // Drops the '\n' added after the last line, e.g. lines "a" and "b" build "a\nb\n" and
        // return "a\nb"; an empty file gives "".
        int end = contents.toString().length();
        end = Math.max(end - 1, 0);
        
        return contents.toString().substring(0, end);
    }
}
