package app.media;

import android.graphics.Color;
import android.view.View;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.eltezo.kooping.program.component.DirectionParams;
import com.eltezo.kooping.program.component.ProgramParams;

import java.util.List;

import o4.i_2;
import o4.k_2;

import r2.g1_2;
import r2.i0_2;
import r2.i1_2;
import r2.j1_2;
import r2.k1_2;
import r2.q_2;
import r2.v_2;
import r2.w0_2;
import r2.x0_2;
import r2.y1_2;
import r2.z1_2;

import t4.r_2;

import v3.g0_2;

public class VideoPlayer {

    public View view;
    public ProgramParams.VideoParams videoParams;
    public v_2 player;

    /**
     * Wraps the view, which must be a StyledPlayerView, since the constructor casts it to one to
     * attach the player. The direction parameters are accepted but not read here.
     */
    public VideoPlayer(View view, DirectionParams directionParams) {
        this.view = view;

        // The application context is used so the player does not hold on to the view's activity
        // context.
        v_2.b_2 builder = new v_2.b_2(view.getContext().getApplicationContext());
        // the builder may only be built once
        s4.a_2.d(!builder.q);
        builder.q = true;
        // The builder is marked as consumed before the player is made from it, so it cannot be
        // built twice.
        i0_2 exoPlayer = new i0_2(builder, null);
        player = exoPlayer;
        // Playback is set to start as soon as media is ready, with no separate play call.
        exoPlayer.o0(true);

        ((i0_2) player).o(new PlayerListener());

        ((StyledPlayerView)this.view).setPlayer(player);
        ((StyledPlayerView)this.view).setShutterBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Only the playback state callback and one empty callback do work here; every other callback
     * passes straight on to the shared default in k1_2.
     */
    public class PlayerListener implements j1_2.d_2{

        @Override
        public void Y(int playbackState) {
            // playback ended
            if (playbackState == 4)
                ((i0_2)player).q0();
        }

        @Override
        public void R(q_2 videoFrameMetadataListener) {
            k1_2.c(this, videoFrameMetadataListener);
        }

        @Override
        public void n(r_2 cueGroup) {
            k1_2.E(this, cueGroup);
        }

        @Override
        public void Z(boolean playWhenReady, int playbackState) {
            k1_2.l(this, playWhenReady, playbackState);
        }

        @Override
        public void A(boolean playWhenReady, int reason) {
            k1_2.r(this, playWhenReady, reason);
        }

        @Override
        public void B(boolean isLoading) {
            k1_2.h(this, isLoading);
        }

        @Override
        public void C(int repeatMode) {
            k1_2.s(this, repeatMode);
        }

        @Override
        public void J(boolean shuffleModeEnabled) {
            k1_2.f(this, shuffleModeEnabled);
        }

        @Override
        public void K(k_2 error) {
            k1_2.B(this, error);
        }

        @Override
        public void M(g1_2 mediaItem) {
            k1_2.p(this, mediaItem);
        }

        @Override
        public void O(i1_2 playbackParameters) {
            k1_2.m(this, playbackParameters);
        }

        @Override
        public void Q(j1_2.b_2 events) {
            k1_2.a(this, events);
        }

        @Override
        public void S(w0_2 timeline, int reason) {
            k1_2.i(this, timeline, reason);
        }

        @Override
        public void a0(j1_2.e_2 oldPosition, j1_2.e_2 newPosition, int reason) {
            k1_2.t(this, oldPosition, newPosition, reason);
        }

        @Override
        public void b(l3.a_2 metadata) {
            k1_2.k(this, metadata);
        }

        @Override
        public void b0(y1_2 timeline, int reason) {
            k1_2.A(this, timeline, reason);
        }

        @Override
        public void d0(j1_2 player, j1_2.c_2 events) {
            k1_2.e(this, player, events);
        }

        @Override
        public void f() {
        }

        @Override
        public void f0(boolean isPlaying) {
            k1_2.x(this, isPlaying);
        }

        @Override
        public void g() {
            k1_2.w(this);
        }

        @Override
        public void g0(g1_2 mediaMetadata) {
            k1_2.q(this, mediaMetadata);
        }

        @Override
        public void h0(int width, int height) {
            k1_2.z(this, width, height);
        }

        @Override
        public void i(boolean skipSilenceEnabled) {
            k1_2.y(this, skipSilenceEnabled);
        }

        @Override
        public void i0(g0_2 trackGroups, i_2 trackSelections) {
            k1_2.C(this, trackGroups, trackSelections);
        }

        @Override
        public void j0(x0_2 error) {
            k1_2.j(this, error);
        }

        @Override
        public void k(List cues) {
            k1_2.b(this, cues);
        }

        @Override
        public void k0(z1_2 videoSize) {
            k1_2.D(this, videoSize);
        }

        @Override
        public void l0(int reason, boolean playing) {
            k1_2.d(this, reason, playing);
        }

        @Override
        public void m0(boolean enabled) {
            k1_2.g(this, enabled);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            k1_2.v(this, repeatMode);
        }

        @Override
        public void z(int reason) {
            k1_2.o(this, reason);
        }
    }
}
