/*
 * Builds a quote image on a canvas layout: a text view the user can place, over a background that
 * is either a palette color or a cropped picture, and saves it as a PNG. Editing is staged:
 * quoteEditText, with its font pager, color list, bold and alignment controls, collects changes,
 * and only the done button copies them onto quoteText. The back key copies quoteText's state back
 * instead, using defaultBold, defaultAlignment and fontPagerAdapter.currentPosition as the
 * committed values. Saving first checks the storage permission; when a request is needed,
 * onRequestPermissionsResult starts SaveQuoteTask, which renders quoteMakerLayout to a file off
 * the UI thread. The activity registers itself as the lifecycle helper's KeyboardHeightObserver
 * only between onResume and onPause.
 */
package com.caldara.versos;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldara.utils.ActivityLifecycleHelper;
import com.caldara.utils.CustomEditText;
import com.caldara.utils.DragTouchListener;
import com.caldara.utils.ElasticInterpolator;
import com.caldara.utils.RecyclerItemClickListener;
import com.caldara.utils.StatusBarHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ui.quote.adapter.ColorAdapter;
import ui.quote.adapter.FontAdapter;
import ui.quote.listener.KeyboardHeightObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MakeQuotesActivity extends AppCompatActivity implements KeyboardHeightObserver {
    RelativeLayout makeLayout;
    LinearLayout editLayout;

    InputMethodManager inputMethodManager;
    ProgressDialog progressDialog;
    Bitmap selectedBitmap;
    StatusBarHelper statusBarHelper;
    CustomEditText quoteEditText;

    RelativeLayout quoteMakerLayout, textLayout, textCutoutLayout;
    ArrayList<Integer> colors;
    ColorAdapter bgColorAdapter, textColorAdapter;
    ViewPager fontPager;
    ImageView backgroundImage, ratioButton, saveButton, editQuoteButton,
            closeEditButton, boldButton, alignButton, bgImageButton;
    FontPagerAdapter fontPagerAdapter;
    RecyclerView bgColorRecycler, textColorRecycler;
    TextView quoteText, doneButton;
    ArrayList<String> fontNames;
    BottomSheetDialog fontBottomSheet;
    RoundedImageView bgRoundedImage;
    DragTouchListener dragListener;
    Animation textSizeRightAnim, textSizeLeftAnim;

    int screenWidth, padding;
    /**
     * boldEnabled is the staged bold state and defaultBold the committed one; boldChanged records
     * a bold toggle since the last commit or discard, so the back key rebuilds the typeface only
     * when needed. squareRatio true means the canvas currently fills the screen and the next ratio
     * click makes it square.
     */
    Boolean boldEnabled = false, defaultBold = false,
            boldChanged = false, squareRatio = true;
    /**
     * textSize is in sp and is reapplied on discard; both alignment fields hold one of the codes
     * on the next line, starting at 1 (center).
     */
    int textSize = 15, currentAlignment = 1, defaultAlignment = 1;
    int alignCenter = 1, alignStart = 2, alignEnd = 3;
    private ActivityLifecycleHelper lifecycleHelper;

    /**
     * Multiplies by the screen density and adds 0.5 so the int cast rounds to nearest: 3 dp at
     * density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Renders the view at its laid-out size, so it needs a view that has been measured; a zero
     * width or height makes Bitmap.createBitmap throw. The background drawable is painted first,
     * or white when there is none, so transparent parts of the quote come out white in the PNG
     * rather than see-through.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable b = view.getBackground();

        if (b != null) {
            b.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        view.draw(canvas);

        return bitmap;
    }

    /**
     * Collects the file names under assets/fonts in the order AssetManager lists them. Every font
     * lookup in this class indexes this list by position, so the pager pages, the bottom sheet
     * rows and the typefaces all line up. onCreate reads index 0, so the folder needs at least one
     * matching file. A listing failure is only logged and leaves the list empty.
     */
    private void loadFontNames() {
        try {
            String[] list = getAssets().list("fonts");
            if (list != null) {
                if (list.length > 0) {
                    for (String file : list) {
                        if (file.endsWith(".ttf") || file.endsWith("otf")) {
                            fontNames.add(file);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from SaveQuoteTask.doInBackground. The folder is built under the external storage
     * root from the app name and the my_quotes string, and is created on first use. Each file is
     * named by System.currentTimeMillis(), so two saves in the same millisecond would target one
     * file. The result is false only when creating or writing the file throws IOException.
     */
    private Boolean saveQuoteImage(Context context, View rlMain) {

        File folder = new File(Environment.getExternalStorageDirectory() +
                File.separator
                + context.getResources().getString(R.string.app_name) +
                File.separator +
                File.separator + getString(R.string.my_quotes) + File.separator);

        if (!folder.exists()) {
            folder.mkdirs();
        }

        String mPath = folder.getPath()
                + File.separator + System.currentTimeMillis()
                + ".png";

        File imageFile = new File(mPath);

        Bitmap bitmap = captureView(rlMain);

        try {
            imageFile.createNewFile();
            try (FileOutputStream foStream = new FileOutputStream(imageFile)) {
                // PNG is lossless, so the quality argument of 100 has no effect. The
                // try-with-resources block closes the stream before the media scan runs.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, foStream);
                foStream.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }

        // Scanning runs only after a successful write, so a failed save never registers a partial
        // file.
        scanMediaFile(context, imageFile.getAbsolutePath());

        return true;
    }

    // Makes the saved image visible to the gallery.
    private void scanMediaFile(Context context, String filePath) {
        try {
            // A null MIME type array lets the scanner infer the type from the .png extension; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{filePath},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Cycles the text alignment: start -> center -> end -> start.
    private void cycleAlignment() {

        if (currentAlignment == alignStart) {
            quoteEditText.setGravity(Gravity.CENTER);
            currentAlignment = alignCenter;
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_center));
        } else if (currentAlignment == alignCenter) {
            quoteEditText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            currentAlignment = alignEnd;
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_end));
        } else if (currentAlignment == alignEnd) {
            quoteEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            currentAlignment = alignStart;
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_start));
        } else {
            quoteEditText.setGravity(Gravity.CENTER);
            currentAlignment = alignCenter;
            alignButton.setImageResource(R.drawable.ic_align_center);
        }
    }

    /**
     * Reapplies the committed alignment that the done button stored in defaultAlignment. A value
     * outside the three codes leaves the gravity and the icon as they are.
     */
    private void restoreAlignment() {
        currentAlignment = defaultAlignment;

        if (currentAlignment == alignStart) {
            quoteEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_start));
        } else if (currentAlignment == alignCenter) {
            quoteEditText.setGravity(Gravity.CENTER);
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_center));
        } else if (currentAlignment == alignEnd) {
            quoteEditText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            alignButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_align_end));
        }
    }

    /**
     * Opening the editor hides both bottom panels and the make panel, resets boldEnabled to the
     * committed bold so the next toggle starts from the committed look, moves the pager back to
     * the committed font, and focuses the field with the keyboard. Closing only swaps visibility;
     * callers hide the keyboard themselves.
     */
    private void showEditMode(Boolean show) {
        if (show) {
            editLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
            makeLayout.setVisibility(View.GONE);

            boldEnabled = defaultBold;

            if (fontPagerAdapter != null) {
                // When this changes the page, ViewPager fires onPageSelected, which loads that
                // font onto the edit text and drops any uncommitted font choice.
                fontPager.setCurrentItem(fontPagerAdapter.getCurrentPosition());
            }

            quoteEditText.requestFocus();
            inputMethodManager.showSoftInput(quoteEditText, 0);
        } else {
            editLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new bottom sheet each time it is called, listing every font in fontNames. Picking a
     * row applies the font, closes the sheet and moves the pager to the same index, so
     * onPageSelected and the pager label agree with the choice.
     */
    private void showFontSheet() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_bottomsheet_font, null);
        fontBottomSheet = new BottomSheetDialog(this);

        fontBottomSheet.setContentView(view);

        // Clears the background of the sheet's own container so only the inflated layout's
        // background shows.
        fontBottomSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        fontBottomSheet.show();

        RecyclerView recyclerView = fontBottomSheet.findViewById(R.id.rv_bottom_sheet_font);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FontAdapter(this, fontNames));

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(position));
                quoteEditText.setTypeface(typeface);
                fontBottomSheet.dismiss();

                fontPager.setCurrentItem(position);
            }
        }));

        fontBottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The pager tap hid the keyboard before opening the sheet, so after any dismissal
                // the field gets focus and the keyboard back 200 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quoteEditText.requestFocus();
                        inputMethodManager.showSoftInput(quoteEditText, 0);
                    }
                }, 200);
            }
        });
    }

    // Fits the text editing area into the space left above the keyboard.
    @Override
    public void onKeyboardHeightChanged(int keyboardHeight, int orientation) {
        // A zero height means the keyboard is hidden and is ignored, so the layout keeps its last
        // size. Example: screen height 2000, keyboard 800 and status bar view 60 give 2000 - (800
        // + 60) = 1140 px.
        if (keyboardHeight > 0) {
            final View v = findViewById(R.id.statusBarView);
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textCutoutLayout.getLayoutParams();
            int height = statusBarHelper.getScreenHeight() - (keyboardHeight + v.getHeight());
            lp.height = height;
            textCutoutLayout.setLayoutParams(lp);
        }
    }

    /**
     * Press feedback used by most buttons before their own action; the animation plays on the
     * tapped view and does not delay that action.
     */
    public void didTapButton(View view) {
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.click_anim);
        ElasticInterpolator interpolator = new ElasticInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        view.startAnimation(myAnim);
    }

    /**
     * Below API 23 the permission is granted at install time, so true is returned. Otherwise a
     * missing permission is requested with code 123 and false is returned; the save then continues
     * from onRequestPermissionsResult.
     */
    public Boolean checkStoragePermission() {
        boolean storagePerm;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                storagePerm = false;
            } else {
                storagePerm = true;
            }
        } else {
            storagePerm = true;
        }

        return storagePerm;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop screen's result is handled, and only on RESULT_OK; a cancelled crop leaves
        // the current background. The loaded bitmap replaces the image, and the background color
        // is cleared to transparent so a palette color set earlier does not show through.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    selectedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    backgroundImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    backgroundImage.setImageBitmap(selectedBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // While the editor is open, back closes it and hides the keyboard; otherwise the default
        // behavior finishes the activity.
        if (textLayout.getVisibility() == View.VISIBLE) {
            showEditMode(false);
            inputMethodManager.hideSoftInputFromWindow(quoteEditText.getWindowToken(), 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_quotes);

        lifecycleHelper = new ActivityLifecycleHelper(this);

        View rl_main = findViewById(R.id.rl_main);
        // Posted so the helper starts only after the content view is attached to the window.
        rl_main.post(new Runnable() {
            public void run() {
                lifecycleHelper.start();
            }
        });

        // Tapping the canvas root hides the make panel that the rounded background button opens.
        rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeLayout.setVisibility(View.GONE);
            }
        });

        statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusColor(getWindow());
        statusBarHelper.setWindowFlags(getWindow());

        // The ratio button uses the screen width as a height to make the canvas square.
        screenWidth = statusBarHelper.getScreenWidth();

        padding = dpToPx(8);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving));

        colors = new ArrayList<>();
        fontNames = new ArrayList<>();

        // Must run before the first font is read below and before the pager adapter counts its
        // pages.
        loadFontNames();

        // Both color adapters share this list, so the position passed to each click handler
        // indexes straight into colors.
        int[] color_tmp = getResources().getIntArray(R.array.colorlist);
        for (int color : color_tmp) {
            colors.add(color);
        }

        textSizeRightAnim = AnimationUtils.loadAnimation(this, R.anim.text_size_right);
        textSizeRightAnim.setFillAfter(true);
        textSizeLeftAnim = AnimationUtils.loadAnimation(this, R.anim.text_size_left);
        textSizeLeftAnim.setFillAfter(true);

        quoteMakerLayout = findViewById(R.id.rl_quotemaker);
        quoteText = findViewById(R.id.tv);
        quoteEditText = findViewById(R.id.et_edit_text_quote);

        // The ratio button installs a fresh DragTouchListener after each resize.
        dragListener = new DragTouchListener(quoteText);
        quoteText.setOnTouchListener(dragListener);

        // The editor and the quote start with the same font, matching pager page 0 and the
        // adapter's initial currentPosition.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(0));
        quoteEditText.setTypeface(typeface);
        quoteText.setTypeface(typeface);

        backgroundImage = findViewById(R.id.iv_bg_quotemaker);
        fontPager = findViewById(R.id.vp_text_font);
        bgRoundedImage = findViewById(R.id.iv_quotemaer_bg);
        bgImageButton = findViewById(R.id.iv_quotemaer_bgimage);
        ratioButton = findViewById(R.id.iv_quotemaer_ratio);

        makeLayout = findViewById(R.id.ll_make);
        editLayout = findViewById(R.id.ll_edit);
        closeEditButton = findViewById(R.id.iv_edit_close);
        editQuoteButton = findViewById(R.id.iv_edit_quote);
        boldButton = findViewById(R.id.iv_edit_text_bold);
        // A gray tint marks bold as off; a null filter marks it as on.
        boldButton.setColorFilter(Color.GRAY);
        textLayout = findViewById(R.id.rl_text);
        textCutoutLayout = findViewById(R.id.rl_text_cutout);
        textColorRecycler = findViewById(R.id.rv_edit_text_color);
        doneButton = findViewById(R.id.iv_edit_text_done);
        alignButton = findViewById(R.id.iv_edit_text_align);

        saveButton = findViewById(R.id.iv_edit_save);

        textLayout.setVisibility(View.GONE);

        fontPagerAdapter = new FontPagerAdapter();

        fontPager.setAdapter(fontPagerAdapter);

        textColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textColorAdapter = new ColorAdapter(this, colors);
        textColorRecycler.setAdapter(textColorAdapter);

        bgColorAdapter = new ColorAdapter(this, colors);
        bgColorRecycler = findViewById(R.id.rv_bg_color);
        bgColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgColorRecycler.setAdapter(bgColorAdapter);

        // Both text views get the same shadow radius and padding so the editor shows the text as
        // the committed quote will. Shadow color 0 is fully transparent.
        quoteEditText.setShadowLayer(padding, 0, 0, 0);
        quoteEditText.setPadding(padding, padding, padding, padding);
        quoteText.setShadowLayer(padding, 0, 0, 0);
        quoteText.setPadding(padding, padding, padding, padding);

        // The editor starts with the quote's placeholder text.
        quoteEditText.setText(quoteText.getText());

        boldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                // Turning bold on derives a bold style from the current typeface. Turning it off
                // reloads the plain font of the pager's page from assets, because applying NORMAL
                // to an already bold typeface would leave it bold.
                if (!boldEnabled) {
                    boldButton.setColorFilter(null);
                    quoteEditText.setTypeface(quoteEditText.getTypeface(), Typeface.BOLD);
                } else {
                    boldButton.setColorFilter(Color.GRAY);
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(fontPager.getCurrentItem()));
                    quoteEditText.setTypeface(typeface, Typeface.NORMAL);
                }

                boldEnabled = !boldEnabled;
                // Marks that the back key must restore the committed bold state.
                boldChanged = true;
            }
        });

        ratioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);

                RelativeLayout.LayoutParams layoutParams;

                // With squareRatio true the canvas becomes screenWidth tall and centered, e.g.
                // 1080 x 1080 on a 1080 px wide screen; otherwise it fills the space below the
                // status bar view. The flag is flipped after the layout change.
                if (squareRatio) {
                    ratioButton.setImageResource(R.drawable.ic_ratio_square);
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                } else {
                    ratioButton.setImageResource(R.drawable.ic_ratio_full);
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.statusBarView);
                }

                quoteMakerLayout.setLayoutParams(layoutParams);
                squareRatio = !squareRatio;

                quoteText.setOnTouchListener(new DragTouchListener(quoteText));
            }
        });

        closeEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editQuoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditMode(true);
            }
        });

        bgRoundedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);

                // Shows or hides the make panel each time the preview is tapped.
                makeLayout.setVisibility(makeLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        bgImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                CropImage.ActivityBuilder cropImage;

                // The crop screen is free-form when squareRatio is true and fixed to 1:1
                // otherwise; its result comes back through onActivityResult.
                if (squareRatio) {
                    cropImage = CropImage.activity();
                    cropImage.setGuidelines(CropImageView.Guidelines.ON);
                } else {
                    cropImage = CropImage.activity();
                    cropImage.setGuidelines(CropImageView.Guidelines.ON);
                    cropImage.setAspectRatio(1, 1);
                }

                cropImage.start(MakeQuotesActivity.this);
            }
        });

        // Swallows clicks so they don't reach the views behind the editor.
        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Only onPageSelected acts: it previews the chosen font on the edit text; quoteText
        // changes only when the done button is pressed.
        fontPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(position));
                quoteEditText.setTypeface(typeface);
            }
        });

        bgColorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The image is cleared so the color shows. selectedBitmap keeps the last crop, and
                // the rounded button is tinted to show the chosen color.
                backgroundImage.setImageDrawable(null);
                backgroundImage.setBackgroundColor(colors.get(position));
                bgRoundedImage.setColorFilter(colors.get(position));
            }
        }));

        // Back key while editing discards the edits and restores the quote's current style.
        quoteEditText.setKeyImeChangeListener(new CustomEditText.OnKeyImeChangeListener() {
            @Override
            public void onKeyImeChange(int keyCode, KeyEvent event) {
                // Text and color are copied back from quoteText. The typeface is rebuilt from
                // quoteText's only when bold was toggled, and the size returns to textSize sp.
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                    showEditMode(false);

                    quoteEditText.clearFocus();
                    quoteEditText.setText(quoteText.getText());
                    quoteEditText.setTextColor(quoteText.getTextColors());

                    if (boldChanged) {
                        if (defaultBold) {
                            boldButton.setColorFilter(null);
                            quoteEditText.setTypeface(quoteText.getTypeface(), Typeface.BOLD);
                        } else {
                            boldButton.setColorFilter(Color.GRAY);
                            quoteEditText.setTypeface(quoteText.getTypeface(), Typeface.NORMAL);
                        }
                    }

                    boldChanged = false;

                    quoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                    restoreAlignment();
                }
            }
        });

        textColorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Color is only staged on the edit text until the done button copies it.
                quoteEditText.setTextColor(colors.get(position));
            }
        }));

        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                cycleAlignment();
            }
        });

        // Commits the edit onto the quote; these become the defaults the back key restores.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typeface style comes from boldEnabled rather than the edit text, so the
                // quote's bold always matches the toggle. Recording the pager page lets
                // showEditMode return to this font next time.
                quoteText.setText(quoteEditText.getText().toString());
                quoteText.setTextColor(quoteEditText.getTextColors());
                quoteText.setTypeface(quoteEditText.getTypeface(), boldEnabled ? Typeface.BOLD : Typeface.NORMAL);
                quoteText.setGravity(quoteEditText.getGravity());
                defaultBold = boldEnabled;
                defaultAlignment = currentAlignment;
                fontPagerAdapter.currentPosition = fontPager.getCurrentItem();
                boldChanged = false;
                inputMethodManager.hideSoftInputFromWindow(quoteEditText.getWindowToken(), 0);
                showEditMode(false);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapButton(view);
                // Without the permission yet, nothing starts here; the task is started after the
                // user grants it.
                if (checkStoragePermission())
                    new SaveQuoteTask().execute();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the helper that was started from the posted runnable in onCreate.
        lifecycleHelper.close();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters the activity as keyboard observer while it is not in the foreground.
        lifecycleHelper.setObserver(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                // Only code 123 from checkStoragePermission is handled; a denial or an empty
                // result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    new SaveQuoteTask().execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        lifecycleHelper.setObserver(this);
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground writes the file, and
     * onPostExecute dismisses the dialog and reports success or failure with a toast.
     */
    class SaveQuoteTask extends AsyncTask<String, Boolean, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            return saveQuoteImage(MakeQuotesActivity.this, quoteMakerLayout);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                progressDialog.dismiss();
                Toast.makeText(MakeQuotesActivity.this, getString(R.string.quote_saved), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog.dismiss();
                Toast.makeText(MakeQuotesActivity.this, getString(R.string.err_saving_quote), Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(success);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * One page per font in fontNames, each showing the font's name written in that font. Tapping a
     * page hides the keyboard and opens the full font list as a bottom sheet.
     */
    private class FontPagerAdapter extends PagerAdapter {

        /**
         * The committed font's page: the first font, which onCreate sets, until the done button
         * records another. showEditMode moves the pager back to it.
         */
        int currentPosition = 0;
        private LayoutInflater inflater = getLayoutInflater();

        /**
         * Read by showEditMode to move the pager back to the committed font.
         */
        private int getCurrentPosition() {
            return currentPosition;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return fontNames.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.layout_font, container, false);

            TextView textViewFont = itemView.findViewById(R.id.tv_text_font);

            // Extensions are stripped for display, so "Title.otf" is shown as "Title".
            textViewFont.setText(fontNames.get(position).replace(".otf", "").replace(".ttf", ""));
            textViewFont.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(position)));
            textViewFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputMethodManager.hideSoftInputFromWindow(quoteEditText.getWindowToken(), 0);

                    showFontSheet();
                }
            });

            itemView.setTag("myview" + position);

            // The page view is added at index 0; the pager orders pages by position, not by child
            // index.
            container.addView(itemView, 0);

            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so the key is compared with
            // the view directly.
            return view.equals(object);
        }
    }
}
