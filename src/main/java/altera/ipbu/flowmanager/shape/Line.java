/*
 * Draws a straight segment between two points in one colour, either as a one-pixel line or as a
 * two-pixel-high filled band.
 */
package altera.ipbu.flowmanager.shape;

import altera.ipbu.flowbase.StaticValues;

import java.awt.Color;
import java.awt.Graphics;

public class Line extends Shape {

    public static final int THIN    = 1;
	public static final int THICK   = 2;
	
	int m_startX = 0;
	int m_startY = 0;
	int m_endX   = 0;
	int m_endY   = 0;
	
	int m_width = THIN;
	
	Color m_color = StaticValues.BLACK ;

    public Line(  
        int x0,
        int y0,
        int x1,
        int y1,
        int width,
        Color color 
    ) {
    	m_startX = x0;
    	m_startY = y0;
    	m_endX   = x1;
    	m_endY   = y1;
    	// Any width above THIN is clamped to THICK; widths of THIN or below are kept as given and
    	// draw as a thin line.
    	if (width > THIN) {
    	    m_width = THICK ;
    	}
    	else {
    	    m_width = width;
    	}
    	m_color = color;
    }
	
	
    /**
     * Uses the field defaults: THIN width and black.
     */
    public Line(  
        int x0,
        int y0,
        int x1,
        int y1
    ) {
    	m_startX = x0;
    	m_startY = y0;
    	m_endX   = x1;
    	m_endY   = y1;
    }


    /**
      Draws itself in the parent graphics context
     */
	public void draw(Graphics g) {
	    g.setColor(m_color);
	    if (m_width == THICK) {
	    	// The band starts one pixel above the start point; e.g. (10,5) to (40,5) fills a
	    	// rectangle at (10,4), 30 wide and 2 high.
	    	g.fillRect(m_startX,m_startY-1,m_endX-m_startX,m_endY-m_startY+2);
	    }
	    else {
	    	g.drawLine(m_startX,m_startY,m_endX,m_endY);
	    }
    }
}
