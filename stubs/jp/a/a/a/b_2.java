// Stand-in for Blurry's BlurFactor under the obfuscated name the app calls.
package jp.a.a.a;

public class b_2 {
    /** width */
    public int a;
    /** height */
    public int b;
    /** blur radius */
    public int c = 25;
    /** sampling: the image is blurred at 1/d of its size */
    public int d = 1;
}
