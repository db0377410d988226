/*
 * Menu widget offering score goals from one to ten million: the constructor loads the five goal
 * values into a ValueSequencer tied to the given label and adds it to the game's sprite list. The
 * labels array runs parallel to those values, so labels[selector.index] names the current goal. On
 * NO_SELECTION, onEvent shows a new TextLabel for that goal on the screen, linked to this widget's
 * parent, then sends 0 to the selector.
 */
import java.io.IOException;

public class GoalMenu extends Widget {
    static final int NO_SELECTION = -1;
    static final int GOAL_1M = 1000000;
    static final int GOAL_3M = 3000000;
    static final int GOAL_5M = 5000000;
    static final int GOAL_7M = 7000000;
    static final int GOAL_10M = 10000000;
    
    GameCanvas game;
    ScrollBanner screen;
    String[] labels = new String[] { "1 MILLION", "3 MILLION", "5 MILLION", "7 MILLION", "10 MILLION" };
    ObjectList items;
    ValueSequencer selector;
    
    public GoalMenu() { }
    
    public GoalMenu(Widget parent, long parentId, GameCanvas game, ScrollBanner screen, TextLabel label) {
        super(parent, parentId);
        this.typeId = TYPE_GOAL_MENU;
        this.game = game;
        this.screen = screen;
        this.selector = new ValueSequencer(label);
        selector.addValue(GOAL_1M);
        selector.addValue(GOAL_3M);
        selector.addValue(GOAL_5M);
        selector.addValue(GOAL_7M);
        selector.addValue(GOAL_10M);
        game.spriteList.addChild(selector, ValueSequencer.NO_STEP);
    }
    
    /**
     * Widget fields come first, then game, screen and selector, mirroring the order in writeState.
     */
    public void readState(DataReader in) throws IOException  {
        super.readState(in);
        game = (GameCanvas) in.readObject();
        screen = (ScrollBanner) in.readObject();
        selector = (ValueSequencer) in.readObject();
    }
    
    public void writeState(DataWriter out) throws IOException {
        super.writeState(out);
        out.writeObject(game);
        out.writeObject(screen);
        out.writeObject(selector);
    }
    
    public void onEvent(long param) {
        if (param == NO_SELECTION) {
            screen.addLabel(new TextLabel(parent, parentId, labels[selector.index], 30L, 0, true, true, false, false));
            selector.onEvent(0L);
        }
    }
}
