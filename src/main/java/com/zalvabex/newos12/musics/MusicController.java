/*
 * A MediaController subclass that adds nothing beyond the platform control's own behaviour.
 */
package com.zalvabex.newos12.musics;

import android.content.Context;
import android.widget.MediaController;

public class MusicController extends MediaController {

    public MusicController(Context context) {
        super(context);
    }
}
