/*
 * Base activity for the speed reader screen. It builds the text, background and menu layers, and
 * it turns touches, pinches and volume keys into page skips, speed changes and text size changes.
 * It loads and saves those settings through Prefs. A subclass such as SingleView inflates the
 * layout, sets centerText and infoText, and calls setupWindow, applyBackground and
 * setupMenuLongClicks. A non-null pageTwoText marks the two-page layout, and a non-null titleText
 * marks the extended message layout. onResume loads settings and starts ReadingController, while
 * onPause and onDestroy save them. The static weak reference lets static helpers and menu
 * callbacks reach the current instance.
 */
package com.midatix.reader2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatix.reader.BannerHost;
import com.midatix.reader.BookState;
import com.midatix.reader.ChooserHost;
import com.midatix.reader.Constants;
import com.midatix.reader.DialogHelper;
import com.midatix.reader.FeedbackEmailSender;
import com.midatix.reader.InfoOverlay;
import com.midatix.reader.ReaderNavigator;
import com.midatix.reader.ScreenSize;
import com.midatix.reader.ZoomController;
import com.midatix.reader.ZoomGestureListener;
import com.midatix.filechooser.FileExtension;
import com.midatix.filechooser.R;
import com.midatix.fl.fit.TextFitter;
import com.midatix.drawing.FullTextView;
import com.midatix.pr.Logger;
import com.midatix.pr.PreferencesActivity;
import com.midatix.pr.Prefs;
import com.midatix.tu.TutorialBasics;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Acts as the touch listener for the whole screen, and as the ZoomController that
 * ZoomGestureListener drives through onZoomBegin, setZoom and onZoomEnd.
 */
public abstract class AbstractReaderView extends Activity implements
        View.OnTouchListener, ZoomController, ChooserHost {

    // open 3D view, or close 3D view depending the subclass
    public abstract void openStereoView();

    // set the size and position of the play, etc buttons. They are different in
    // 3D mode
    public abstract void updateMenuLayout();

    TextView centerText;
    TextView pageTwoText;
    TextView infoText;
    TextView titleText;
    private ScaleGestureDetector scaleDetector;
    /**
     * Fixed ids given to the background layers, so that applyBackground can find and remove them
     * before it adds new ones.
     */
    private final int leftBackgroundId = 2377;
    private final int rightBackgroundId = 2378;
    /**
     * Text size in sp, taken from prefs in loadSettings or from the pinch result in onZoomEnd;
     * getMaxTextSize returns it.
     */
    private int readerTextSizeSp = 0;
    private int fullTextSize = 0;
    /**
     * Horizontal padding in px applied to both text containers in the two-page layout;
     * getTextPadding returns it.
     */
    private int textPaddingPx = 0;// margin from left and right side between
                                  // which the text is formatted

    // keep track of the reader view in the static field
    static WeakReference activityRef;

    public AbstractReaderView() {

    }

    public Handler handler = new PaddingHandler(this);

    /**
     * Set through consumeTap; while true, a finger lift in onTouch skips the hideMenu call.
     */
    boolean tapConsumed = false;

    /**
     * Previous touch coordinates used for move deltas. A value of 0 means there is no previous
     * point, so the first move after resetDragState gives a zero drag.
     */
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Reading speed: reloaded from the "speed" pref on touch down and on volume keys, changed by
     * adjustSpeed within 1..5000 and saved back.
     */
    int speed = 0;
    private GestureDetector gestureDetector;

    /**
     * Eye span in inches, from the eyesSpan pref in tenths of an inch.
     */
    private float eyeDistance = 0;

    // left and right background
    private void addBackgroundViews(int gradientOffset, int padding) {

        // Adds two half-screen ImageBackground layers. The left layer is widened by gradientOffset
        // and pulled left by the same amount through a negative margin, so its right edge stays at
        // the screen centre. Example: screen 960 px, offset 140 gives width 622; the left layer
        // spans -140..482 and the right layer starts at 482.
        RelativeLayout llMain = (RelativeLayout) findViewById(R.id.relativeLayout1);
        String bgImg = Prefs.getString("bgImage");
        // Create two layers with gradient
        ImageBackground backLeft = new ImageBackground(this, bgImg,
                gradientOffset + padding);
        // The left layer shifts its vignette centre right by offset plus padding, and the right
        // layer shifts it left by the padding.
        ImageBackground backRight = new ImageBackground(this, bgImg,
                -padding);

        // each layer covers half of the screen plus the offset
        int width = 2 + FullTextView.getScreenWidth() / 2 + gradientOffset;

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                width, ViewGroup.LayoutParams.FILL_PARENT);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                width, ViewGroup.LayoutParams.FILL_PARENT);
        leftParams.setMargins(-gradientOffset, 0, 0, 0);

        backLeft.setLayoutParams(leftParams);
        backLeft.setId(leftBackgroundId);

        // The right layer starts where the left one ends on screen, 2 px past the centre.
        rightParams.setMargins(2 + FullTextView.getScreenWidth() / 2, 0, 0, 0);
        backRight.setLayoutParams(rightParams);
        backRight.setId(rightBackgroundId);

        llMain.addView(backLeft);
        llMain.addView(backRight);
        // addView puts the new layers on top, so the text container and the menu must be brought
        // forward again.
        showMenu();
    }

    // open the preferences at the given screen
    static void openPreferences(AbstractReaderView view, String screen) {
        // The target screen travels to PreferencesActivity as the "open" extra.
        Intent intent = new Intent();
        intent.setClass(view, PreferencesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("open", screen);
        intent.putExtras(bundle);
        view.startActivity(intent);
    }

    private static final boolean isTouchUp(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_UP;
    }

    // mark the current tap as handled
    static boolean consumeTap(AbstractReaderView view) {
        // Returns true, so a caller can hand it back as a handled result.
        view.tapConsumed = true;
        return true;
    }

    // increase or decrease reading speed based on vertical finger movement
    private void adjustSpeed(float diffY) {
        // scroll weight accumulated over time
        scrollWeight += diffY;
        // accelerate only if weight is big enough, to avoid accidental scroll
        if (Math.abs(scrollWeight) > 5) {
            // accelerate relative to accumulated scroll weight
            int mult = (int) Math.abs(scrollWeight) - 5;
            // Worked case, starting from a reset: a single diffY of 10 gives scrollWeight 10, mult
            // 5, doubled to 10 because it exceeds 2, and multiplied to 40 if speed is already
            // above 1600. Smaller moves build up scrollWeight until its size passes 5.
            if (mult > 2) {
                mult *= 2;// this makes acceleration exponential
            }
            // if the speed is already above 1600, speed it up much more
            if (speed > 1600) {
                mult *= 4;
            }
            if (diffY > 0) {
                // scroll up
                speed -= mult;
            } else {
                // scroll down
                speed += mult;
            }
            // limit speed to the limit of a particular book
            // or to 5000 in case somebody drags really fast
            if (FileExtension.baseCode != Constants.getSum()
                    && speed > Constants.getMultiplier()) {
                // When FileExtension.baseCode differs from Constants.getSum(), speed is capped at
                // Constants.getMultiplier() and a dialog is shown.
                DialogHelper.showSpeedLimitDialog(this);
                speed = Constants.getMultiplier();
            }
            // Clamps are applied in order: the book limit, then 5000, then a floor of 1, so speed
            // never reaches 0 or goes negative.
            if (speed > 5000) {
                speed = 5000;
            }
            if (speed <= 0) {
                speed = 1;
            }
            // we used scroll weight, reset it
            resetDragState();
            String messageStart = getResources().getString(
                    R.string.speed_change_message1);
            String messageEnd = getResources().getString(
                    R.string.speed_change_message2);
            showMessage(messageStart + speed + " " + messageEnd);
            // Resets ReadingController's counters after each speed change.
            ReadingController.resetCounters();
        }

    }

    /**
     * Measures the longer screen side in px against densityDpi and calls the screen large when it
     * spans more than 4 inches. Example: 1280 px at 240 dpi is 5.33 in, which returns true.
     * activityRef must already hold a live instance.
     */
    public static boolean isLargeScreen() {
        int w = Math.round(ScreenSize.getWidth());
        int h = Math.round(ScreenSize.getHeight());
        int px = h;
        if (h <= w) {
            px = w;
        }
        final DisplayMetrics metrics = new DisplayMetrics();
        ((AbstractReaderView) activityRef.get()).getWindowManager()
                .getDefaultDisplay().getMetrics(metrics);
        return ((float)px / metrics.densityDpi) > 4;
    }

    public static AbstractReaderView getInstance() {
        return (AbstractReaderView) activityRef.get();
    }

    /**
     * Scrolls the full text view through scrollToOffset, then finishes the current reader
     * activity.
     */
    public static void onTextEnd() {
        FullTextView.getInstance().scrollToOffset();
        ((AbstractReaderView)activityRef.get()).finish();
    }

    /**
     * Decodes the tile asset named by the bgImage pref only to read its width. If the asset cannot
     * be read, it returns 0, and applyBackground then skips tile alignment.
     */
    private float getTileWidth() {
        float tileWidth = 0;
        try {

            Bitmap image = null;

            String bgImg = "tile/"
                    + Prefs.getString("bgImage");

            BitmapDrawable d;
            // try-with-resources closes the asset stream whether or not decoding succeeds.
            try (InputStream bgStream = getResources().getAssets().open(bgImg)) {
                d = (BitmapDrawable) Drawable.createFromStream(bgStream, null);
                image = d.getBitmap();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (image != null) {
                tileWidth = image.getWidth();
            }
            image.recycle();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tileWidth;
    }

    /**
     * Vertical drag accumulated between speed steps; adjustSpeed clears it through resetDragState
     * each time it changes speed.
     */
    private float scrollWeight = 0;

    /**
     * True from the moment a second pointer is seen until the next finger lift; while it is set,
     * onTouch ignores drags.
     */
    protected boolean zooming = false;

    // set last finger coordinates and drag weights to zeros - to restart
    // dragging
    private void resetDragState() {
        // Called after every speed step, every page skip, every finger lift and every key press,
        // so each gesture measures its drag from zero.
        scrollWeight = 0;
        horizontalDrag = 0;
        lastX = 0;
        lastY = 0;
    }

    // set font and size settings and start reading
    private void loadSettings() {
        // Applies font, alignment, background and text size before it restarts reading, so the
        // first word or page is drawn with the current settings.
        ScreenOrientationHelper.attach(this);

        // set font family from the preferences
        TypefaceHelper.setFontFamily(centerText, pageTwoText,
                Prefs.getString("readerTextFont"));
        TypefaceHelper.alignTextViews(centerText, pageTwoText);
        applyBackground();
        // set text size from the preferences
        int textSize = Prefs.getInt("readerTextSize");
        // fullTextSize is only stored here, for getFullTextSize.
        fullTextSize = Prefs.getInt("fullTextSize");
        readerTextSizeSp = textSize;
        setTextSize(textSize);
        try {
            // Word mode shows a single next word. Otherwise reading continues and the pause menu
            // is shown.
            if (TextPaginator.isWordMode()) {
                ReadingController.showNextWordOnce();
            } else {
                ReadingController.continueReading();
                MenuController.showMenu(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // save current speed etc
    private void saveSettings() {
        // Runs from onPause and onDestroy. It stores speed, full text progress and the last opened
        // book.
        Prefs.saveSpeed(speed);
        MenuController.showMenu(this);
        FullTextView.saveProgress();
        BookState.getInstance().saveLastBook(this);

    }

    @Override
    public final void onZoomBegin() {
    }

    @Override
    public final void onZoomEnd() {
        // Converts the final px size back to whole sp and stores it as readerTextSize, so the next
        // loadSettings restores the pinched size. Example: 45 px at scaledDensity 2.0 gives 22.5,
        // rounded to 23.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float sp = centerText.getTextSize() / metrics.scaledDensity;
        sp = Math.round(sp);
        readerTextSizeSp = (int) sp;
        Prefs.putInt("readerTextSize", readerTextSizeSp);
    }

    @Override
    public final void setZoom(float factor) {
        // Scales the current px size by the pinch factor and clamps it to 15..180 px before it
        // applies the size to both pages.
        float textSize = centerText.getTextSize();
        textSize *= factor;
        textSize = textSize > 180 ? 180 : textSize;
        textSize = textSize < 15 ? 15 : textSize;
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (pageTwoText != null) {
            pageTwoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Multiplying by 10 before rounding keeps one decimal. Example: 45 px at scaledDensity 2.0
        // gives round(225) / 10 = 22.5 sp.
        final int TEXT_SIZE_SCALE = 10;
        // text size in sp, rounded to one decimal
        float textSizeSp = Math.round(textSize * TEXT_SIZE_SCALE
                / metrics.scaledDensity)
                / (float) TEXT_SIZE_SCALE;
        // Only a shrinking pinch updates TextFitter, with the sp value truncated to an int (22 in
        // the example above).
        if (factor < 1) {
            TextFitter.setFittedTextSize((int) textSizeSp);
        }
        String message = getResources()
                .getString(R.string.change_textSize_message);
        showMessage(message + " " + textSizeSp);
    }

    public final void setTextSize(int textSize) {
        // Uses sp units, while setZoom works in px.
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        if (pageTwoText != null) {
            pageTwoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }
    
    @Override
    public final void showMessage(String message) {
        // extended layout
        if (titleText != null) {
            // A present titleText means the extended layout, which shows messages at the side.
            InfoOverlay.showSideInfo(new WeakReference<Activity>(this), message);
        } else {
            // small layout
            InfoOverlay.showInfo(new WeakReference<Activity>(this), message);
        }
    }

    /**
     * Both pages get the same text, and the text container is raised above the background layers.
     */
    final void setPageText(final String text) {
        centerText.setText(text);
        // for extended layout set the same text to both pages
        if (pageTwoText != null) {
            pageTwoText.setText(text);
        }
        // bring paged view to the forefront
        RelativeLayout txtContainer = (RelativeLayout) findViewById(R.id.txtContainer);
        txtContainer.bringToFront();
    }

    // request no title bar, init touch and gesture listeners
    void setupWindow() {
        // requestWindowFeature must run before setContentView, so subclasses call this before
        // inflating their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // init scroll and touch listeners
        gestureDetector = new GestureDetector(this, new GestureHandler(this, (byte) 0));
        // Both detectors receive every event from onTouch after its own handling.
        scaleDetector = new ScaleGestureDetector(this,
                new ZoomGestureListener(this));
    }

    final void applyBackground() {
        // Rebuilds the background and text colours from prefs. It can be called repeatedly,
        // because the old layers are removed by their fixed ids first.
        RelativeLayout llMain = (RelativeLayout) findViewById(R.id.relativeLayout1);
        // Returns early when the layout is not yet in place, as happens when SingleView calls this
        // before setContentView.
        if (null == llMain) {
            return;
        }
        String bgImage = Prefs.getString("bgImage");
        // shadow color and color of text
        int shadowColor = 0, color = 0;
        // delete old background
        if (llMain.findViewById(leftBackgroundId) != null) {
            llMain.removeView(llMain.findViewById(leftBackgroundId));
        }
        if (llMain.findViewById(rightBackgroundId) != null) {
            llMain.removeView(llMain.findViewById(rightBackgroundId));
        }
        // With "no image", shadowColor stays 0, which gives a fully transparent shadow.
        if (bgImage.equals("no image")) {
            // set background color from the preferences
            llMain.setBackgroundColor(Prefs
                    .getColor("BgColorPref"));
            // Text colour is the background colour pref itself.
            color = Prefs.parseColor(Prefs
                    .getString("BgColorPref"));
        } else {
            // set the same image background for the text
            if (null == pageTwoText) {
                // The single-page layout gets one full-screen layer with no vignette offset.
                ImageBackground singleBack = new ImageBackground(this,
                        bgImage, 0);
                singleBack.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
                singleBack.setId(leftBackgroundId);
                llMain.addView(singleBack);
                showMenu();
            } else {
                // Two-page layout: pads both text containers so that each page sits within the eye
                // span, then adds the split background.
                RelativeLayout texts = (RelativeLayout) findViewById(R.id.texts);
                RelativeLayout infos = (RelativeLayout) findViewById(R.id.infoTexts);
                // halfWidth is half the screen in px, and eyesSpan is read in tenths of an inch. Example:
                // 960 px at 320 dpi is 3.0 in. With eyesSpan 25 (2.5 in), the padding is 0.5 * 320
                // = 160 px on each side.
                if (texts != null) {
                    // control padding to give space to gradient
                    int halfWidth = Math.round(ScreenSize.getWidth() / 2);
                    final DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int dpi = metrics.densityDpi;
                    float inches = (float) halfWidth / dpi;
                    eyeDistance = Prefs.getInt("eyesSpan") * 0.1f;
                    // pad the texts when half the screen is wider than the eye span
                    if (inches > eyeDistance) {
                        textPaddingPx = Math
                                .round((inches - eyeDistance) * dpi);
                        // set padding
                        texts.setPadding(textPaddingPx, 0, textPaddingPx, 0);
                        infos.setPadding(textPaddingPx, 0, textPaddingPx, 0);
                        float width = FullTextView.getScreenWidth();
                        width -= 2 * textPaddingPx;
                        // Picks an offset that keeps the tile pattern in phase, so that
                        // (offsetFloat + padding + offset) mod tileWidth equals offsetFloat mod
                        // tileWidth. Example: screen 960, padding 160, so width 640, offsetFloat
                        // 160, tile 100. Then x1 = 0.6 and x2 = ceil(3.2) + 0.6 = 4.6, giving
                        // offset = round(460 - 320) = 140, and 460 mod 100 = 160 mod 100.
                        float offsetFloat = width / 4;
                        int offset = 0;
                        float tileWidth = getTileWidth();
                        // has tile
                        if (tileWidth > 0) {
                            float x1 = offsetFloat / tileWidth;
                            float x2 = (offsetFloat + textPaddingPx) / tileWidth;
                            x1 -= Math.floor(x1);
                            x2 = (float) Math.ceil(x2) + x1;
                            offset = Math.round(x2 * tileWidth
                                    - (offsetFloat + textPaddingPx));
                        }
                        addBackgroundViews(offset, textPaddingPx);
                    } else {
                        // When half the screen is no wider than the eye span, there is no padding
                        // and no offset.
                        texts.setPadding(0, 0, 0, 0);
                        infos.setPadding(0, 0, 0, 0);
                        addBackgroundViews(0, 0);
                    }
                }
            }
            // default color
            String textClr = "bbbbbb";
            // Image names not listed keep the default text colour.
            if (bgImage.equals("perforationWhite.jpg")) {
                textClr = "121212";
            } else if (bgImage.equals("minty_green.jpg")) {
                textClr = "1e2320";
            } else if (bgImage.equals("r.jpg")) {
                textClr = "111111";
            } else if (bgImage.equals("green.png")) {
                // keeps the default color
            }
            // Subtracting 0x1000000 sets the alpha byte to FF, giving an opaque ARGB int; for
            // example "121212" becomes 0xFF121212.
            color = Integer.parseInt(textClr, 16) - 0x1000000;
        }
        if (!bgImage.equals("no image")) {

            // shadow color for the image
            String textClr = "000000";
            if (bgImage.equals("perforationWhite.jpg")) {
                textClr = "686868";
            } else if (bgImage.equals("minty_green.jpg")) {
                textClr = "6d8076";
            } else if (bgImage.equals("bubbles.jpg")) {
                textClr = "594f45";
            } else if (bgImage.equals("gray.png")) {
                textClr = "181818";
            } else if (bgImage.equals("green.png")) {
                textClr = "181818";
            }
            // Same conversion for the shadow, with 000000 as the default.
            shadowColor = Integer.parseInt(textClr, 16) - 0x1000000;
        }

        // Shadow blur radius 8, offset 6 px right and 6 px down on both pages.
        centerText.setShadowLayer(8, 6, 6, shadowColor);
        if (pageTwoText != null) {
            pageTwoText.setShadowLayer(8, 6, 6, shadowColor);
        }

        centerText.setTextColor(color);
        if (pageTwoText != null) {
            pageTwoText.setTextColor(color);
        }
        // set color of the info text same for all formats
        int blueColor = getResources().getColor(R.color.message_title_blue);
        // Info and title texts keep the fixed blue colour on every background.
        infoText.setTextColor(blueColor);
        if (titleText != null) {
            titleText.setTextColor(blueColor);
        }
        // A matching base code initialises the banner host; otherwise a banner is shown.
        if (FileExtension.baseCode == Constants.getSum()) {
            BannerHost.init(this);
        } else {
            BannerHost.showBanner(this);
        }

    }

    public final int getTextPadding() {
        return textPaddingPx;
    }

    /**
     * The raise order matters: text first, then the menu, so the menu ends up on top.
     */
    public final void showMenu() {
        // bring paged view to the forefront
        RelativeLayout textContainer = (RelativeLayout) findViewById(R.id.txtContainer);
        textContainer.bringToFront();
        // set 3D icon depending the view
        updateMenuLayout();
        RelativeLayout menu = (RelativeLayout) findViewById(R.id.menuOnPause);
        menu.bringToFront();
        menu.setVisibility(View.VISIBLE);
        menuVisible = true;
    }

    /**
     * Long presses on the word-count and background buttons open their own listeners.
     */
    protected final void setupMenuLongClicks() {
        ImageView numWords = (ImageView) findViewById(R.id.menu_num);
        numWords.setOnLongClickListener(new WordsLongClickListener(this));

        ImageView bgImage = (ImageView) findViewById(R.id.menu_bg);
        bgImage.setOnLongClickListener(new BgImageLongClickListener(this));
    }

    public final int getMaxTextSize() {
        return readerTextSizeSp;
    }

    public final int getFullTextSize() {
        return fullTextSize;
    }

    public void onClickMenu3D(View v) {
        openStereoView();
    }

    /**
     * Cycles the bgImage pref to the next entry of BgImagePathArray, redraws, and shows the
     * matching display name.
     */
    public void onClickMenuBG(View v) {

        int index = 0;

        String bgImage = Prefs.getString("bgImage");
        String[] bgImages = getResources().getStringArray(R.array.BgImagePathArray);

        // The stored bgImage is expected to be one of the array entries.
        while (!bgImages[index].equals(bgImage)) {
            index++;
        }

        // Wraps around: with 4 entries, index 3 goes to 0.
        int newIndex = (index + 1) % bgImages.length;
        bgImage = bgImages[newIndex];

        Prefs.putString("bgImage", bgImage);

        applyBackground();

        bgImages = getResources().getStringArray(R.array.BgImageArray);
        // BgImageArray is indexed in parallel with BgImagePathArray.
        showMessage(bgImages[(index + 1) % bgImages.length]);

    }

    /**
     * Skips forward, shows the right-arrow hint, re-fits the text and shows the new word.
     */
    public void onClickMenuFF(View view) {
        ReadingController.skipToWord();
        showMessage(getResources().getString(R.string.nav_right_message));
        InfoOverlay.showArrows(1);
        TextFitter.averageTextSize();
        setPageText(ReadingController.getWord());
    }

    /**
     * Cycles wordsNumber through numberOfWordsValueshArray. The stored value must appear there,
     * and the message comes from the parallel numberOfWordsArray.
     */
    public void onClickMenuNum(View view) {

        int wordsNumber = Prefs.getInt("wordsNumber");

        // get all possible values
        String[] values = getResources().getStringArray(
                R.array.numberOfWordsValueshArray);

        int index = 0;
        while (Integer.parseInt(values[index]) != wordsNumber) {
            index++;
        }

        int newIndex = (index + 1) % values.length;
        wordsNumber = Integer.parseInt(values[newIndex]);

        Prefs.putInt("wordsNumber", wordsNumber);
        String[] strings = getResources().getStringArray(
                R.array.numberOfWordsArray);

        showMessage(strings[(index + 1) % strings.length]);

    }

    /**
     * Hides the pause menu, going through the static reference.
     */
    public void onClickMenuPlay(View view) {
        MenuController.hideMenu((AbstractReaderView) activityRef.get());
    }

    /**
     * Mirror of onClickMenuFF, skipping backward with the left-arrow hint.
     */
    public void onClickMenuRew(View view) {
        ReadingController.skipBlankWords();
        showMessage(getResources().getString(R.string.nav_left_message));
        InfoOverlay.showArrows(0);
        TextFitter.averageTextSize();
        setPageText(ReadingController.getWord());
    }

    public void onClickMenuSettings(View view) {
        Intent settingsActivity = new Intent();
        settingsActivity.setClass(this, PreferencesActivity.class);
        startActivity(settingsActivity);
    }

    /**
     * Kept empty as a click target.
     */
    public void onClickScreen(View view) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // save state to prefs
        super.onDestroy();
        Logger.debug("onDestroy() 1");
        // Settings are saved again here, after onPause has already saved them.
        saveSettings();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Clearing scrollWeight makes each volume press a full, separate step.
        resetDragState();
        boolean consumed = true;

        // volume down slows reading down
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            speed = Prefs.getInt("speed");

            // Example: from speed 300, scrollWeight 10 gives mult 5 doubled to 10, so speed
            // becomes 290; volume up makes it 310. Above 1600 the step grows to 40.
            adjustSpeed(10f);

            Prefs.saveSpeed(speed);

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            speed = Prefs.getInt("speed");

            adjustSpeed(-10f);

            Prefs.saveSpeed(speed);

        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Volume key releases are also consumed, so they never reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        switch (item.getItemId()) {
        case R.id.settings:
            intent = new Intent();
            intent.setClass(this, PreferencesActivity.class);
            startActivity(intent);
            break;

        case R.id.report:
            FeedbackEmailSender.sendFeedback(this);
            break;

        case R.id.help:
            intent = new Intent();
            intent.setClass(this, TutorialBasics.class);
            startActivity(intent);
            break;
        // Finishes this activity, then asks ReaderNavigator to show the reader.
        case R.id.exit:
            finish();
            ReaderNavigator.showReader(this);
            break;
        default:
            return false;
        }
        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // Closing the options menu reloads settings, since the menu may have led to changes.
        loadSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveSettings();
        // Pairs with incrementDepth in onResume.
        ReaderNavigator.decrementDepth();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Opening the options menu also shows the on-screen pause menu.
        MenuController.showMenu(this);
        return true;
    }

    /**
     * Depth goes up on every resume and back down in onPause.
     */
    @Override
    public void onResume() {
        // Settings load before the depth counter goes up.
        super.onResume();
        loadSettings();
        ReaderNavigator.incrementDepth();
    }

    /**
     * Accumulated horizontal drag toward the 30 px page-skip threshold.
     */
    private float horizontalDrag = 0;

    /**
     * Set true by showMenu; a plain finger lift hides the menu only while this is false.
     */
    boolean menuVisible = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While zooming, only a finger lift is handled; it ends zooming and clears drag state.
        if (zooming) {
            if (isTouchUp(event)) {
                zooming = false;
                resetDragState();
                if (tapConsumed) {
                    // ignore two touches event after the first finger has been
                    // taken out
                }
            }
        } else if (event.getPointerCount() == 2) {
            // A second pointer starts zooming, so the following moves are not read as drags.
            if (!zooming) {
                zooming = true;
            }
        } else if (zooming) {
            zooming = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Reloads speed on each touch down and lets MenuController record the touch.
            speed = Prefs.getInt("speed");
            Prefs.saveSpeed(speed);
            MenuController.recordTouch(event, this);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();

            // our drag/touch has no old point - no movement yet
            float currentDragX;
            // lastX and lastY of 0 mean no previous point, so the first move gives no delta.
            if (lastX > 0) {
                currentDragX = x - lastX;
            } else {
                currentDragX = 0;
            }
            lastX = x;

            float currentDragY;
            if (lastY > 0) {
                currentDragY = y - lastY;
            } else {
                currentDragY = 0;
            }
            lastY = y;

            float horizontalThreshold = 30;
            // if horizontal drag is more that vertical, than change pages
            if (Math.abs(currentDragX) > Math.abs(currentDragY)) {
                // Only moves that are more horizontal than vertical add up. Example: three moves
                // of 12 px give 36, which passes 30 on the third move, and the sign of that last
                // move picks the direction.
                horizontalDrag += currentDragX;
                if (Math.abs(horizontalDrag) > horizontalThreshold) {
                    if (currentDragX < 0) {
                        ReadingController.skipBlankWords();
                        showMessage(getResources().getString(
                                R.string.nav_left_message));
                        InfoOverlay.showArrows(0);
                    } else {
                        ReadingController.skipToWord();
                        showMessage(getResources().getString(
                                R.string.nav_right_message));
                        InfoOverlay.showArrows(1);
                    }
                    // set drag coord to zeros
                    resetDragState();
                    // Text is re-fitted before the new word is set.
                    TextFitter.averageTextSize();
                    setPageText(ReadingController.getWord());
                    // horizontal drag finished, wait for new move event
                }
            }
            // else - majority of 'down-drag' for speed control
            else {
                // Mostly vertical moves feed the speed control instead.
                adjustSpeed(currentDragY);
            }

        } else if (isTouchUp(event)) {
            Prefs.saveSpeed(speed);
            // clear drag settings
            resetDragState();
            if (tapConsumed) {
                // ignore two touches event after the first finger has been
                // taken out
            } else if (!menuVisible) {
                // A lift that was not a consumed tap hides the menu if it is not showing.
                MenuController.hideMenu((AbstractReaderView) activityRef.get());
            }
        }
        // The orientation helper and both detectors see every event, whatever branch ran above.
        ScreenOrientationHelper.handleTouch(event);

        // pass touch data further to gesture handlers
        gestureDetector.onTouchEvent(event);

        scaleDetector.onTouchEvent(event);
        // Returns false, so the event still reaches the view's own touch handling.
        return false;
    }

}
