// Stand-in for an internal type of the ad SDK.
package info;

public class HostDetails {}
