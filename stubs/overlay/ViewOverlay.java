// Stand-in for an internal type of the ad SDK.
package overlay;

public class ViewOverlay {}
