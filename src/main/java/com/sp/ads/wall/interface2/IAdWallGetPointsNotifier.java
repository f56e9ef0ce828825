/*
 * Callback delivering the user's point balance, or a failure signal.
 */
package com.sp.ads.wall.interface2;

public interface IAdWallGetPointsNotifier {
    public void onReceivePoints(int points);
    public void onFailReceivePoints();
    
}
