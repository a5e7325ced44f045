/*
 * Plays one internet radio stream at a time. A tap on a station view releases any current player,
 * builds a new MediaPlayer on that station's URL and prepares it asynchronously, and onPrepared
 * then starts playback. The mediaPlayer field and the prepared flag are shared by the click
 * handlers, the prepare callback and releaseMP. releaseMP nulls the player and clears the flag, so
 * the pause/resume and stop buttons do nothing until another station is chosen. The activity also
 * loads a banner ad on creation and releases the player when destroyed.
 */
package com.cytavia.fmseorap;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class HomeActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener{



    /**
     * Current player. It is null before the first station tap and after releaseMP, and each
     * station tap replaces it with a fresh instance.
     */
    MediaPlayer mediaPlayer;
    ImageButton ibPP, ibStop;
    ImageView imgplay;
    AudioManager am;
    // True once the current player has been prepared; start is only valid from that point on.
    boolean prepared;

    /**
     * Stream URLs, one per station view. onClick passes exactly one of them to setDataSource,
     * chosen by the tapped view's id.
     */
    final String DATA_STREAM_RUSRAP = "http://ic3.101.ru:8000/c1_3?userid=0&setst=YOUR_SESSION_ID&tok=YOUR_STREAM_TOKEN&city=227096";
    final String DATA_STREAM_RPR = "http://rpr-stream.pp.ua:8005/rpr";
    final String DATA_STREAM_RAPRA = "http://mfck.rapra.ru:8000/rapraradio";
    final String DATA_STREAM_HHBARADA = "http://listen1.myradio24.com:9000/4455";
    final String DATA_STREAM_K100 = "http://usa4.fastcast4u.com:5904/1/";
    final String DATA_STREAM_MR = "http://music.myradio.com.ua:8000/rep128.mp3";
    final String DATA_STREAM_RAPUP = "http://a4.radioheart.ru:8016/RH1543";
    final String DATA_STREAM_URBAN = "http://icecast.radiohitfm.cdnvideo.ru/st04.mp3";
    final String DATA_STREAM_HHBY = "http://online.hiphop.by:9000/8000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Gets the ad view defined in the layout.

        AdView adView = (AdView) findViewById(R.id.adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);





        // These views are kept in fields because playing and oClickStart later change their icons.
        ibPP = (ImageButton) findViewById(R.id.ibPP);
        ibStop = (ImageButton) findViewById(R.id.ibStop);
        imgplay = (ImageView) findViewById(R.id.imgplay);
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    public void onClick(View view) {
        // The previous player is released first, so its stream stops and its resources are freed
        // before a new player is built.
        releaseMP();
        Toast.makeText(HomeActivity.this, "Загрузка радиостанции. \nПожалуйста, подождите несколько секунд", Toast.LENGTH_LONG).show();
        mediaPlayer = new MediaPlayer();
        try {
            // Each case sets the source before calling playing, since prepareAsync needs a data
            // source. For example, tapping iv3 while iv1 plays releases the iv1 player, points a
            // new one at DATA_STREAM_RAPRA, starts preparing it and shows ic_rapra. Sound begins
            // later, in onPrepared.
            switch (view.getId()) {
                case R.id.iv1:
                    mediaPlayer.setDataSource(DATA_STREAM_RPR);
                    playing();
                    imgplay.setImageResource(R.drawable.ic_rpr);
                    break;
                case R.id.iv2:
                    mediaPlayer.setDataSource(DATA_STREAM_RUSRAP);
                    playing();
                    imgplay.setImageResource(R.drawable.ic_rus_rap);
                    break;
                case R.id.iv3:
                    mediaPlayer.setDataSource(DATA_STREAM_RAPRA);
                    playing();
                    imgplay.setImageResource(R.drawable.ic_rapra);
                    break;
                case R.id.iv4:
                    mediaPlayer.setDataSource(DATA_STREAM_HHBARADA);
                    playing();
                    imgplay.setImageResource(R.drawable.ic_hiphopbarada);
                    break;
                case R.id.iv5:
                    mediaPlayer.setDataSource(DATA_STREAM_K100);
                    playing();
                    imgplay.setImageResource(R.drawable.ic_k100);
                    break;
                case R.id.iv6:
                    mediaPlayer.setDataSource(DATA_STREAM_MR);
                    playing();
                    imgplay.setImageResource(R.drawable.ic_mr);
                    break;
                case R.id.iv7:
                    mediaPlayer.setDataSource(DATA_STREAM_RAPUP);
                    playing();
                    imgplay.setImageResource(R.drawable.ic_rapup);
                    break;
                case R.id.iv8:
                    mediaPlayer.setDataSource(DATA_STREAM_URBAN);
                    playing();
                    imgplay.setImageResource(R.drawable.ic_hit_fm_urban);
                    break;
                case R.id.iv9:
                    mediaPlayer.setDataSource(DATA_STREAM_HHBY);
                    playing();
                    imgplay.setImageResource(R.drawable.ic_hiphopby);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A player whose source could not be set can never be prepared, so it is released here.
            releaseMP();
            Toast.makeText(HomeActivity.this, "Не удалось подключиться к радиостанции", Toast.LENGTH_LONG).show();
        }
        // The player is null here when setDataSource threw and it was released above.
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(this);
        }
    }


    /**
     * Handles the pause/resume and stop buttons. With no player, because none has been chosen yet
     * or it was released after a failure, every press is ignored.
     */
    public void oClickStart(View view) {
        if (mediaPlayer != null) {
            switch (view.getId()) {
                case R.id.ibPP:
                    // Pause and resume toggle on the current state. While preparation is still
                    // under way, or after Stop, isPlaying is false but start is not yet valid, so
                    // the press is ignored.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        ibPP.setImageResource(android.R.drawable.ic_media_play);

                    } else if (prepared) {
                        mediaPlayer.start();
                        ibPP.setImageResource(android.R.drawable.ic_media_pause);
                    }
                    break;
                case R.id.ibStop:

                    // Stop acts only while audio is playing, and a paused player is left
                    // untouched. After stop the player needs a new prepare, so clearing prepared
                    // keeps ibPP from calling start, and the cleared icons hide the controls.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        prepared = false;
                        ibPP.setImageResource(0);
                        ibStop.setImageResource(0);
                        imgplay.setImageResource(0);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The flag is set before start so that a later resume press on ibPP is accepted. The
        // parameter shadows the field and is the player that finished preparing.
        prepared = true;
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player so the stream does not keep running after the activity is gone.
        releaseMP();
    }

    private void releaseMP() {
        // The null check makes repeated calls harmless. If release throws, the exception is only
        // printed, and the field and flag keep their old values.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
                prepared = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Prepares the selected stream asynchronously and shows the playback controls.
    private void playing() {
        // The stream type and the listener are set before prepareAsync, which returns at once, so
        // the listener is in place before preparation can finish. The pause icon appears right
        // away, before any sound is heard.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.prepareAsync();
        ibPP.setImageResource(android.R.drawable.ic_media_pause);
        ibStop.setImageResource(android.R.drawable.alert_light_frame);
    }



}
