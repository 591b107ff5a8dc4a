/*
 * Robolectric tests of the picker. Before each test, three empty pictures and one text file are
 * created in the Pictures folder, and the activity is run through to resumed. Helpers return a
 * grid cell, the action bar title and the activity's shadow. The tests check filtering and order,
 * toggling a pick by tapping (dimmed alpha and a count in the title), the menu items, survival
 * across recreation, and the intent that play sends.
 */
package com.lorravel.apps.imageplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    private ActivityController<MainActivity> controller;

    @Before
    public void startWithPictures() throws Exception {
        // The Pictures folder may not exist yet, and the grid needs only file names, so empty
        // files are enough.
        pictures.mkdirs();
        // notes.txt must be filtered out, and b.JPG checks that extensions match in any case.
        for (String name : new String[] {"c.jpeg", "a.png", "notes.txt", "b.JPG"}) {
            new File(pictures, name).createNewFile();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private String path(String name) {
        return new File(pictures, name).getAbsolutePath();
    }

    private View thumbnail(int position) {
        RecyclerView recycler = controller.get().findViewById(R.id.recycler);
        // This gives null for positions that are not laid out, but all three pictures fit in the
        // first row of three.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title() {
        return controller.get().getSupportActionBar().getTitle().toString();
    }

    private ShadowActivity shadow() {
        return shadowOf(controller.get());
    }

    @Test
    public void theGridHoldsThePicturesByName() {
        controller.get().adapter.selectAll();
        // selectAll returns the picks in grid order, which is by name.
        assertEquals(Arrays.asList(path("a.png"), path("b.JPG"), path("c.jpeg")),
                controller.get().adapter.getCheckedItems());
    }

    @Test
    public void aTapPicksAThumbnailAndASecondTapUndoesIt() {
        thumbnail(1).performClick();
        assertEquals(0.3f, thumbnail(1).getAlpha(), 0);
        // The title counts the picks after two spaces. The second tap brings both the alpha and
        // the count back.
        assertEquals("Image Play  #1", title());
        thumbnail(1).performClick();
        assertEquals(1f, thumbnail(1).getAlpha(), 0);
        assertEquals("Image Play  #0", title());
    }

    @Test
    public void selectAllThenSelectNoneThroughTheMenu() {
        shadow().clickMenuItem(R.id.select_all);
        // Running the main looper applies the rebind from notifyDataSetChanged before the alpha is
        // read.
        shadowOf(controller.get().getMainLooper()).idle();
        assertEquals("Image Play  #3", title());
        assertEquals(0.3f, thumbnail(2).getAlpha(), 0);
        shadow().clickMenuItem(R.id.select_none);
        shadowOf(controller.get().getMainLooper()).idle();
        assertEquals("Image Play  #0", title());
        assertEquals(1f, thumbnail(2).getAlpha(), 0);
    }

    @Test
    public void picksSurviveRecreate() {
        thumbnail(2).performClick();
        controller.recreate();
        assertEquals("Image Play  #1", title());
        // The saved array has one flag per grid position, and only c.jpeg at position 2 is picked.
        assertArrayEquals(new boolean[] {false, false, true}, controller.get().adapter.getspare());
        assertEquals(0.3f, thumbnail(2).getAlpha(), 0);
    }

    @Test
    public void playStartsTheSlideshowWithThePicksInPickingOrder() {
        thumbnail(2).performClick();
        shadow().clickMenuItem(R.id.play);
        // A single pick only shows a toast, so no activity is started.
        assertNull(shadow().getNextStartedActivity());

        thumbnail(0).performClick();
        shadow().clickMenuItem(R.id.play);
        Intent intent = shadow().getNextStartedActivity();
        assertEquals(PlayImageFlipper.class.getName(), intent.getComponent().getClassName());
        // The list follows picking order: c.jpeg was tapped before a.png, so it comes first even
        // though the grid reads a, b, c.
        assertEquals(Arrays.asList(path("c.jpeg"), path("a.png")), intent.getStringArrayListExtra("marray"));
        assertEquals("none", intent.getStringExtra("song"));
        boolean[] allAnimations = new boolean[14];
        Arrays.fill(allAnimations, true);
        assertArrayEquals(allAnimations, intent.getBooleanArrayExtra("animBool"));
    }
}
