// Stand-in for an internal type of the ad SDK.
package reference;

public class ViewReference {}
