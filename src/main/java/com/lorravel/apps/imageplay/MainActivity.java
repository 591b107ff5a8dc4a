/*
 * Lists the .jpg, .jpeg and .png files that sit directly in the public Pictures folder, sorts them
 * by path and shows them in a three-column grid whose adapter keeps one pick flag per position.
 * The menu can pick all or none and then redraws the grid, or it can send the picked paths to
 * PlayImageFlipper. The pick flags are saved in the instance-state bundle under "spare", so they
 * survive when the activity is recreated.
 */
package com.lorravel.apps.imageplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Launcher: a grid of the pictures in the device's Pictures folder to pick from, and a menu that
 * plays the picked ones as a slideshow.
 */
public class MainActivity extends AppCompatActivity {

    MadapterRecycler adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ArrayList<String> paths = new ArrayList<>();
        // listFiles gives null when the folder is missing or cannot be read, so an empty grid is
        // the only result in that case.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                // The name is lowercased before the whole-name match, so "b.JPG" passes and
                // "x.jpg.txt" does not. Folders are skipped even when their names match.
                if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        // Every path has the same folder prefix, so this sorts by file name in case-sensitive
        // String order: "Z.png" comes before "a.png".
        Collections.sort(paths);

        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        // Each cell is a third of the screen width, so a 1080 px screen gives 360 px thumbnails.
        adapter = new MadapterRecycler(paths, this,
                getResources().getDisplayMetrics().widthPixels / 3, getSupportActionBar());
        // The flags are restored before setAdapter, so the first binding already shows the earlier
        // picks.
        if (savedInstanceState != null) {
            adapter.setspare(savedInstanceState.getBooleanArray("spare"));
        }
        recycler.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray("spare", adapter.getspare());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.select_all) {
            adapter.selectAll();
        } else if (item.getItemId() == R.id.select_none) {
            adapter.selectNone();
        } else if (item.getItemId() == R.id.play) {
            play();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Only select-all and select-none reach this line, because play and unknown items return
        // earlier.
        adapter.notifyDataSetChanged();
        return true;
    }

    void play() {
        ArrayList<String> picked = adapter.getCheckedItems();
        // A slideshow flips between at least two pictures.
        if (picked.size() < 2) {
            Toast.makeText(this, R.string.pick_two, Toast.LENGTH_SHORT).show();
            return;
        }
        // Setting all fourteen flags allows every animation.
        boolean[] animBool = new boolean[14];
        Arrays.fill(animBool, true);
        Intent intent = new Intent(this, PlayImageFlipper.class);
        intent.putStringArrayListExtra("marray", picked);
        // "none" makes the slideshow play its bundled track instead of a file.
        intent.putExtra("song", "none");
        intent.putExtra("animBool", animBool);
        startActivity(intent);
    }
}
