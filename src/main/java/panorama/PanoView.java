package panorama;

/**
 * Screen contract of the panorama player. The presenter reaches the screen through
 * NativePanoActivity, so the contract itself declares nothing.
 */
public interface PanoView {
}
