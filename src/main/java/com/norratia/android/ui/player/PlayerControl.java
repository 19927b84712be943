package com.norratia.android.ui.player;

import android.widget.MediaController;

/** What both players offer a MediaController, plus whether playback has completed. */
public interface PlayerControl extends MediaController.MediaPlayerControl {
   boolean isCompleted();
}
