/*
 * Callback reporting whether spending the user's points succeeded.
 */
package com.sp.ads.wall.interface2;

public interface IAdWallSpeedPointsNotifier {

     public void onSpendPoints(boolean status);
    
}
