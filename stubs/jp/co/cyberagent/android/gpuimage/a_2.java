// Stand-in for GPUImage's pixelation filter under the obfuscated name the app calls (the library
// renders through OpenGL, which does not run here). It holds the image size; b_2 does the work.
package jp.co.cyberagent.android.gpuimage;

public class a_2 {
    float[] size;

    /**
     * Image size {width, height}; one mosaic cell is a fortieth of the longer side.
     */
    public void a(float[] size) {
        this.size = size;
    }
}
