/*
 * Guards a single streaming MediaPlayer with state checks. A command that is not allowed logs a
 * warning and moves to ERROR without calling the player. PREPARED and COMPLETED come only from
 * setPrepared and setCompleted, so whoever receives the player's callbacks must call them, and the
 * buffer level is pushed in through setBufferPercentage. The expected order is setDataSource,
 * prepareAsync, setPrepared, then start, pause and seekTo; reset returns to IDLE and release ends
 * in END.
 */
package com.norratia.android.ui.player;

import android.media.MediaPlayer;

import com.norratia.android.Norratia;

import java.io.IOException;

public final class StreamingPlayerControl implements PlayerControl {
   private MediaPlayer player;
   private StreamingPlayerState state;
   /**
    * Last value passed to setBufferPercentage, 0 until then. It is returned unchanged by
    * getBufferPercentage.
    */
   private int bufferPercentage;

   public StreamingPlayerControl(MediaPlayer player) {
      this.state = StreamingPlayerState.IDLE;
      this.bufferPercentage = 0;
      this.player = player;
   }

   @Override
   public final int getAudioSessionId() {
      return 0;
   }

   @Override
   public final int getBufferPercentage() {
      return this.bufferPercentage;
   }

   public final void setBufferPercentage(int bufferPercentage) {
      this.bufferPercentage = bufferPercentage;
   }

   @Override
   public final synchronized int getCurrentPosition() {
      int position;
      // The position is read in every state except ERROR, where -1 is returned.
      if(this.state != StreamingPlayerState.ERROR) {
         position = this.player.getCurrentPosition();
      } else {
         Norratia.Logger.warn("StreamingPlayerControl", "Could not get current position in state " + this.state + "!");
         position = -1;
      }

      return position;
   }

   @Override
   public final synchronized int getDuration() {
      int duration;
      // Returns -1 until preparation has finished, for example while PREPARING, and does not
      // change the state.
      if(this.state != StreamingPlayerState.PREPARED && this.state != StreamingPlayerState.STARTED && this.state != StreamingPlayerState.PAUSED && this.state != StreamingPlayerState.STOPPED && this.state != StreamingPlayerState.COMPLETED) {
         Norratia.Logger.warn("StreamingPlayerControl", "Could not get duration in state " + this.state + "!");
         duration = -1;
      } else {
         duration = this.player.getDuration();
      }

      return duration;
   }

   @Override
   public final synchronized boolean isCompleted() {
      return this.state == StreamingPlayerState.COMPLETED;
   }

   @Override
   public final synchronized boolean isPlaying() {
      return this.state == StreamingPlayerState.STARTED;
   }

   public final synchronized boolean onError(int what) {
      boolean handled;
      // MEDIA_ERROR_UNKNOWN is reported as handled and leaves the state as is. Any other code
      // moves to ERROR and returns false.
      if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
         handled = true;
      } else {
         this.state = StreamingPlayerState.ERROR;
         handled = false;
      }

      return handled;
   }

   @Override
   public final void pause() {
      synchronized(this) {
         Norratia.Logger.debug("StreamingPlayerControl", "pause()");
         // PAUSED and COMPLETED are accepted, so a repeated pause is harmless. A pause from
         // PREPARED is refused and moves to ERROR.
         if(this.state != StreamingPlayerState.STARTED && this.state != StreamingPlayerState.PAUSED && this.state != StreamingPlayerState.COMPLETED) {
            Norratia.Logger.warn("StreamingPlayerControl", "Could not pause playback in state " + this.state + "!");
            this.state = StreamingPlayerState.ERROR;
         } else {
            this.state = StreamingPlayerState.PAUSED;
            this.player.pause();
         }

      }
   }

   public final synchronized void reset() {
      this.state = StreamingPlayerState.IDLE;
      this.player.reset();
   }

   @Override
   public final synchronized void seekTo(int position) {
      // An allowed seek leaves the state as it was. A seek from IDLE or PREPARING moves to ERROR.
      if(this.state != StreamingPlayerState.PREPARED && this.state != StreamingPlayerState.STARTED && this.state != StreamingPlayerState.PAUSED && this.state != StreamingPlayerState.COMPLETED) {
         Norratia.Logger.warn("StreamingPlayerControl", "Could not seek in state " + this.state + "!");
         this.state = StreamingPlayerState.ERROR;
      } else {
         this.player.seekTo(position);
      }

   }

   public final void setDataSource(String path) throws IOException {
      synchronized(this) {
         Norratia.Logger.debug("StreamingPlayerControl", "setDataSource(" + path + ")");
         if(this.state != StreamingPlayerState.IDLE) {
            Norratia.Logger.warn("StreamingPlayerControl", "Could not set data source in state " + this.state + "!");
            this.state = StreamingPlayerState.ERROR;
         } else {
            // The state changes only after setDataSource returns, so an IOException leaves the
            // control in IDLE and the call can be retried.
            this.player.setDataSource(path);
            this.state = StreamingPlayerState.INITIALIZED;
         }

      }
   }

   public final void prepareAsync() {
      synchronized(this) {
         Norratia.Logger.debug("StreamingPlayerControl", "prepareAsync()");
         if(this.state != StreamingPlayerState.INITIALIZED && this.state != StreamingPlayerState.STOPPED) {
            Norratia.Logger.warn("StreamingPlayerControl", "Could not call prepareAsync() in state " + this.state + "!");
            this.state = StreamingPlayerState.ERROR;
         } else {
            // PREPARING is set before the asynchronous call. The state stays there until the
            // caller reports the result through setPrepared.
            this.state = StreamingPlayerState.PREPARING;
            this.player.prepareAsync();
         }

      }
   }

   @Override
   public final void start() {
      synchronized(this) {
         Norratia.Logger.debug("StreamingPlayerControl", "start()");
         if(this.state != StreamingPlayerState.PREPARED && this.state != StreamingPlayerState.STARTED && this.state != StreamingPlayerState.PAUSED && this.state != StreamingPlayerState.COMPLETED) {
            Norratia.Logger.warn("StreamingPlayerControl", "Could not start playback in state " + this.state + "!");
            this.state = StreamingPlayerState.ERROR;
         } else {
            this.state = StreamingPlayerState.STARTED;
            this.player.start();
         }

      }
   }

   /**
    * Assigns PREPARED in any state, so it must be called only from the player's prepared callback.
    */
   public final synchronized void setPrepared() {
      this.state = StreamingPlayerState.PREPARED;
   }

   public final synchronized void setCompleted() {
      this.state = StreamingPlayerState.COMPLETED;
   }

   public final synchronized void release() {
      this.state = StreamingPlayerState.END;
      this.player.release();
   }

   // A quick start/pause while paused makes the player render the current frame.
   public final synchronized void showFirstFrame() {
      // Calls the player directly instead of start and pause, so the state stays PAUSED
      // throughout.
      if(this.state == StreamingPlayerState.PAUSED) {
         this.player.start();
         this.player.pause();
      }

   }

   @Override
   public final synchronized boolean canPause() {
      return this.state == StreamingPlayerState.STARTED || this.state == StreamingPlayerState.PAUSED || this.state == StreamingPlayerState.COMPLETED;
   }

   @Override
   public final boolean canSeekBackward() {
      return true;
   }

   @Override
   public final boolean canSeekForward() {
      return true;
   }

   enum StreamingPlayerState {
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
