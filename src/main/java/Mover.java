/*
 * The ball: an actor that owns a 16.16 velocity, a radius and a speed cap, and wraps an
 * AnimatedSprite child. Persisted state holds radius, maxSpeed and the child after BaseActor's
 * fields; velocity restarts as a zero vector on reading.
 */
import java.io.IOException;

public class Mover extends BaseActor {
    public FixedVector velocity;
    long radius;
    long maxSpeed;
    
    public Mover() { }
    
    public Mover(long radius, long maxSpeed, AnimatedSprite child) {
        super(null);
        this.typeId = TYPE_MOVER;
        this.maxSpeed = maxSpeed;
        this.radius = radius;
        this.velocity = new FixedVector(0, 0);
        this.setChild(child);
    }
    
    public void readState(DataReader in) throws IOException {
        super.readState(in);
        this.radius = in.readLong();
        this.maxSpeed = in.readLong();
        this.velocity = new FixedVector();
        this.setChild((AnimatedSprite)in.readObject());
    }
    
    public void writeState(DataWriter out) throws IOException {
        super.writeState(out);
        out.writeLong(radius);
        out.writeLong(maxSpeed);
        out.writeObject(child);
    }
    
    /**
     * Divides by length/maxSpeed as a 16.16 ratio so the length lands near maxSpeed, e.g. velocity
     * (6,8) with cap 5 gives ratio 2.0 and (3,4).
     */
    public void limitSpeed() {
        if (this.velocity.length() > this.maxSpeed) {
            this.velocity.divide((this.velocity.length() << 16) / this.maxSpeed);
        }
    }
}
