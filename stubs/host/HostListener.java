// Stand-in for an internal type of the ad SDK.
package host;

public interface HostListener {
    HostConfig j();
}
