/*
 * Turns phone keypad presses into text by multi-tap: pressing the same key again within TIMEOUT_MS
 * cycles the last character through that key's letters, while another key or a slower press starts
 * a new character. pressKey edits a fixed-size char buffer and mirrors it into a TextLabel,
 * showing a '|' cursor only once the current character is committed and room remains. onEvent
 * commits a pending character after the timeout. The constructor registers with AppContext and
 * getText unregisters, so getText ends the session.
 */
import javax.microedition.lcdui.Canvas;

public class MultiTapInput extends Widget {
    static final int TIMEOUT_MS = 1000;
    static final int BACKSPACE_KEY = -8;
    
    /**
     * Position i here matches row i of KEY_CHARS; slot 0 is a placeholder for keys with no
     * letters.
     */
    int[] KEY_CODES = new int[] {
        0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_NUM0, Canvas.KEY_POUND 
    };       

    char[][] KEY_CHARS = new char[][] {
        {},
        { '.', '-', '!', '?', '1' }, // '1'
        { 'a', 'b', 'c', '2' }, // '2'
        { 'd', 'e', 'f', '3' }, // '3'
        { 'g', 'h', 'i', '4' }, // '4'
        { 'j', 'k', 'l', '5' }, // '5'
        { 'm', 'n', 'o', '6' }, // '6'
        { 'p', 'q', 'r', 's', '7' }, // '7'
        { 't', 'u', 'v', '8' }, // '8'
        { 'w', 'x', 'y', 'z', '9' }, // '9'
        { '*', '+' }, // '*'
        { ' ', '0' }, // '0'
        { '#' } // '#'
    };
    
    /**
     * False while the last character may still change with another tap of the same key.
     */
    boolean committed = true;
    int lastKey = 0;
    int charIndex = 0;
    int length = 0;
    /**
     * Holds the negated time of the last press, so adding the current time yields elapsed
     * milliseconds; the initial 0 makes the first press look long past the timeout.
     */
    long lastKeyTime = 0;
    char[] buffer;
    ScrollBanner screen;
    TextLabel display;
    // Own copies, separate from the ones declared in Widget.
    Widget parent;
    long parentId;
    
    public MultiTapInput(Widget parent, long parentId, ScrollBanner screen, int maxLength) {
        this.parent = parent;
        this.parentId = parentId;
        this.screen = screen;
        AppContext.instance.register(this);
        buffer = new char[maxLength];
        this.display = new TextLabel("|", 0L, 0, false, false, true, false);
        screen.addLabel(this.display);
        screen.setPaused(true);
    }
    
    /**
     * The search starts at 1, so an unmatched key returns 0, whose empty row makes pressKey just
     * commit.
     */
    private int indexOfKey(int key) {
        for (int i = 1; i < KEY_CODES.length; ++i) {
            if (KEY_CODES[i] == key) return i;
        }
        
        return 0;
    }
    
    public String getText() {
        screen.nextLabel();
        AppContext.instance.unregister(this);
        return new String(buffer, 0, length);
    }
    
    public void onEvent(long param) {
        // Commits a pending character only once TIMEOUT_MS has passed since the last press.
        if (!committed && length < buffer.length && (lastKeyTime + System.currentTimeMillis()) > TIMEOUT_MS) {
            committed = true;
            display.setText(new String(buffer, 0, length) + "|");
        }
    }
    
    public void pressKey(int key) {
        char[] keyChars = KEY_CHARS[indexOfKey(key)];

        // Backspace and -5 are tested before the empty-row case, since indexOfKey maps them to row
        // 0.
        if (key == BACKSPACE_KEY) {
            if (length > 0) length--;
            committed = true;
        } else if (key == -5) {
            // Sends parentId to the parent instead of editing text.
            this.parent.onEvent(parentId);
        } else if (keyChars.length <= 0) {
            committed = true;
        } else {
            long diff = lastKeyTime + System.currentTimeMillis();
            // A repeat of the same key in time replaces the last character, e.g. '2' tapped twice
            // gives 'a', then 'b'; after '2' charIndex wraps back to 'a'.
            if (diff < TIMEOUT_MS && lastKey == key) {
                if (length > 0) {
                    buffer[length - 1] = keyChars[charIndex];
                } else if (length < buffer.length) {
                    buffer[length++] = keyChars[charIndex];
                }
            } else {
                if (length < buffer.length) {
                    charIndex = 0;
                    buffer[length++] = keyChars[charIndex];
                } else {
                    // A full buffer takes no new character, so a quick second tap is no repeat
                    key = 0;
                }
            }
            committed = false;
            // Advances to the character the next repeat will show.
            charIndex = (charIndex + 1) % keyChars.length;
        }
        display.setText(new String(buffer, 0, length) + (committed && length < buffer.length ? "|" : ""));
        lastKey = key;
        lastKeyTime = -System.currentTimeMillis();
    }
    
    public void onKeyReleased(int key) { }
}
