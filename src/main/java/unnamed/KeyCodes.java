package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyCodes
{
    // device key codes, as the phone sends them to Canvas.keyPressed/keyReleased
    public static final int KEY_CODE_1 = -1;  // up
    public static final int KEY_CODE_2 = -2;  // down
    public static final int KEY_CODE_3 = -3;  // left
    public static final int KEY_CODE_4 = -4;  // right
    public static final int KEY_CODE_5 = -5;  // centre (fire)
    public static final int KEY_CODE_6 = -6;  // left soft key
    public static final int KEY_CODE_7 = -7;  // right soft key
    public static final int KEY_CODE_8 = Canvas.KEY_NUM0;  // 0
    public static final int KEY_CODE_9 = Canvas.KEY_NUM1;  // 1
    public static final int KEY_CODE_10 = Canvas.KEY_NUM2; // 2
    public static final int KEY_CODE_11 = Canvas.KEY_NUM3; // 3
    public static final int KEY_CODE_12 = Canvas.KEY_NUM4; // 4
    public static final int KEY_CODE_13 = Canvas.KEY_NUM5; // 5
    public static final int KEY_CODE_14 = Canvas.KEY_NUM6; // 6
    public static final int KEY_CODE_15 = Canvas.KEY_NUM7; // 7
    public static final int KEY_CODE_16 = Canvas.KEY_NUM8; // 8
    public static final int KEY_CODE_17 = Canvas.KEY_NUM9; // 9
    public static final int KEY_CODE_18 = Canvas.KEY_STAR; // *
    public static final int KEY_CODE_19 = Canvas.KEY_POUND; // #

    // one bit per key, gathered by GameCanvas and handed to the screens
    public static final int KEY_FLAG_1 = 1;
    public static final int KEY_FLAG_2 = 1 << 1;
    public static final int KEY_FLAG_3 = 1 << 2;
    public static final int KEY_FLAG_4 = 1 << 3;
    public static final int KEY_FLAG_5 = 1 << 4;
    public static final int KEY_FLAG_6 = 1 << 5;
    public static final int KEY_FLAG_7 = 1 << 6;
    public static final int KEY_FLAG_8 = 1 << 7;
    public static final int KEY_FLAG_9 = 1 << 8;
    public static final int KEY_FLAG_10 = 1 << 9;
    public static final int KEY_FLAG_11 = 1 << 10;
    public static final int KEY_FLAG_12 = 1 << 11;
    public static final int KEY_FLAG_13 = 1 << 12;
    public static final int KEY_FLAG_14 = 1 << 13;
    public static final int KEY_FLAG_15 = 1 << 14;
    public static final int KEY_FLAG_16 = 1 << 15;
    public static final int KEY_FLAG_17 = 1 << 16;
    public static final int KEY_FLAG_18 = 1 << 17;
    public static final int KEY_FLAG_19 = 1 << 18;

    // masks the screens test
    public static final int UP = KEY_FLAG_1;
    public static final int DOWN = KEY_FLAG_2;
    public static final int LEFT = KEY_FLAG_3;
    public static final int RIGHT = KEY_FLAG_4;
    public static final int FIRE = KEY_FLAG_5;
    public static final int SOFT_LEFT = KEY_FLAG_6;
    public static final int SOFT_RIGHT = KEY_FLAG_7;
    public static final int TOGGLE = KEY_FLAG_8;
    public static final int NUM2 = KEY_FLAG_10;
    public static final int NUM4 = KEY_FLAG_12;
    public static final int NUM5 = KEY_FLAG_13;
    public static final int NUM6 = KEY_FLAG_14;
    public static final int NUM8 = KEY_FLAG_16;

    public static final int KEY_UP = UP;
    public static final int KEY_DOWN = DOWN;
    public static final int KEY_LEFT = LEFT;
    public static final int KEY_RIGHT = RIGHT;
    public static final int KEY_FIRE = FIRE;

    public static final int UP_ALT = NUM2;
    public static final int DOWN_ALT = NUM8;
    public static final int LEFT_ALT = NUM4;
    public static final int RIGHT_ALT = NUM6;
    public static final int FIRE_ALT = NUM5;
    public static final int KEY_UP_ALT = NUM2;
    public static final int KEY_DOWN_ALT = NUM8;
    public static final int KEY_LEFT_ALT = NUM4;
    public static final int KEY_RIGHT_ALT = NUM6;

    public static final int MENU = SOFT_LEFT;
    public static final int BACK = SOFT_RIGHT;
    public static final int KEY_BACK = SOFT_RIGHT;

    // accept: left soft key (confirm) and 5, beside the centre key the screens add; the map's menu
    // (GameScene) tests ENTER | OK | MENU alone, so OK is the centre key there
    public static final int CONFIRM = SOFT_LEFT | NUM5;
    public static final int SELECT = SOFT_LEFT | NUM5;
    public static final int OK = SOFT_LEFT | NUM5 | FIRE;
    public static final int ENTER = SOFT_LEFT | NUM5;
    public static final int KEY_SELECT = SOFT_LEFT | NUM5;
    public static final int KEY_ENTER = SOFT_LEFT | NUM5;
}
