// Stand-in for the pixelation filter that the mosaic panel hands to GPUImage. GPUImage's jar has no
// filter that takes the image size, so this name is the stand-in's own. It holds the image size;
// GPUImage does the work.
package jp.co.cyberagent.android.gpuimage;

public class PixelationFilter {
    float[] size;

    /**
     * Image size {width, height}; one mosaic cell is a fortieth of the longer side.
     */
    public void setImageSize(float[] size) {
        this.size = size;
    }
}
