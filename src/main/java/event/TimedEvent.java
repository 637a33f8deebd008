package event;

import unnamed.CameraController;
import unnamed.GameDatabase;

public final class TimedEvent extends LinkedEvent {

    private byte mode;
    private int index;
    private int posX;
    private int posY;

    public TimedEvent(int targetIdx) {
        index = targetIdx;
        mode = 0;
    }

    public TimedEvent(int x, int y) {
        posX = x;
        posY = y;
        mode = 1;
    }

    public TimedEvent() {
        mode = 2;
    }

    public final void execute() {
        switch (mode) {
            case 0:
                CameraController.getInstance().followTo(this,
                        GameDatabase.getInstance().getOrCreateObject(index));
                break;
            case 1:
                CameraController.getInstance().moveTo(this, posX, posY);
                break;
            case 2:
                CameraController.getInstance().shake(this);
        }
    }

    public final void cleanup() {
        CameraController.getInstance().clearCallback();
        if (next != null) {
            next.execute();
            return;
        }
    }
}
