/*
 * Copies every entry of the folder into the sandbox Pictures folder and builds MainActivity
 * through to resumed. It then advances the main looper for 5 s of looper time, prints the title
 * and the number of grid items, and draws the whole window into target/start.png.
 */
package com.lorravel.apps.imageplay;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start command of the README, not a test: does the host's part, putting the pictures of
 * -Dimages=FOLDER in the device's Pictures folder and starting MainActivity as Android does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Without -Dimages, new File(null) throws NullPointerException. A file name that already
        // exists in Pictures makes Files.copy throw, and entries that are folders are later
        // skipped by the grid.
        for (File file : new File(System.getProperty("images")).listFiles()) {
            Files.copy(file.toPath(), new File(pictures, file.getName()).toPath());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Picasso hands the thumbnails over only when the main looper's clock moves.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Pictures in the grid: " + activity.adapter.getItemCount());

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
