// Stand-in for an internal type of the ad SDK.
package events;

public interface AdEventListener {}
