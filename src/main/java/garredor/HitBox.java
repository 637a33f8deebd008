/*
 * Holds an x and a y, set only by the constructor and read through two getters.
 */
package garredor;

public final class HitBox {
    private int x;
    private int y;

    public HitBox(int x, int y) {
        super();
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }
}
