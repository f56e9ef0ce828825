/*
 * Callback reporting whether awarding points to the user succeeded.
 */
package com.sp.ads.wall.interface2;

public interface IAdWallAwardPointsNotifier {
    public void onAwardPoints(boolean status);
}
