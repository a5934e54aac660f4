/*
 * Runs the app once under Robolectric with native graphics and reports what the home screen shows.
 * AppHost.prepare has to come first: launch needs the server, the jingle's media info and the
 * lifecycle provider it sets up. AppHost.finish comes last, so the next run starts with a fresh
 * process lifecycle owner.
 */
package com.caldara.versos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (README: the start command). It launches
 * MainActivity the way the launcher does, lets it talk to the stand-in server, prints what the
 * screen shows and writes target/screenshot-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        MainActivity activity = AppHost.launch().get();
        // A supplier that never returns true runs all 20 steps, about two seconds of looper time,
        // so the server's answers reach the list before it is read.
        AppHost.settle(() -> false, 20);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder items = new StringBuilder();
        // A separator goes before every title but the first, so items A, B and C print as "A | B |
        // C".
        for (int i = 0; i < menu.size(); i++) {
            items.append(i == 0 ? "" : " | ").append(menu.getItem(i).getTitle());
        }
        System.out.println("Drawer: " + items);
        RecyclerView list = activity.findViewById(R.id.rv_latest);
        System.out.println("Home (" + toolbar.getTitle() + "), first tab:");
        // The loop reads only the RecyclerView's attached children, so it prints just the rows
        // laid out on screen, not the adapter's whole list.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  - " + texts(list.getChildAt(i)));
        }
        View decor = activity.getWindow().getDecorView();
        // The window must be laid out by now, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so target/ must exist there;
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot-home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot-home.png");
        AppHost.finish();
    }

    /**
     * Collects a view tree's text depth first: a TextView gives its own text, a ViewGroup gives
     * its children's texts, and any other view gives "".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // An empty child still adds a space, and trim only clears the ends, so children
                // "a", "", "b" give "a  b" with two spaces.
                all.append(all.length() > 0 ? " " : "").append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString().trim();
    }
}
