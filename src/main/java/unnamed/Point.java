package unnamed;

final class Point {
    private int x;
    private int y;

    public Point(SceneData owner, int x, int y) {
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
