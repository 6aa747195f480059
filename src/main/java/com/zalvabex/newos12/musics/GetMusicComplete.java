/*
 * Callback type that hands over a finished list of RowListSong entries in one call.
 */
package com.zalvabex.newos12.musics;

import java.util.ArrayList;

public interface GetMusicComplete {
    void complete(ArrayList<RowListSong> arrSong);
}
