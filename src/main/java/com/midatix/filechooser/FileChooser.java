/*
 * Activity that lists a folder and opens a chosen book in the FullTextView reader. onCreate picks
 * the start folder: the parent of a file passed in the intent, the last visited folder, or Books
 * under external storage with a sample book copied from assets. showFolder rebuilds the screen
 * with sorted folders followed by sorted files. Navigation methods keep back and forward stacks of
 * absolute paths, pushing the current folder before openFolder replaces it. Each row's view id is
 * its index, which handleItemClick looks up in the adapter that showFolder builds.
 */
package com.midatix.filechooser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midatix.reader.BookState;
import com.midatix.reader.ChooserHost;
import com.midatix.reader.DialogHelper;
import com.midatix.reader.FeedbackEmailSender;
import com.midatix.reader.InfoOverlay;
import com.midatix.reader.MyApp;
import com.midatix.reader.RateReminder;
import com.midatix.reader.ReaderNavigator;
import com.midatix.reader.TimeMarker;
import com.midatix.reader2.ScreenOrientationHelper;
import com.midatix.drawing.FullTextView;
import com.midatix.pr.Logger;
import com.midatix.pr.PreferencesActivity;
import com.midatix.pr.Prefs;
import com.midatix.tu.TutorialBasics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public final class FileChooser extends Activity implements ChooserHost {
    /**
     * Set in onCreate before the first showFolder, which uses it for the permission check and
     * request.
     */
    private static FileChooser instance;

    private LinearLayout fileListLayout;

    private BookLoader bookLoader;

    private File currentFolder;
    /**
     * Both stacks hold absolute path strings, and the top is the last element.
     */
    private final ArrayList backStack = new ArrayList();
    private final ArrayList forwardStack = new ArrayList();

    /**
     * Arms an exit: the first back press with an empty back stack sets it, and ResetExitFlagTask
     * clears it 2000 ms later.
     */
    static boolean exitPressed = false;
    /**
     * Cleared by dispatchTouchEvent for two-finger touches, so the click handlers ignore taps that
     * come from them.
     */
    private boolean touchEnabled = true;
    private GestureDetector gestureDetector;

    SharedPreferences prefs;

    /**
     * Handler() binds to the looper of the thread that first loads this class.
     */
    static final Handler mainHandler = new Handler();
    /** Runs the delayed tasks of this screen on one thread, ended in onDestroy. */
    private final Timer timer = new Timer();

    public static FileChooser getInstance() {
        return instance;
    }

    @Override
    public void showMessage(String message) {
        InfoOverlay.showInfo(new WeakReference<Activity>(this), message);
    }

    /**
     * If storage permission is not granted, it is requested and an empty list is shown;
     * onRequestPermissionsResult redraws once the permission arrives. listFiles returns null for a
     * folder that cannot be listed, which also gives an empty list.
     */
    private void showFolder(File folder) {
        boolean permGranted = true;
        if (instance.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permGranted = false;
            // Request code 1 matches the only case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(instance,
                  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1
            );
        }

        File[] files = folder.listFiles();

        List<FileEntry> dirs = new ArrayList<FileEntry>();
        List<FileEntry> fls = new ArrayList<FileEntry>();

        if (permGranted && files != null) {
            try {
                for (File file : files) {
                    if (file.isDirectory()) {
                        dirs.add(new FileEntry(file.getName(), "Folder", file.getAbsolutePath()));
                    } else if (file != null) {
                        fls.add(new FileEntry(file.getName(), "File Size: " + file.length(), file.getAbsolutePath()));
                    }
                }
            } catch (Exception e) {
                Logger.logError("fill " + e.toString() + e.getMessage());
            }
            // Folders and files are sorted separately and then joined, so every folder comes
            // before every file; within each group the order is FileEntry's natural ordering.
            Collections.sort(dirs);
            Collections.sort(fls);
            dirs.addAll(fls);
        }

        // Each call replaces the whole content view, so the rows of the previous folder are
        // discarded.
        setContentView(R.layout.file_view2);

        TextView tview = (TextView) findViewById(R.id.fileCh_header);
        tview.setTextColor(getResources().getColor(R.color.message_title_blue));
        tview.setTextSize(12f);
        String fileDirectoryName = folder.getName();
        // The header shows the full path when the folder has a grandparent, for example
        // /storage/emulated/0/Books. A child of the root shows "/" plus its name, and the root
        // itself shows "/".
        if (folder.getParent() != null) {
            if (folder.getParentFile().getParent() != null) {
                tview.setText(folder.getParent() + "/" + fileDirectoryName);
            } else {
                tview.setText("/" + fileDirectoryName);
            }
        } else {
            tview.setText("/");
        }

        fileListLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
        int i = 0;
        for (int a = 0; a < dirs.size(); a++) {
            LayoutInflater inflater = getLayoutInflater();
            final View row = inflater.inflate(R.layout.filelement, null, true);
            FileEntry fileItem = dirs.get(a);
            ImageView imv = (ImageView) row.findViewById(R.id.imageView1);
            TextView fileNameView = (TextView) row.findViewById(R.id.TextView01);
            // Folders are told apart by their info text; files get an icon chosen from their
            // extension, case-insensitively, with doc and docx sharing one icon and unknown
            // extensions getting file1.
            if (fileItem.getInfo().equalsIgnoreCase("folder")) {
                imv.setImageResource(R.drawable.folder);
            } else {
                String fileExt = new FileExtension(fileItem.getName()).getExtension();
                if (fileExt.equalsIgnoreCase("zip")) {
                    imv.setImageResource(R.drawable.filezip2);
                } else if (fileExt.equalsIgnoreCase("fb2")) {
                    imv.setImageResource(R.drawable.filefb2);
                } else if (fileExt.equalsIgnoreCase("txt")) {
                    imv.setImageResource(R.drawable.filetxt);
                } else if (fileExt.equalsIgnoreCase("epub")) {
                    imv.setImageResource(R.drawable.fileepub);
                } else if (fileExt.equalsIgnoreCase("pdf")) {
                    imv.setImageResource(R.drawable.filepdf);
                } else if (fileExt.equalsIgnoreCase("doc")) {
                    imv.setImageResource(R.drawable.filedoc);
                } else if (fileExt.equalsIgnoreCase("docx")) {
                    imv.setImageResource(R.drawable.filedoc);
                } else if (fileExt.equalsIgnoreCase("html")) {
                    imv.setImageResource(R.drawable.filehtml);
                } else if (fileExt.equalsIgnoreCase("chm")) {
                    imv.setImageResource(R.drawable.filechm);
                } else if (fileExt.equalsIgnoreCase("mobi")) {
                    imv.setImageResource(R.drawable.filemobi);
                } else {
                    imv.setImageResource(R.drawable.file1);
                }
            }
            fileNameView.setText(fileItem.getName());
            // i always equals a, so each row's id is its index in dirs, the list the adapter below
            // is given.
            row.setId(i);
            fileListLayout.addView(row);
            i++;
        }

        // handleItemClick is the only user of this adapter; it maps a tapped row's id to its
        // entry.
        adapter = new FileArrayAdapter(getApplicationContext(), dirs);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; the caller closes both streams.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buff = new byte[1024];
        while (true) {
            int size = input.read(buff);
            if (size == -1) break;
                output.write(buff, 0, size);
        }
    }

    private void showToast(Object text) {
        Toast.makeText(getApplicationContext(), text.toString(), Toast.LENGTH_SHORT).show();
    }

    private void pushBackStack(String folder) {
        backStack.add(folder);
    }

    private FileArrayAdapter adapter;

    private void copyBooksFromAssets(String path) {
        // A device language of "ru" selects the Russian sample; every other language gets the
        // English one.
        String fileName = "AutoReader_eng.txt";
        String curLocale = Locale.getDefault().getLanguage();
        if (curLocale.equals("ru")) {
            fileName = "AutoReader_rus.txt";
        }

        try (InputStream in = getAssets().open("Books/" + fileName);
                OutputStream out = new FileOutputStream(path + "/" + fileName)) {
            copyStream(in, out);
            out.flush();
        } catch(Exception e) {
            Logger.logError("eee " + e);
        }
    }

    private void openFolder(String name) {
        currentFolder = new File(name);
        showFolder(currentFolder);
    }

    /**
     * Every event reaches the gesture detector. With one finger, touchEnabled ends true even on
     * release, because it is cleared and then set again below. Two fingers are passed on as
     * ACTION_UP with touchEnabled false. Three or more fingers are not dispatched and return
     * false.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        gestureDetector.onTouchEvent(event);
        int numberOfFingers = event.getPointerCount();
        if (numberOfFingers == 2 || event.getAction() == MotionEvent.ACTION_UP) {
            ScreenOrientationHelper.handleTouch(event);
            touchEnabled = false;
        }

        // a two-finger gesture is delivered to the views as a release
        if (numberOfFingers == 2) {
            event.setAction(MotionEvent.ACTION_UP);
            handled = super.dispatchTouchEvent(event);
        } else if (numberOfFingers == 1) {
            touchEnabled = true;
            handled = super.dispatchTouchEvent(event);
        }
        return handled;
    }

    public void goToBooksFolder(View v) {
        // Nothing happens when the current folder is already Books, so no duplicate path is
        // pushed.
        if (!currentFolder.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getPath() + "/Books")) {
            pushBackStack(currentFolder.getAbsolutePath());
            openFolder(Environment.getExternalStorageDirectory().getPath() + "/Books");
        }
    }

    public void goToNextFolder(View v) {
        if (forwardStack.size() > 0) {
            pushBackStack(currentFolder.getAbsolutePath());
            // The top of the forward stack is opened first and only then removed.
            openFolder((String) forwardStack.get(forwardStack.size() - 1));
            forwardStack.remove(forwardStack.size() - 1);
        }
    }

    public void goToParentFolder(View v) {
        if (currentFolder.getParent() != null) {
            pushBackStack(currentFolder.getAbsolutePath());
            // getParent is non-null here, so the root folder only gets the toast.
            openFolder(currentFolder.getParent());
        } else {
            showToast("No parent folder");
        }
    }

    /**
     * Back with an empty back stack works in two presses. The first shows the exit_dialog toast,
     * sets exitPressed and schedules its reset in 2000 ms. A second press before the reset calls
     * ReaderNavigator.showReader; the branch below then does nothing, because exitPressed is still
     * true. A back move with history pushes the current folder onto the forward stack and disarms
     * the exit.
     */
    public void goToPrevFolder(View view) {
        if (exitPressed && backStack.size() == 0) {
            ReaderNavigator.showReader(instance);
        }

        if (backStack.size() > 0) {
            forwardStack.add(currentFolder.getAbsolutePath());
            openFolder((String) backStack.get(backStack.size() - 1));
            backStack.remove(backStack.size() - 1);
            exitPressed = false;
        } else if (!exitPressed) {
            showToast(getResources().getString(R.string.exit_dialog));
            exitPressed = true;
            timer.schedule(new ResetExitFlagTask(this), 2000);
        }
    }

    public void handleItemClick(View v) {
        if (touchEnabled == true) {
            // The row id is the entry's index; see showFolder.
            FileEntry entry = adapter.getItemAt(v.getId());
            if (entry.getInfo().equalsIgnoreCase("folder")) {
                pushBackStack(currentFolder.getAbsolutePath());
                openFolder(entry.getPath());
            } else {
                BookState.open(entry.getPath(), entry.getName());
                Intent i = new Intent(this, FullTextView.class);
                // CLEAR_TOP brings an existing FullTextView forward, finishing the activities
                // above it, instead of stacking another reader.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    }

    public void handleTextClick(View view) {
        if (touchEnabled == true) {
            // climb from the tapped text up to its list row
            View parentRow = (View) view.getParent().getParent().getParent().getParent().getParent();
            parentRow.setPressed(true);
            handleItemClick(parentRow);
        }
    }

    public void onClickOpenMenuFor4(View v) {
        openOptionsMenu();
    }

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        ((MyApp)getApplication()).getChooserCallback().onChooserCreated(this);

        Logger.logInfo("onCreate() 1");

        // Window features must be requested before any content is set, and showFolder calls
        // setContentView later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // instance must be set before showFolder below, which uses it.
        instance = this;

        Prefs.init(this);

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DialogHelper.showSdCardDialog(instance);
        }

        this.bookLoader = new BookLoader();
        File newFolder = null;

        if (getIntent().getData() != null) {
            Uri fileUri = getIntent().getData();
            newFolder = new File((fileUri).getPath()).getParentFile();
        }  else {
            String lastReadFolder = null;

            // Under Robolectric the last visited folder is not read, so tests start in Books.
            if (!"robolectric".equals(Build.FINGERPRINT)) {
                lastReadFolder = this.bookLoader.readLastVisited();
            }

            // A null or empty last folder falls back to Books, which is created if missing, and
            // the sample book is copied in each time this branch runs.
            if (null == lastReadFolder || lastReadFolder.equals("")) {
                newFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/Books");
                if (!newFolder.exists()) {
                    newFolder.mkdir();
                }
                copyBooksFromAssets(newFolder.getAbsolutePath());
            } else {
                newFolder = new File(lastReadFolder);
            }
        }
        currentFolder = newFolder;
        showFolder(currentFolder);

        if (getIntent().getData() != null) {
            Uri fileUri = getIntent().getData();
            // For a file passed in the intent, its folder is shown first and then the file is
            // opened in the reader, so back from the reader returns to that folder.
            BookState.open((fileUri).getPath(), new File((fileUri).getPath()).getName());
            Intent i = new Intent(instance, FullTextView.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        gestureDetector = new GestureDetector(this, new ChooserGestureListener(this));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options, menu);
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops pending tasks, such as an exit reset; a cancelled Timer
        // cannot schedule again, so it is only done here.
        timer.cancel();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Only the first back event of a press navigates; repeats from a held key go to
                // the default handling.
                if (event.getRepeatCount() == 0) {
                    goToPrevFolder(null);
                    handled = true;
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
                break;
            }
            default: {
                handled = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return handled;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings: {
                Intent settingsActivity = new Intent();
                settingsActivity.setClass(this, PreferencesActivity.class);
                startActivity(settingsActivity);
                break;
            }
            case R.id.report: {
                FeedbackEmailSender.sendFeedback(this);
                break;
            }
            case R.id.help: {
                Intent helpActivity = new Intent();
                helpActivity.setClass(this, TutorialBasics.class);
                startActivity(helpActivity);
                break;
            }
            case R.id.exit: {
                ReaderNavigator.showReader(this);
                break;
            }
            default: {
                // Unknown menu ids return false so the platform can handle them.
                return false;
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:  {
                // The list is redrawn only when the first result is a grant; on denial the empty
                // list stays.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFolder(currentFolder);
                }
                break;
            }
        }
    }

    /**
     * Clearing exitPressed stops a pending exit from surviving a return to this screen.
     */
    public void onResume() {
        super.onResume();
        ScreenOrientationHelper.attach(this);
        // Whether a last book is reopened on each resume depends on ReaderNavigator.openLastBook.
        ReaderNavigator.openLastBook();
        exitPressed = false;
    }

    /**
     * incrementDepth here pairs with decrementDepth in onStop, so the two must stay balanced.
     */
    protected void onStart() {
        super.onStart();
        ReaderNavigator.incrementDepth();
        String preferencesReferrer = Prefs.getString("referrer");
        // A stored referrer is cleared only once a network is available; otherwise it stays for a
        // later onStart.
        if (!preferencesReferrer.equals("")) {
            if (RateReminder.isNetworkAvailable(this)) {
                Prefs.putString("referrer", "");
            }
        }
        TimeMarker.markStart();
        // Each onStart schedules one more MainThreadPostTask, 500 ms later.
        timer.schedule(new MainThreadPostTask(), 500);
    }

    public void onStop() {
        super.onStop();
        ReaderNavigator.decrementDepth();
    }

}
