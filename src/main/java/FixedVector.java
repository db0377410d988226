/**
 * Holds a mutable 2D vector whose components are 16.16 fixed-point longs, where 65536 stands for
 * 1.0, and does its math without floating point. Instance operations such as add, scale and divide
 * change the vector in place and return it so calls can be chained; callers who need the old value
 * copy it first with the copy constructor. Sine and cosine read one shared table indexed by whole
 * degrees, and setPolar builds on them. The length method relies on the Newton square root in
 * sqrt, and static helpers solve a two-vector system and interpolate integers.
 */
public class FixedVector {
    /**
     * Raw 16.16 value; roundedX gives the nearest whole number.
     */
    public long x;
    public long y;
    
    // Pi in 16.16 fixed point.
    public static final long PI = 205887L;

    // Acceleration of gravity in 16.16 fixed point.
    public static final long GRAVITY = 642688L;
    
    // Sine of each whole degree from 0 to 359, in 16.16 fixed point.
    public static final long[] SINE_TABLE = {
        0,1144,2287,3430,4572,5712,6850,7987,
        9121,10252,11380,12505,13626,14742,15855,16962,
        18064,19161,20252,21336,22415,23486,24550,25607,
        26656,27697,28729,29753,30767,31772,32768,33754,
        34729,35693,36647,37590,38521,39441,40348,41243,
        42126,42995,43852,44695,45525,46341,47143,47930,
        48703,49461,50203,50931,51643,52339,53020,53684,
        54332,54963,55578,56175,56756,57319,57865,58393,
        58903,59396,59870,60326,60764,61183,61584,61966,
        62328,62672,62997,63303,63589,63856,64104,64332,
        64540,64729,64898,65048,65177,65287,65376,65446,
        65496,65526,65536,65526,65496,65446,65376,65287,
        65177,65048,64898,64729,64540,64332,64104,63856,
        63589,63303,62997,62672,62328,61966,61584,61183,
        60764,60326,59870,59396,58903,58393,57865,57319,
        56756,56175,55578,54963,54332,53684,53020,52339,
        51643,50931,50203,49461,48703,47930,47143,46341,
        45525,44695,43852,42995,42126,41243,40348,39441,
        38521,37590,36647,35693,34729,33754,32768,31772,
        30767,29753,28729,27697,26656,25607,24550,23486,
        22415,21336,20252,19161,18064,16962,15855,14742,
        13626,12505,11380,10252,9121,7987,6850,5712,
        4572,3430,2287,1144,0,-1144,-2287,-3430,
        -4572,-5712,-6850,-7987,-9121,-10252,-11380,-12505,
        -13626,-14742,-15855,-16962,-18064,-19161,-20252,-21336,
        -22415,-23486,-24550,-25607,-26656,-27697,-28729,-29753,
        -30767,-31772,-32768,-33754,-34729,-35693,-36647,-37590,
        -38521,-39441,-40348,-41243,-42126,-42995,-43852,-44695,
        -45525,-46341,-47143,-47930,-48703,-49461,-50203,-50931,
        -51643,-52339,-53020,-53684,-54332,-54963,-55578,-56175,
        -56756,-57319,-57865,-58393,-58903,-59396,-59870,-60326,
        -60764,-61183,-61584,-61966,-62328,-62672,-62997,-63303,
        -63589,-63856,-64104,-64332,-64540,-64729,-64898,-65048,
        -65177,-65287,-65376,-65446,-65496,-65526,-65536,-65526,
        -65496,-65446,-65376,-65287,-65177,-65048,-64898,-64729,
        -64540,-64332,-64104,-63856,-63589,-63303,-62997,-62672,
        -62328,-61966,-61584,-61183,-60764,-60326,-59870,-59396,
        -58903,-58393,-57865,-57319,-56756,-56175,-55578,-54963,
        -54332,-53684,-53020,-52339,-51643,-50931,-50203,-49461,
        -48703,-47930,-47143,-46341,-45525,-44695,-43852,-42995,
        -42126,-41243,-40348,-39441,-38521,-37590,-36647,-35693,
        -34729,-33754,-32768,-31772,-30767,-29753,-28729,-27697,
        -26656,-25607,-24550,-23486,-22415,-21336,-20252,-19161,
        -18064,-16962,-15855,-14742,-13626,-12505,-11380,-10252,
        -9121,-7987,-6850,-5712,-4572,-3430,-2287,-1144
    };

    public FixedVector(long x, long y) {
        this.x = x;
        this.y = y;
    }
    
    public FixedVector() {
        this.x = 0;  this.y = 0;
    }
    
    public FixedVector(FixedVector v) {
        this.x = v.x;  this.y = v.y;
    }
    
    public FixedVector add(FixedVector v) {
        this.x += v.x;  this.y += v.y;
        return this;
    }
    
    public FixedVector subtract(FixedVector v) {
        this.x -= v.x;  this.y -= v.y;
        return this;
    }
    
   public static long sine(long x) {
       // The angle is in 16.16 degrees; the shift drops the fraction, rounding toward negative
       // infinity, and the double modulo maps negatives into 0..359, e.g. -30.0 gives -30, then
       // 330.
       int index = ((int) (x >> 16) % 360 + 360) % 360;
       return SINE_TABLE[index];
   }
   
   /**
    * Returns a whole degree in 90..270, not a 16.16 value, whose sine is nearest y; sine falls
    * steadily over that span, so stepping on while the next degree is at least as close stops at
    * the best match, e.g. y = 0 stops at 180.
    */
   public static int angleForY(long y) {
       // Value of PI/2 (90 degrees).
       int i = 90;
       
       // Find the range of values between angles that brackets value.
       while (i < 270 && Math.abs(sine((long) i << 16) - y) >= Math.abs(sine((long) (i + 1) << 16) - y)) {
           i++;
       }
       
       return i;
   }
   
   public static long cosine(long x) {
       // Note the offset of 90 degrees (plus a full cycle).
       int index = ((int) (x >> 16) % 360 + 450) % 360;
       // Because cos a = sin(a + 90), an angle of 0 reads index 90, the sine of 90 degrees, which
       // is 1.0.
       return SINE_TABLE[index];
   }
   
   /**
    * Angle is in 16.16 degrees and magnitude in 16.16; y is negated, so an angle of 90 with
    * magnitude 65536 yields (0, -65536).
    */
   public FixedVector setPolar(long angle, long magnitude) {
       x = (magnitude * cosine(angle)) >> 16;
       y = (-magnitude * sine(angle)) >> 16;
       
       return this;
   }
   
   public int roundedX() {
       // Adding half a unit before the shift rounds to nearest with halves going up: 1.5 (98304)
       // gives 2, and -1.5 gives -1.
       return (int) ((x + 32768) >> 16);
   }
   
   public int roundedY() {
       return (int) ((y + 32768) >> 16);
   }
    
    public long dot(FixedVector v) {
        // Each product is shifted back separately so the sum stays 16.16.
        return ((this.x * v.x) >> 16) + ((this.y * v.y) >> 16);
    }
    
    public long dotRaw(FixedVector v) {
        // Leaves the products unshifted, giving a 32.32 result that keeps the low bits dot
        // discards.
        return this.x * v.x + this.y * v.y;
    }
    
    public long cross(FixedVector v) {
        // Z component of the 2D cross product in 16.16; it is zero when the vectors are parallel.
        return ((this.x * v.y) >> 16) - ((this.y * v.x) >> 16);
    }
    
    /**
     * Multiplies by a 16.16 factor, so s = 32768 halves the vector.
     */
    public FixedVector scale(long s) {
        this.x = (this.x * s) >> 16;
        this.y = (this.y * s) >> 16;

        return this;
    }
    
    /**
     * Treats s as a fraction over 2^32, giving x*s/2^32, so s = 1 << 31 halves the vector.
     */
    public FixedVector scaleDown(long s) {
        this.x = (this.x * s) >> 32;
        this.y = (this.y * s) >> 32;

        return this;
    }
    
    /**
     * Pre-shifting each component keeps the quotient in 16.16; s is a 16.16 divisor, and zero
     * throws ArithmeticException.
     */
    public FixedVector divide(long s) {
        this.x = (this.x << 16) / s;
        this.y = (this.y << 16) / s;

        return this;
    }
    
    public void set(FixedVector v) {
        this.x = v.x; this.y = v.y;
    }
    
    public boolean isEqualTo(FixedVector v) {
        return this.x == v.x && this.y == v.y;
    }
    
    public boolean isZero() {
        return this.x == 0 && this.y == 0;
    }
    
    /**
     * Squares are cut back to 16.16 before adding, e.g. (3.0, 4.0) gives 9.0 + 16.0 = 25.0 and a
     * length of 5.0 (327680).
     */
    public long length() {
        return sqrt(((this.x * this.x) >> 16) + ((this.y * this.y) >> 16));
    }
    
    /**
     * Newton's method on r*r = n << 16, so the root is itself 16.16; n of zero or below returns 0,
     * which also keeps current from being a zero divisor.
     */
    public static long sqrt(long n) {
        if (n <= 0) return 0;
        
        long previous = 0;
        long current = n;
        // Addition binds tighter than the shift, so this averages current and (n << 16) / current;
        // for n = 4.0 the first guess is 2.5.
        long next = current + ((n << 16) / current) >> 1;
        
        int steps = 0;
        // Integer steps can settle into alternating between two values, so the step cap ends the
        // loop even when current never repeats exactly.
        while (current != previous && steps < 64) {
            previous = current;
            current = next;
            next = current + ((n << 16) / current) >> 1;
            steps++;
        }
        
        return current;
    }
    
    /**
     * Solves s * line_direction + t * line_point1 = line_point2 and returns the scalars as (s, t),
     * both 16.16, not a point; e.g. direction (1,0), line_point1 (0,1), line_point2 (2,3) give
     * (2,3). Returns null when the two vectors are parallel.
     */
    public static FixedVector intersect(FixedVector line_direction, FixedVector line_point1, FixedVector line_point2) {
        long s, t;
        if (line_direction.x != 0) {
            // Adding slope times the x equation to the y equation removes s, leaving denominator *
            // t = line_point2.y + slope * line_point2.x.
            long slope = -(line_direction.y << 16) / line_direction.x;
            long denominator = line_point1.y + ((slope * line_point1.x) >> 16);
            
            if (denominator == 0) {
                // The line is parallel to line_point1, so there is no intersection.
                return null;
            }
            
            t = ((line_point2.y + ((line_point2.x * slope) >> 16)) << 16) / denominator;
            // Puts t back into the x equation to get s.
            s = ((line_point2.x - ((line_point1.x * t) >> 16)) << 16) / line_direction.x;
        } else if (line_point1.x != 0 && line_direction.y != 0) {
            // With a vertical direction the x equation holds only t, so t comes first and s
            // follows from the y equation.
            t = (line_point2.x << 16) / line_point1.x;
            s = ((line_point2.y - ((line_point1.y * t) >> 16)) << 16) / line_direction.y;
        } else {
            // The line is parallel to, or coincident with, line_point1, so there is no intersection.
            return null;
        }

        return new FixedVector(s, t);
    }
    
    /**
     * The first division forms distance/range in 16.16, which scales max - min before shifting
     * back; e.g. 0, 100, 1, 4 gives 0.25 (16384) times 100, so 25. A range of 0 throws
     * ArithmeticException.
     */
    public static int interpolate(int min, int max, int distance, int range) {
        return min + (int)(((((long)distance) << 32) / (((long)range) << 16) * (max - min)) >> 16);
    }
}
