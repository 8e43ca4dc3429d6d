// Stand-in for the ad SDK's load error.
package h3;

public class LoadAdError {
}
