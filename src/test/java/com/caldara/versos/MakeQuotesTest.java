package com.caldara.versos;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldara.utils.CustomEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The quote maker, opened from Home's button as the app opens it. */
public class MakeQuotesTest extends AppCase {
    /**
     * The align button cycles from end, to start, to centre; the end and start steps also centre
     * the text vertically.
     */
    static final int END = Gravity.END | Gravity.CENTER_VERTICAL;
    MakeQuotesActivity a;
    int[] colors;

    /**
     * Building the maker from the intent Home actually started gives it the same extras Home
     * sends.
     */
    void open() {
        MainActivity main = AppHost.launch().get();
        main.findViewById(R.id.fab_make_quote).performClick();
        a = Robolectric.buildActivity(MakeQuotesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Colour list item i is expected to carry colors[i], so tests compare against this array
        // by index.
        colors = a.getResources().getIntArray(R.array.colorlist);
        AppHost.settle(() -> false, 3);
    }

    void click(int id) {
        a.findViewById(id).performClick();
        AppHost.settle(() -> false, 3);
    }

    /** A finger tap (DOWN, UP) at the centre of the list's item i. */
    void tap(int list, int i) {
        RecyclerView rv = a.findViewById(list);
        // getChildAt counts laid-out children, so this matches adapter position i only while the
        // list is at its start.
        View c = rv.getChildAt(i);
        float x = (c.getLeft() + c.getRight()) / 2f, y = (c.getTop() + c.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same spot, with no move between, reads to a
        // GestureDetector as a single tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle(() -> false, 3);
    }

    @Test
    public void editDoneCommitsBackDiscardsAlignCycles() {
        open();
        TextView tv = a.findViewById(R.id.tv);
        CustomEditText et = a.findViewById(R.id.et_edit_text_quote);
        View editor = a.findViewById(R.id.rl_text);
        ViewPager fonts = a.findViewById(R.id.vp_text_font);
        // A font discarded before any edit is committed does not come back in the next edit.
        click(R.id.iv_edit_quote);
        fonts.setCurrentItem(2, false);
        // A back key sent to the edit field before the IME handles it closes the editor without
        // committing.
        et.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(R.id.iv_edit_quote);
        assertEquals(0, fonts.getCurrentItem());
        assertEquals(View.VISIBLE, editor.getVisibility());
        et.setText("Dios es amor");
        tap(R.id.rv_edit_text_color, 3);
        assertEquals(colors[3], et.getCurrentTextColor());
        click(R.id.iv_edit_text_align);
        // One press moves the default centred text to the end.
        assertEquals(END, et.getGravity());
        fonts.setCurrentItem(1, false);
        // Done copies text, colour, alignment and font onto the shown quote and hides the editor.
        click(R.id.iv_edit_text_done);
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals("Dios es amor", tv.getText().toString());
        assertEquals(colors[3], tv.getCurrentTextColor());
        assertEquals(END, tv.getGravity());

        click(R.id.iv_edit_quote);
        et.setText("borrador");
        tap(R.id.rv_edit_text_color, 4);
        click(R.id.iv_edit_text_align);
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, et.getGravity());
        click(R.id.iv_edit_text_align);
        assertEquals(Gravity.CENTER, et.getGravity());
        fonts.setCurrentItem(2, false);
        // Back after edits restores the field to the last committed text, colour and alignment,
        // not to the defaults.
        et.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals("Dios es amor", et.getText().toString());
        assertEquals(colors[3], et.getCurrentTextColor());
        assertEquals(END, et.getGravity());
        assertEquals("Dios es amor", tv.getText().toString());
        // The next edit starts on the committed font, not on the discarded one.
        click(R.id.iv_edit_quote);
        assertEquals(1, fonts.getCurrentItem());
    }

    @Test
    public void backgroundColourTapColoursTheCanvas() {
        open();
        // The background button opens the ll_make panel that holds the colour list.
        click(R.id.iv_quotemaer_bg);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_make).getVisibility());
        tap(R.id.rv_bg_color, 2);
        View bg = a.findViewById(R.id.iv_bg_quotemaker);
        assertEquals(colors[2], ((ColorDrawable) bg.getBackground()).getColor());
    }

    @Test
    public void saveAsksPermissionThenWritesPicture() {
        open();
        File dir = new File(Environment.getExternalStorageDirectory(),
                a.getString(R.string.app_name) + "/" + a.getString(R.string.my_quotes));
        click(R.id.iv_edit_save);
        PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // The activity asks with request code 123 for write access only.
        assertEquals(123, req.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, req.requestedPermissions);
        // -1 is PackageManager.PERMISSION_DENIED, so no file may be written.
        a.onRequestPermissionsResult(123, req.requestedPermissions, new int[]{-1});
        AppHost.settle(() -> false, 5);
        assertEquals(0, count(dir));

        // Granted in the shadow first, so a later check of the permission also passes.
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED; this time the picture is saved and confirmed by
        // a toast.
        a.onRequestPermissionsResult(123, req.requestedPermissions, new int[]{0});
        String saved = a.getString(R.string.quote_saved);
        assertTrue(AppHost.settle(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, count(dir));
        // A non-empty file shows that image bytes were written, not just a name.
        assertTrue(dir.listFiles()[0].length() > 0);

        ShadowToast.reset();
        click(R.id.iv_edit_save);
        assertTrue(AppHost.settle(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, count(dir));
        // The second save writes without asking again: the last request is still the first one.
        assertEquals(req, shadowOf(a).getLastRequestedPermission());
    }

    static int count(File dir) {
        String[] files = dir.list();
        // list() returns null when the directory does not exist yet, which counts as no files.
        return files == null ? 0 : files.length;
    }
}
