// Stand-in for Blurry's BlurFactor (jp.wasabeef:blurry), with the fields the mosaic panel sets.
package jp.wasabeef.blurry;

public class BlurFactor {
    public int width;
    public int height;
    public int radius = 25;
    /** the image is blurred at 1/sampling of its size */
    public int sampling = 1;
}
