/*
 * Opens a fixed 600x480 window whose panel runs a 30 ms Swing timer as the game loop: each tick
 * calls the overridable tick() hook, steps the hero toward its target, then repaints. Left and
 * right clicks are forwarded to the empty leftClicked and rightClicked hooks, and mouse movement
 * is recorded for getMouseX and getMouseY. makeHeroWalkToLocation only sets the outer target
 * fields. The inner hero class reads those fields and moves its own position toward them each
 * tick, so both inner classes share the outer position and target state.
 */
package norsalia.labactivity;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The World represents one level.
 */
public abstract class World {

    private JFrame frame;
    private WorldPanel panel;

    private Link link;

    /**
     * Hero centre in pixels. It starts equal to the target at the window centre, so the hero
     * begins idle.
     */
    private int linkX;
    private int linkY;
    private int targetX;
    private int targetY;

    private int mouseX;
    private int mouseY;

    public World() {
	frame = new JFrame();
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	frame.setSize(600, 480);
	frame.setLocationRelativeTo(null);
	frame.setResizable(false);
	frame.setTitle("World");
	frame.setLayout(null);

	link = new Link();

	targetX = 300;
	linkX = 300;
	targetY = 240;
	linkY = 240;

	panel = new WorldPanel();
	panel.setBounds(0, 0, 600, 480);
	frame.add(panel);

	frame.setVisible(true);
    }

    /**
     * Returns the x-coordinate of the mouse.
     */
    public int getMouseX() {
	return mouseX;
    }

    /**
     * Returns the y-coordinate of the mouse.
     */
    public int getMouseY() {
	return mouseY;
    }

    public void leftClicked() {
    }

    public void rightClicked() {
    }

    /**
     * Makes the hero walk to the given location.
     * 
     * @param x
     *            The x-coordinate of the location.
     * @param y
     *            The y-coordinate of the location.
     */
    public void makeHeroWalkToLocation(int x, int y) {
	// Only the goal changes here. Movement happens on later timer ticks, so isMoving() can still
	// return false right after this call.
	targetX = x;
	targetY = y;
    }

    /**
     * Tick is a function which updates anything that needs to be changed over
     * time in the world. If there is a platform which is supposed to move over
     * time or an enemy which is supposed to change direction every x amount of
     * time, this function is where it should be updated.
     */
    public void tick() {
    }

    public boolean isMoving() {
	return link.isMoving();
    }

    private class WorldPanel extends JPanel implements ActionListener,
	    MouseListener, MouseMotionListener {

	private Timer timer;

	public WorldPanel() {
	    // The 30 ms delay gives roughly 33 updates per second. Swing timers fire on the event
	    // dispatch thread, so tick, update and repaint run in order with the mouse handlers rather
	    // than concurrently.
	    timer = new Timer(30, this);
	    timer.start();

	    addMouseListener(this);
	    addMouseMotionListener(this);
	}

	@Override
	public void paint(Graphics g) {
	    g.clearRect(0, 0, this.getWidth(), this.getHeight());
	    drawBackground(g);
	    drawLink(g);
	}

	public void drawBackground(Graphics g) {
	    g.setColor(new Color(120, 200, 110));
	    g.fillRect(0, 0, getWidth(), getHeight());
	}

	public void drawLink(Graphics g) {
	    link.draw(g);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	    // Middle and other buttons fall through and are ignored.
	    if (e.getButton() == MouseEvent.BUTTON3) {
		rightClicked();
	    } else if (e.getButton() == MouseEvent.BUTTON1) {
		leftClicked();
	    }
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	    // Events from any source other than this panel's timer are ignored.
	    if (e.getSource() == timer) {
		tick();
		link.update();
		repaint();
	    }
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	    mouseX = e.getX();
	    mouseY = e.getY();
	}
    }

    private class Link {

	private Image image;
	private Image targetImage;
	private int currentDirection;
	private int currentFrame;

	private boolean isMoving;
	/**
	 * The animation frame advances every second moving tick, so each walk frame shows for about 60
	 * ms.
	 */
	private final int WALK_DELAY = 2;
	private int currentWalkDelay = 0;

	private final int WALK_SPEED = 5;

	public Link() {
	    try {
		image = ImageIO.read(ClassLoader.getSystemResource("norsalia/labactivity/link.png"));
		targetImage = ImageIO.read(ClassLoader.getSystemResource("norsalia/labactivity/target.png"));
	    } catch (Exception ex) {
		System.err.println("Error reading file.");
	    }
	    currentDirection = 0;
	    currentFrame = 0;
	    isMoving = false;
	}

	public void draw(Graphics g) {
	    if (isMoving)
		g.drawImage(targetImage, targetX - 16, targetY - 16, null);
	    // The sprite sheet is read as 32x32 cells: the column is the frame (0 to 2) and the row is
	    // the direction. For example, frame 1 facing right (row 2) copies source x 32 to 64 and y
	    // 64 to 96 into the 32 px square around the hero.
	    g.drawImage(image, linkX - 16, linkY - 16, linkX + 16, linkY + 16,
		    currentFrame * 32, currentDirection * 32, currentFrame * 32
			    + 32, currentDirection * 32 + 32, null);
	}

	public void update() {
	    // Moves along x first and only then along y, giving an L-shaped path. Each step is clamped
	    // so it cannot overshoot; for example, going from 300 to 312 passes 305, 310 and then 312.
	    if (linkX != targetX) {
		isMoving = true;
		if (linkX < targetX) {
		    currentDirection = 2;
		    linkX += WALK_SPEED;
		    if (linkX > targetX)
			linkX = targetX;
		} else {
		    currentDirection = 1;
		    linkX -= WALK_SPEED;
		    if (linkX < targetX)
			linkX = targetX;
		}
	    } else if (linkY != targetY) {
		isMoving = true;
		if (linkY < targetY) {
		    currentDirection = 0;
		    linkY += WALK_SPEED;
		    if (linkY > targetY)
			linkY = targetY;
		} else {
		    currentDirection = 3;
		    linkY -= WALK_SPEED;
		    if (linkY < targetY)
			linkY = targetY;
		}
	    }
	    // On arrival the hero faces row 0 and stops, but currentFrame keeps its last value.
	    if (linkX == targetX && linkY == targetY) {
		currentDirection = 0;
		isMoving = false;
	    }
	    if (isMoving) {
		currentWalkDelay++;
		if (currentWalkDelay >= WALK_DELAY) {
		    // The frame cycles 0, 1, 2 and then back to 0.
		    currentFrame = (currentFrame + 1) % 3;
		    currentWalkDelay = 0;
		}
	    }
	}

	public boolean isMoving() {
	    return isMoving;
	}

    }

}
