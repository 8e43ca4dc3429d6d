// Stand-in for an internal type of the ad SDK.
package filter;

public class ListenerFilter {}
