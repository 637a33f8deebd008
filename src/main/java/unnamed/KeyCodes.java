/*
 * Input constants: negative device codes for the navigation and soft keys, number-pad codes from
 * Canvas, one bit per key, and named masks built from those bits. A screen tests a key by ANDing a
 * mask with the gathered bits, so one test can accept several keys. For example, (keys & (UP |
 * UP_ALT)) is non-zero for the up key or for 2.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyCodes
{
    // device key codes, as the phone sends them to Canvas.keyPressed/keyReleased
    public static final int CODE_UP = -1;  // up
    public static final int CODE_DOWN = -2;  // down
    public static final int CODE_LEFT = -3;  // left
    public static final int CODE_RIGHT = -4;  // right
    public static final int CODE_FIRE = -5;  // centre (fire)
    public static final int CODE_SOFT_LEFT = -6;  // left soft key
    public static final int CODE_SOFT_RIGHT = -7;  // right soft key
    /**
     * Canvas defines each number-pad constant as the code of its character, so KEY_NUM0 is 48 and
     * these codes are positive, unlike the navigation codes above.
     */
    public static final int CODE_NUM0 = Canvas.KEY_NUM0;  // 0
    public static final int CODE_NUM1 = Canvas.KEY_NUM1;  // 1
    public static final int CODE_NUM2 = Canvas.KEY_NUM2; // 2
    public static final int CODE_NUM3 = Canvas.KEY_NUM3; // 3
    public static final int CODE_NUM4 = Canvas.KEY_NUM4; // 4
    public static final int CODE_NUM5 = Canvas.KEY_NUM5; // 5
    public static final int CODE_NUM6 = Canvas.KEY_NUM6; // 6
    public static final int CODE_NUM7 = Canvas.KEY_NUM7; // 7
    public static final int CODE_NUM8 = Canvas.KEY_NUM8; // 8
    public static final int CODE_NUM9 = Canvas.KEY_NUM9; // 9
    public static final int CODE_STAR = Canvas.KEY_STAR; // *
    public static final int CODE_POUND = Canvas.KEY_POUND; // #

    // one bit per key, gathered by GameCanvas and handed to the screens
    public static final int FLAG_UP = 1;
    /**
     * Each flag is a distinct power of two from bit 0 to bit 18, so any set of held keys fits in
     * one int without overlap.
     */
    public static final int FLAG_DOWN = 1 << 1;
    public static final int FLAG_LEFT = 1 << 2;
    public static final int FLAG_RIGHT = 1 << 3;
    public static final int FLAG_FIRE = 1 << 4;
    public static final int FLAG_SOFT_LEFT = 1 << 5;
    public static final int FLAG_SOFT_RIGHT = 1 << 6;
    public static final int FLAG_NUM0 = 1 << 7;
    public static final int FLAG_NUM1 = 1 << 8;
    public static final int FLAG_NUM2 = 1 << 9;
    public static final int FLAG_NUM3 = 1 << 10;
    public static final int FLAG_NUM4 = 1 << 11;
    public static final int FLAG_NUM5 = 1 << 12;
    public static final int FLAG_NUM6 = 1 << 13;
    public static final int FLAG_NUM7 = 1 << 14;
    public static final int FLAG_NUM8 = 1 << 15;
    public static final int FLAG_NUM9 = 1 << 16;
    public static final int FLAG_STAR = 1 << 17;
    public static final int FLAG_POUND = 1 << 18;

    // masks the screens test
    public static final int UP = FLAG_UP;
    public static final int DOWN = FLAG_DOWN;
    public static final int LEFT = FLAG_LEFT;
    public static final int RIGHT = FLAG_RIGHT;
    public static final int FIRE = FLAG_FIRE;
    public static final int SOFT_LEFT = FLAG_SOFT_LEFT;
    public static final int SOFT_RIGHT = FLAG_SOFT_RIGHT;
    /**
     * TOGGLE is the bit for the 0 key.
     */
    public static final int TOGGLE = FLAG_NUM0;
    public static final int NUM2 = FLAG_NUM2;
    public static final int NUM4 = FLAG_NUM4;
    public static final int NUM5 = FLAG_NUM5;
    public static final int NUM6 = FLAG_NUM6;
    public static final int NUM8 = FLAG_NUM8;

    /**
     * The KEY_ names duplicate the plain masks and hold the same values.
     */
    public static final int KEY_UP = UP;
    public static final int KEY_DOWN = DOWN;
    public static final int KEY_LEFT = LEFT;
    public static final int KEY_RIGHT = RIGHT;
    public static final int KEY_FIRE = FIRE;

    /**
     * The ALT masks map the number pad onto directions: 2 is up, 8 is down, 4 is left, 6 is right
     * and 5 is fire.
     */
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
    /**
     * BACK and KEY_BACK are both the right soft key. MENU is the left soft key, so every accept
     * mask below also matches MENU.
     */
    public static final int BACK = SOFT_RIGHT;
    public static final int KEY_BACK = SOFT_RIGHT;

    // accept: left soft key (confirm) and 5, beside the centre key the screens add; the map's menu
    // (GameScene) tests ENTER | OK | MENU alone, so OK is the centre key there
    public static final int CONFIRM = SOFT_LEFT | NUM5;
    public static final int SELECT = SOFT_LEFT | NUM5;
    /**
     * OK is the only accept mask that includes FIRE, which gives 32 + 4096 + 16 = 4144. The others
     * are SOFT_LEFT | NUM5, which is 4128.
     */
    public static final int OK = SOFT_LEFT | NUM5 | FIRE;
    public static final int ENTER = SOFT_LEFT | NUM5;
    public static final int KEY_SELECT = SOFT_LEFT | NUM5;
    public static final int KEY_ENTER = SOFT_LEFT | NUM5;
}
