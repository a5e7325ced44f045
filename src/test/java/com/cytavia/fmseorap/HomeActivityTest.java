/*
 * Robolectric tests drive HomeActivity through its views: each test builds a fresh activity,
 * registers media for all nine stream URLs, then clicks station tiles and the play-pause and stop
 * buttons and checks player state and the drawables shown. The helper shown reports which resource
 * a view's drawable was created from, and choose clicks a tile and drains the main looper before
 * returning the player's shadow. TILES, LOGOS and urls are parallel arrays, so index i names one
 * station in all three.
 */
package com.cytavia.fmseorap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.os.Looper;
import android.widget.ImageView;
import java.io.IOException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Order matters: TILES[i] must show LOGOS[i] and play urls[i].
     */
    static final int[] TILES = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5, R.id.iv6, R.id.iv7, R.id.iv8, R.id.iv9};
    static final int[] LOGOS = {R.drawable.ic_rpr, R.drawable.ic_rus_rap, R.drawable.ic_rapra, R.drawable.ic_hiphopbarada,
            R.drawable.ic_k100, R.drawable.ic_mr, R.drawable.ic_rapup, R.drawable.ic_hit_fm_urban, R.drawable.ic_hiphopby};
    ActivityController<HomeActivity> controller;
    HomeActivity a;
    String[] urls;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        a = controller.get();
        urls = new String[] {a.DATA_STREAM_RPR, a.DATA_STREAM_RUSRAP, a.DATA_STREAM_RAPRA, a.DATA_STREAM_HHBARADA,
                a.DATA_STREAM_K100, a.DATA_STREAM_MR, a.DATA_STREAM_RAPUP, a.DATA_STREAM_URBAN, a.DATA_STREAM_HHBY};
        for (String url : urls) {
            // MediaInfo(60000, 0) gives each stream a 60-second duration and zero preparation
            // delay, so the shadow player can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    int shown(int id) {
        ImageView view = (ImageView) a.findViewById(id);
        // A view without a drawable yields 0, so one assertion of 0 checks that the view is blank.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    ShadowMediaPlayer choose(int tile) {
        a.findViewById(TILES[tile]).performClick();
        // Idling runs callbacks posted to the main looper, such as the prepared callback, before
        // the player's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a.mediaPlayer);
    }

    @Test
    public void screenOpensWithEveryViewDrawn() {
        assertNotNull(a.findViewById(R.id.adView).getBackground());
        assertNotNull(a.findViewById(R.id.imgplay).getBackground());
        assertEquals(android.R.drawable.ic_media_play, shown(R.id.ibPP));
        assertNotEquals(0, shown(R.id.ibStop));
        for (int i = 0; i < 9; i++) assertEquals(LOGOS[i], shown(TILES[i]));
    }

    @Test
    public void choosingAStationPlaysItsStreamAndReleasesThePrevious() {
        ShadowMediaPlayer previous = null;
        for (int i = 0; i < 9; i++) {
            ShadowMediaPlayer player = choose(i);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Загрузка радиостанции"));
            assertEquals(DataSource.toDataSource(urls[i]), player.getDataSource());
            assertEquals(STARTED, player.getState());
            assertEquals(LOGOS[i], shown(R.id.imgplay));
            assertEquals(android.R.drawable.ic_media_pause, shown(R.id.ibPP));
            assertEquals(android.R.drawable.alert_light_frame, shown(R.id.ibStop));
            // Choosing another station must leave the earlier player released, which the shadow
            // reports as END.
            if (previous != null) assertEquals(END, previous.getState());
            previous = player;
        }
    }

    @Test
    public void aStreamThatCannotBeOpenedIsNotPlayed() {
        // The shadow player throws this IOException when station 0's URL is set as its data
        // source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(urls[0]), new IOException());
        // No looper idle is needed, since the activity is expected to give up before any player is
        // kept.
        a.findViewById(R.id.iv1).performClick();
        assertNull(a.mediaPlayer);
        assertEquals(0, shown(R.id.imgplay));
    }

    @Test
    public void playPauseTogglesAndDoesNothingBeforeAStation() {
        a.findViewById(R.id.ibPP).performClick();
        a.findViewById(R.id.ibStop).performClick();
        assertNull(a.mediaPlayer);
        assertEquals(android.R.drawable.ic_media_play, shown(R.id.ibPP));
        a.findViewById(R.id.iv1).performClick();
        ShadowMediaPlayer player = shadowOf(a.mediaPlayer);
        // EMULATE makes the shadow answer calls made in the wrong state the way a real player
        // does.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The click comes before the looper is drained, and after draining the player must still
        // be STARTED.
        a.findViewById(R.id.ibPP).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STARTED, player.getState());
        a.findViewById(R.id.ibPP).performClick();
        assertEquals(PAUSED, player.getState());
        assertEquals(android.R.drawable.ic_media_play, shown(R.id.ibPP));
        a.findViewById(R.id.ibPP).performClick();
        assertEquals(STARTED, player.getState());
        assertEquals(android.R.drawable.ic_media_pause, shown(R.id.ibPP));
    }

    @Test
    public void stopActsOnlyWhilePlayingAndBlanksTheControls() {
        ShadowMediaPlayer player = choose(0);
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        a.findViewById(R.id.ibPP).performClick();
        // Stop while paused has no effect: the state stays PAUSED and the station logo stays
        // shown.
        a.findViewById(R.id.ibStop).performClick();
        assertEquals(PAUSED, player.getState());
        assertEquals(LOGOS[0], shown(R.id.imgplay));
        a.findViewById(R.id.ibPP).performClick();
        a.findViewById(R.id.ibStop).performClick();
        // Play-pause after a stop must not restart the stream.
        a.findViewById(R.id.ibPP).performClick();
        assertEquals(STOPPED, player.getState());
        // All three views must be blank, so each shown value is 0 and their sum is 0.
        assertEquals(0, shown(R.id.ibPP) + shown(R.id.ibStop) + shown(R.id.imgplay));
    }

    @Test
    public void leavingTheScreenReleasesThePlayer() {
        ShadowMediaPlayer player = choose(0);
        // Destroying the activity must release the player and clear the activity's mediaPlayer
        // field.
        controller.destroy();
        assertEquals(END, player.getState());
        assertNull(a.mediaPlayer);
    }
}
