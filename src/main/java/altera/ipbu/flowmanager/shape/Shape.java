package altera.ipbu.flowmanager.shape;

import java.awt.Graphics;

/**
 * Base for drawable items; each subclass paints itself into the graphics context it is given.
 */
public abstract class Shape {
    public Shape() {
    }

    /**
      Draws itself in the parent graphics context
     */
	public abstract void draw(Graphics g);
}
