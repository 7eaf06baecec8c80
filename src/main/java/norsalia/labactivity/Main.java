package norsalia.labactivity;

/**
 * The level that starts the program: the hero walks to where it is clicked.
 */
public class Main extends World {

    /**
     * Makes the hero walk to where the level is clicked.
     */
    @Override
    public void leftClicked() {
	makeHeroWalkToLocation(getMouseX(), getMouseY());
    }

    /**
     * Starts the program.
     * 
     * @param args
     *            Not used.
     */
    public static void main(String[] args) {
	// Constructing the level is enough to show its window, so no reference is kept.
	new Main();
    }
}
