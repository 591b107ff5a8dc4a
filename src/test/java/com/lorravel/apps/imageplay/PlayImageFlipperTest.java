/*
 * Robolectric tests of the slideshow and its Music service. They use native graphics so that real
 * PNGs are encoded and decoded. Each test writes pictures of chosen widths to a temporary folder
 * and starts PlayImageFlipper with the extras the picker sends. A test then either lets the main
 * looper's clock run, or cancels the timer and calls showNextImage itself once per tick. Pictures
 * appear asynchronously, so waitFor polls while moving the looper on. The static currentplay
 * carries the song position across activities and tests, so setUp resets it and endSlideshows
 * tears down every started activity.
 */
package com.lorravel.apps.imageplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayImageFlipperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<PlayImageFlipper>> started = new ArrayList<>();

    @Before
    public void setUp() {
        PlayImageFlipper.currentplay = 0;
        // Every source reports 60000 ms of length and no preparation delay, so each song can
        // prepare and play for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void endSlideshows() {
        for (ActivityController<PlayImageFlipper> controller : started) {
            // Timers and music from one test must not run on into the next one.
            controller.pause().stop().destroy();
        }
    }

    /** The extras the slideshow needs, with one picture file of each width, 100 high; width 0 is an empty file. */
    private Intent slideshow(int... widths) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int width : widths) {
            // Files are named by width, so the widths in one call must differ: a repeated width
            // makes newFile throw because the file already exists.
            File file = folder.newFile(width + ".png");
            if (width > 0) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG ignores the quality value. Only the width matters, because it identifies
                    // the picture later.
                    Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888)
                            .compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            paths.add(file.getPath());
        }
        boolean[] animBool = new boolean[14];
        Arrays.fill(animBool, true);
        return new Intent(app, PlayImageFlipper.class).putStringArrayListExtra("marray", paths)
                .putExtra("song", "none").putExtra("animBool", animBool);
    }

    private ActivityController<PlayImageFlipper> start(Intent intent) {
        ActivityController<PlayImageFlipper> controller =
                Robolectric.buildActivity(PlayImageFlipper.class, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Stops the timer before its first tick and gives that tick by hand, as the test gives the later ones. */
    private PlayImageFlipper afterFirstTick(Intent intent) throws Exception {
        PlayImageFlipper activity = start(intent).get();
        activity.t1.cancel();
        // This is the tick the cancelled timer would have given first.
        activity.showNextImage();
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms real sleep plus 50 ms of looper time. That is
        // about 5 s of real time and 25 s of looper time before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int width(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A missing or non-bitmap drawable gives 0, which never matches a wanted width.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    /** Does the host's part: runs the Music service with the intent that the slideshow started it with. */
    private ServiceController<Music> startedMusic() {
        // The activity only requests the service, and Robolectric records that request without
        // running it. Clearing the record makes the next call see only the next request.
        Intent intent = shadowOf(app).getNextStartedService();
        shadowOf(app).clearStartedServices();
        return Robolectric.buildService(Music.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void eachTickShowsTheNextPictureAndLoadsTheOneAfterIntoTheViewAhead() throws Exception {
        PlayImageFlipper activity = afterFirstTick(slideshow(200, 300, 400, 500));
        ImageView[] views = activity.imgvList;
        // After the first tick, the three views hold the first three pictures.
        waitFor(() -> width(views[0]) == 200 && width(views[1]) == 300 && width(views[2]) == 400);

        // The views form a ring. Each tick moves to the next view and refills the one just left
        // with the picture two past the new one. Showing 400 in view 2 loads 500 into view 0.
        // Showing 500 in view 0 loads index 4 mod 4 = 0, which is 200, into view 1.
        activity.showNextImage();
        assertEquals(2, activity.vf.getDisplayedChild());
        waitFor(() -> width(views[0]) == 500);

        activity.showNextImage();
        assertEquals(0, activity.vf.getDisplayedChild());
        waitFor(() -> width(views[1]) == 200);
    }

    @Test
    public void fewOrUnreadablePicturesStillPlay() throws Exception {
        // An empty list must start without failing.
        start(slideshow());
        PlayImageFlipper one = afterFirstTick(slideshow(200));
        // A single picture fills all three views.
        waitFor(() -> width(one.imgvList[0]) == 200 && width(one.imgvList[1]) == 200 && width(one.imgvList[2]) == 200);

        PlayImageFlipper unreadable = afterFirstTick(slideshow(0, 300, 400));
        // An empty file shows the emptyerror drawable in its place, and sameAs compares it pixel
        // by pixel.
        Bitmap error = ((BitmapDrawable) app.getDrawable(R.drawable.emptyerror)).getBitmap();
        assertTrue(((BitmapDrawable) unreadable.imgvList[0].getDrawable()).getBitmap().sameAs(error));
        waitFor(() -> width(unreadable.imgvList[1]) == 300 && width(unreadable.imgvList[2]) == 400);
    }

    @Test
    public void playspeedGivesTheSecondsBetweenPictures() throws Exception {
        // Speeds 1 to 4 are expected to give 2, 4, 6 and 4 seconds, and index 0 is not used.
        int[] seconds = {0, 2, 4, 6, 4};
        for (int speed = 1; speed <= 4; speed++) {
            PlayImageFlipper activity = start(slideshow(200 + speed, 300 + speed).putExtra("playspeed", speed)).get();
            assertEquals(seconds[speed] * 1000, activity.speedtime);
        }
    }

    @Test
    public void imagequalityScalesOnlyPicturesWiderThanItsLimit() throws Exception {
        // With imagequality 2, the 2400-wide picture is expected at 600 px while the 900-wide one
        // keeps its width.
        PlayImageFlipper activity = afterFirstTick(slideshow(200, 300, 2400, 900).putExtra("imagequality", 2));
        waitFor(() -> width(activity.imgvList[2]) == 600);
        activity.showNextImage();
        waitFor(() -> width(activity.imgvList[0]) == 900);
    }

    @Test
    public void onlyTheChosenInAnimationsAreUsed() throws Exception {
        boolean[] rotateOnly = new boolean[14];
        // Only flag 6 is set, and the test pairs that flag with RotateAnimation.
        rotateOnly[6] = true;
        PlayImageFlipper activity = afterFirstTick(slideshow(200, 300).putExtra("animBool", rotateOnly));
        // Every one of five ticks must use a rotation as the in-animation.
        for (int tick = 0; tick < 5; tick++) {
            assertTrue(activity.vf.getInAnimation() instanceof RotateAnimation);
            activity.showNextImage();
        }
    }

    @Test
    public void musicPlaysTheChosenSongOrElseTheBundledTrackLoopingFromTheSavedPosition() throws Exception {
        String song = folder.newFile("song.ogg").getPath();
        Intent intent = slideshow(200, 300);
        // The saved position is set before each start, so every player is expected to seek to 1500
        // ms.
        PlayImageFlipper.currentplay = 1500;
        // The three cases are an existing file, "none", and a path that does not exist. The last
        // two must both fall back to the bundled dondon track.
        for (String chosen : new String[] {song, "none", song + ".missing.mp3"}) {
            start(new Intent(intent).putExtra("song", chosen));
            MediaPlayer player = startedMusic().get().player;
            if (chosen.equals(song)) {
                assertEquals(Uri.parse(song), shadowOf(player).getSourceUri());
            } else {
                assertEquals(R.raw.dondon, shadowOf(player).getSourceResId());
            }
            assertTrue(player.isLooping() && player.isPlaying());
            assertEquals(1500, player.getCurrentPosition());
        }
    }

    @Test
    public void pauseStopsTheMusicResumeGoesOnFromThereAndTheEndRewinds() throws Exception {
        ActivityController<PlayImageFlipper> controller = start(slideshow(200, 300).putExtra("playspeed", 1));
        ServiceController<Music> music = startedMusic();
        // Speed 1 gives 2 s ticks. currentplay was reset to 0, so 3 s of looper time puts the
        // player at 3000 ms or later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int position = music.get().player.getCurrentPosition();
        assertTrue(position >= 3000);

        // Pausing asks for the service to stop. The test destroys the service itself, and the
        // position it reached must be saved in currentplay.
        controller.pause();
        assertNotNull(shadowOf(app).getNextStoppedService());
        music.destroy();
        assertEquals(position, PlayImageFlipper.currentplay);

        // Resuming starts a new service that continues from the saved position, and the ticks
        // start again.
        controller.resume();
        music = startedMusic();
        assertTrue(music.get().player.isPlaying());
        assertEquals(position, music.get().player.getCurrentPosition());
        int shown = controller.get().vf.getDisplayedChild();
        waitFor(() -> controller.get().vf.getDisplayedChild() != shown);

        controller.pause();
        music.destroy();
        // A full teardown rewinds currentplay to 0. Clearing started keeps endSlideshows from
        // destroying this activity a second time.
        controller.stop().destroy();
        started.clear();
        assertEquals(0, PlayImageFlipper.currentplay);
    }
}
