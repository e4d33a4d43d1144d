/*
 * Receives the ad type string carried by a display-ads broadcast.
 */
package com.qualaria.playmusic.newbroad;

public interface DisplayAdsListener {
  void onAdsReceived(String type);
}
