/*
 * Drives a video MediaPlayer, plus an optional second MediaPlayer for a separate audio track,
 * through one state machine that mirrors the MediaPlayer lifecycle. The expected order is
 * setDataSource, then prepareAsync, then forwarding each player's onPrepared. Once the video and,
 * in dual mode, the audio have both reported, the state is PREPARED and start, seekTo and pause
 * are allowed. Each command checks the state first; when the command is not allowed, it logs a
 * warning and moves to ERROR without touching the players. In dual mode, every start and seek is
 * followed by a delayed re-seek of the audio to the video's position.
 */
package com.norratia.android.ui.player;

import android.media.MediaPlayer;
import android.os.Handler;

import com.norratia.android.Norratia;

import java.io.IOException;

public final class ReplayPlayerControl implements PlayerControl {
   private MediaPlayer audioPlayer = null;
   /**
    * True exactly while an audio player is held. setDataSource can drop the audio player and clear
    * this flag.
    */
   private boolean dualPlayer = false;
   private ReplayPlayerState state;
   private MediaPlayer videoPlayer;
   /**
    * Collect onPrepared calls from each player, and are cleared once both have arrived so that the
    * next prepare round starts fresh.
    */
   private boolean videoPrepared;
   private boolean audioPrepared;

   public ReplayPlayerControl(MediaPlayer videoPlayer, MediaPlayer audioPlayer) {
      this.state = ReplayPlayerState.IDLE;
      this.videoPrepared = false;
      this.audioPrepared = false;
      this.videoPlayer = videoPlayer;
      this.audioPlayer = audioPlayer;
      if(this.audioPlayer != null) {
         this.dualPlayer = true;
      }

   }

   // Re-aligns the audio track with the video position shortly after a seek or start.
   private synchronized void scheduleSeekSync() {
      if(this.dualPlayer) {
         // new Handler() binds to the calling thread's Looper, so this must be called from a
         // thread that has one, such as the main thread.
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               // The state is checked when the runnable runs 100 ms later, so a pause or reset in
               // that window skips the re-seek.
               if(state == ReplayPlayerState.STARTED) {
                  audioPlayer.seekTo(videoPlayer.getCurrentPosition());
               }
            }
         }, 100L);
      }

   }

   // Both players must report prepared before playback may begin.
   public final synchronized void onPrepared(MediaPlayer player) {
      // Arrival order does not matter. Video then audio, or audio then video, both reach PREPARED
      // on the second call, and with no audio player the video call alone is enough.
      if(player == this.videoPlayer) {
         this.videoPrepared = true;
      }

      if(player == this.audioPlayer) {
         this.audioPrepared = true;
      }

      if(this.videoPrepared && (this.audioPrepared || !this.dualPlayer)) {
         this.state = ReplayPlayerState.PREPARED;
         this.videoPrepared = false;
         this.audioPrepared = false;
      }

   }

   public final boolean isPrepared() {
      return this.state == ReplayPlayerState.PREPARED;
   }

   public final synchronized void setDataSource(String videoPath, String audioPath) throws IOException {
      Norratia.Logger.debug("ReplayPlayerControl", "setDataSource(" + videoPath + ")");
      // Only IDLE is accepted, so a second call without reset moves to ERROR.
      if(this.state != ReplayPlayerState.IDLE) {
         Norratia.Logger.warn("ReplayPlayerControl", "Could not set data source in state " + this.state + "!");
         this.state = ReplayPlayerState.ERROR;
      } else {
         this.state = ReplayPlayerState.INITIALIZED;
         this.videoPlayer.setDataSource(videoPath);
         if(this.dualPlayer) {
            // A null audioPath in dual mode releases and drops the audio player. From then on the
            // control behaves as a single video player.
            if(audioPath != null) {
               this.audioPlayer.setDataSource(audioPath);
            } else {
               this.audioPlayer.release();
               this.audioPlayer = null;
               this.dualPlayer = false;
            }
         }
      }

   }

   public final synchronized void prepareAsync() {
      Norratia.Logger.debug("ReplayPlayerControl", "prepareAsync()");
      if(this.state != ReplayPlayerState.INITIALIZED && this.state != ReplayPlayerState.STOPPED) {
         Norratia.Logger.warn("ReplayPlayerControl", "Could not call prepareAsync() in state " + this.state + "!");
         this.state = ReplayPlayerState.ERROR;
      } else {
         this.state = ReplayPlayerState.PREPARING;
         this.videoPlayer.prepareAsync();
         if(this.dualPlayer) {
            this.audioPlayer.prepareAsync();
         }
      }

   }

   @Override
   public final synchronized int getCurrentPosition() {
      int position;
      // The position is read in every state except ERROR, where -1 is returned instead.
      if(this.state != ReplayPlayerState.ERROR) {
         position = this.videoPlayer.getCurrentPosition();
      } else {
         Norratia.Logger.warn("ReplayPlayerControl", "Could not get current position in state " + this.state + "!");
         position = -1;
      }

      return position;
   }

   @Override
   public final synchronized int getDuration() {
      int duration;
      // Duration is read only after preparation has finished. Before that, for example in
      // PREPARING, it returns -1; unlike the commands, it leaves the state unchanged.
      if(this.state != ReplayPlayerState.PREPARED && this.state != ReplayPlayerState.STARTED && this.state != ReplayPlayerState.PAUSED && this.state != ReplayPlayerState.STOPPED && this.state != ReplayPlayerState.COMPLETED) {
         Norratia.Logger.warn("ReplayPlayerControl", "Could not get duration in state " + this.state + "!");
         duration = -1;
      } else {
         duration = this.videoPlayer.getDuration();
      }

      return duration;
   }

   @Override
   public final synchronized boolean isCompleted() {
      return this.state == ReplayPlayerState.COMPLETED;
   }

   @Override
   public final synchronized boolean isPlaying() {
      return this.state == ReplayPlayerState.STARTED;
   }

   public final synchronized boolean onError(int what) {
      boolean handled;
      // MEDIA_ERROR_UNKNOWN is reported as handled and leaves the state as is. Any other code
      // moves to ERROR and returns false.
      if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
         handled = true;
      } else {
         this.state = ReplayPlayerState.ERROR;
         handled = false;
      }

      return handled;
   }

   public final void onSeekComplete() {
      synchronized(this) {
         Norratia.Logger.debug("ReplayPlayerControl", "onSeekComplete");
      }
   }

   @Override
   public final void pause() {
      synchronized(this) {
         Norratia.Logger.debug("ReplayPlayerControl", "pause()");
         // PAUSED and COMPLETED are accepted, so a second pause is harmless. A pause straight from
         // PREPARED is refused and moves to ERROR.
         if(this.state != ReplayPlayerState.STARTED && this.state != ReplayPlayerState.PAUSED && this.state != ReplayPlayerState.COMPLETED) {
            Norratia.Logger.warn("ReplayPlayerControl", "Could not pause playback in state " + this.state + "!");
            this.state = ReplayPlayerState.ERROR;
         } else {
            this.state = ReplayPlayerState.PAUSED;
            this.videoPlayer.pause();
            if(this.dualPlayer) {
               this.audioPlayer.pause();
            }
         }

      }
   }

   /**
    * Returns to IDLE from any state, including ERROR, so setDataSource can be called again.
    */
   public final synchronized void reset() {
      this.state = ReplayPlayerState.IDLE;
      this.videoPlayer.reset();
      if(this.dualPlayer) {
         this.audioPlayer.reset();
      }

   }

   @Override
   public final void seekTo(int position) {
      synchronized(this) {
         Norratia.Logger.debug("ReplayPlayerControl", "seekTo(" + position + ")");
         if(this.state != ReplayPlayerState.PREPARED && this.state != ReplayPlayerState.STARTED && this.state != ReplayPlayerState.PAUSED && this.state != ReplayPlayerState.COMPLETED) {
            Norratia.Logger.warn("ReplayPlayerControl", "Could not seek in state " + this.state + "!");
            this.state = ReplayPlayerState.ERROR;
         } else {
            // The video seeks first. The audio moves only later through scheduleSeekSync, and only
            // if the state is STARTED by then, so a seek while paused leaves the audio behind
            // until the next start re-aligns it.
            this.videoPlayer.seekTo(position);
            if(this.dualPlayer) {
               this.scheduleSeekSync();
            }
         }

      }
   }

   @Override
   public final void start() {
      synchronized(this) {
         Norratia.Logger.debug("ReplayPlayerControl", "start()");
         if(this.state != ReplayPlayerState.PREPARED && this.state != ReplayPlayerState.STARTED && this.state != ReplayPlayerState.PAUSED && this.state != ReplayPlayerState.COMPLETED) {
            Norratia.Logger.warn("ReplayPlayerControl", "Could not start playback in state " + this.state + "!");
            this.state = ReplayPlayerState.ERROR;
         } else {
            this.videoPlayer.start();
            if(this.dualPlayer) {
               this.audioPlayer.start();
               this.scheduleSeekSync();
            }

            // Set inside the same lock after the players start, so the re-seek scheduled above
            // already sees STARTED when it fires.
            this.state = ReplayPlayerState.STARTED;
         }

      }
   }

   /**
    * No completion listener is attached in this class, so COMPLETED is reached only through this
    * call.
    */
   public final synchronized void setCompleted() {
      this.state = ReplayPlayerState.COMPLETED;
   }

   public final synchronized void release() {
      // After END, start, seekTo, pause and prepareAsync are all refused by their state checks.
      this.state = ReplayPlayerState.END;
      this.videoPlayer.release();
      if(this.dualPlayer) {
         this.audioPlayer.release();
      }

   }

   @Override
   public final synchronized boolean canPause() {
      return this.state == ReplayPlayerState.STARTED || this.state == ReplayPlayerState.PAUSED || this.state == ReplayPlayerState.COMPLETED;
   }

   @Override
   public final boolean canSeekBackward() {
      return true;
   }

   @Override
   public final boolean canSeekForward() {
      return true;
   }

   @Override
   public final int getAudioSessionId() {
      return 0;
   }

   @Override
   public final int getBufferPercentage() {
      // Always reports fully buffered, unlike the streaming control, which returns a value pushed
      // in from outside.
      return 100;
   }

   enum ReplayPlayerState {
      IDLE,
      INITIALIZED,
      PREPARING,
      PREPARED,
      STARTED,
      STOPPED,
      PAUSED,
      COMPLETED,
      ERROR,
      END
   }
}
