/*
 * Callback through which a player object reports an event with HttpRequestParams.
 */
package com.tradplus.ads;

public interface PlayerEventListener {
     void onPlayerEvent(tv.danmaku.ijk.media.player.c player, HttpRequestParams msg);

}
