package com.bratenix.bulespfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import app.core.Prefs;
import translation.TranslationServer;

/**
 * The start command (README, "Start"); not a test, and its name keeps it out of the test run.
 * It starts the app as a user does, under Robolectric: a fresh install's first start (the setup
 * wizard while the training data is imported), then, unless -Dstart.first is given, the next
 * start with the launch intent from -Dstart.page=N [-Dstart.options=N], -Dstart.menu=N or
 * -Dstart.text=... (text shared to the app). A page that the start opens runs in AppsActivity.
 * The translator's local service (stubs/, TranslationServer) runs meanwhile. It prints the texts
 * on the screen and writes a PNG (-Dstart.png, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer translator = TranslationServer.start(8765, new File("src/main/assets"));
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        if (System.getProperty("start.first") == null) {
            for (int i = 0; i < 2400 && !Prefs.isSetupDone(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            screen.pause().stop().destroy();
            screen = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        }
        Intent next;
        while ((next = shadowOf(screen.get()).getNextStartedActivity()) != null
                && AppsActivity.class.getName().equals(next.getComponent().getClassName())) {
            screen = Robolectric.buildActivity(AppsActivity.class, next).setup();
        }
        for (int i = 0; i < 40; i++) {   // lets the page's background work and requests answer
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = screen.get().getWindow().getDecorView();
        DisplayMetrics metrics = screen.get().getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bundle extras = screen.get().getIntent().getExtras();
        System.out.println("Screen: " + screen.get().getClass().getSimpleName() + (extras == null ? "" : " " + extras));
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        translator.stop(0);
    }

    private static Intent launchIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (System.getProperty("start.page") != null) {
            intent.putExtra("pageId", Integer.parseInt(System.getProperty("start.page")));
            intent.putExtra("optionsId", Integer.parseInt(System.getProperty("start.options", "-1")));
        }
        if (System.getProperty("start.menu") != null)
            intent.putExtra("menuId", Integer.parseInt(System.getProperty("start.menu")));
        if (System.getProperty("start.text") != null) {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, System.getProperty("start.text"));
        }
        return intent;
    }

    /** Texts of the shown views, in drawing order; icon glyphs (private-use characters) are left out. */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty() && !text.chars().allMatch(c -> c >= 0xE000 && c <= 0xF8FF))
                System.out.println("  " + text.replace("\n", "\n  "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int first = group.getChildCount() - 1;   // children under an opaque full-size one are hidden
            while (first > 0 && !covers(group.getChildAt(first), group)) first--;
            for (int i = first; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static boolean covers(View child, ViewGroup group) {
        return child.getVisibility() == View.VISIBLE && child.getBackground() != null
                && child.getBackground().getOpacity() == PixelFormat.OPAQUE
                && child.getWidth() == group.getWidth() && child.getHeight() == group.getHeight();
    }
}
