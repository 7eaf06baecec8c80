/*
 * Tests run levels in real windows and read their state back by painting the panel of the showing
 * frame titled "World" into a 600×480 image, then finding pixels whose colours match the first
 * pixel of link.png or target.png. Mouse events go to that panel on the Swing event thread. await
 * polls a condition every 10 ms for up to ten seconds. After each test, every frame is disposed.
 */
package norsalia.labactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the levels in a real window and reads what their panel paints.
 */
public class WorldTest {

    private static final int GRASS = new Color(120, 200, 110).getRGB();
    private static int link;
    private static int target;

    /** A level that counts the calls of its hooks. */
    private static class Level extends Main {
	/**
	 * Volatile so the polling test thread sees increments made by whichever thread calls tick.
	 */
	volatile int ticks;
	int lefts;
	int rights;

	@Override
	public void tick() {
	    ticks++;
	}

	@Override
	public void leftClicked() {
	    lefts++;
	    // Calling super keeps the walk-to-click behaviour, which the mouse test checks after the
	    // left click.
	    super.leftClicked();
	}

	@Override
	public void rightClicked() {
	    rights++;
	}
    }

    @BeforeClass
    public static void readImages() throws Exception {
	link = color("link.png");
	target = color("target.png");
    }

    @After
    public void closeFrames() {
	// Disposing every frame keeps panel() from finding an older test's window.
	for (Frame frame : Frame.getFrames())
	    frame.dispose();
    }

    @Test
    public void startShowsGrassAndHeroInTheMiddle() throws Exception {
	Main.main(new String[0]);
	BufferedImage screen = screen();
	assertEquals(GRASS, screen.getRGB(5, 5));
	// (300, 240) is the centre of the 600×480 screen image.
	assertEquals(new Point(300, 240), hero(screen));
    }

    @Test
    public void heroWalksAlongXThenYToTheTarget() throws Exception {
	Main level = new Main();
	level.makeHeroWalkToLocation(400, 300);
	// Waiting until the walk has started ensures the target marker is drawn before its pixel is
	// read.
	await(level::isMoving);
	assertEquals(target, screen().getRGB(400, 300));
	await(() -> {
	    Point hero = hero(screen());
	    // The hero must first move along x while staying at y 240, then along y at x 400.
	    assertTrue("hero off the x-then-y path at " + hero,
		    hero.y == 240 || hero.x == 400);
	    return !level.isMoving();
	});
	assertEquals(new Point(400, 300), hero(screen()));
    }

    @Test
    public void mouseMoveSetsPositionAndClicksCallTheirHooks() throws Exception {
	Level level = new Level();
	send(MouseEvent.MOUSE_MOVED, MouseEvent.NOBUTTON);
	assertEquals(100, level.getMouseX());
	assertEquals(150, level.getMouseY());
	send(MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3);
	assertEquals(1, level.rights);
	assertEquals(0, level.lefts);
	send(MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1);
	assertEquals(1, level.lefts);
	await(() -> new Point(100, 150).equals(hero(screen())));
    }

    @Test
    public void tickIsCalledWhileTheLevelRuns() throws Exception {
	Level level = new Level();
	await(() -> level.ticks >= 3);
    }

    private static JPanel panel() {
	for (Frame frame : Frame.getFrames())
	    if (frame.isShowing() && "World".equals(frame.getTitle()))
		return (JPanel) ((JFrame) frame).getContentPane().getComponent(0);
	throw new AssertionError("no World frame is showing");
    }

    private static BufferedImage screen() throws Exception {
	JPanel panel = panel();
	BufferedImage image = new BufferedImage(600, 480, BufferedImage.TYPE_INT_RGB);
	// Painting runs on the event thread and blocks until the image is filled.
	SwingUtilities.invokeAndWait(() -> panel.paint(image.getGraphics()));
	return image;
    }

    /** Returns the centre of the hero's 32×32 square, or null. */
    private static Point hero(BufferedImage screen) {
	// The row-by-row scan hits the hero's top-left pixel first, so adding 16 gives the centre; for
	// example, (284, 224) gives (300, 240).
	for (int y = 0; y < screen.getHeight(); y++)
	    for (int x = 0; x < screen.getWidth(); x++)
		if (screen.getRGB(x, y) == link)
		    return new Point(x + 16, y + 16);
	return null;
    }

    private static int color(String image) throws Exception {
	return ImageIO.read(ClassLoader.getSystemResource("norsalia/labactivity/" + image)).getRGB(0, 0);
    }

    /** Sends a mouse event at (100, 150) to the level's panel. */
    private static void send(int id, int button) throws Exception {
	JPanel panel = panel();
	// The event has no modifiers and a click count of 1, so the button decides which hook runs.
	SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, id,
		System.currentTimeMillis(), 0, 100, 150, 1, false, button)));
    }

    private static void await(Callable<Boolean> check) throws Exception {
	long deadline = System.currentTimeMillis() + 10000;
	while (!check.call()) {
	    // Fails the test once ten seconds pass without the check becoming true.
	    assertTrue("timed out", System.currentTimeMillis() < deadline);
	    Thread.sleep(10);
	}
    }
}
