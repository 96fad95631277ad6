/*
 * Works out, once, where to draw one netlist port on a symbol panel, then paints it and hit-tests
 * the mouse against it. The constructor uses the origin and the label's font metrics to place the
 * wire, its arrow strokes, the label, a hover rectangle and a 6-pixel marker oval. Type 1 (input)
 * draws its wire to the left of the origin with the label inside to the right. Type 3
 * (bidirectional) and all other types draw to the right with the label to the left. Wire colours
 * come from the panel, and text colour from m_color.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.netlist.NetlistPort;
import altera.ipbu.flowmanager.shape.Line;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/** PortProbe - draws all the parts of a specific port
 */
public class PortProbe {
    
    /**
     * Hover rectangle, inclusive on all sides, that handleMouseOver tests against.
     */
    int startX , startY , endX , endY;
    Line line = null;
    int textX, textY;
    int ovalX, ovalY;
    NetlistPort port = null;
    
     DefaultSymbolPanel m_container = null;
    boolean m_extended = false;
    Line spLine1 = null;
    Line spLine2 = null;
    Line spLine3 = null;
    Line spLine4 = null;
    Color m_color = Color.black;
    /**
     * Oval colour used for pulled-up ports that are not grounded.
     */
    Color m_positive = new Color(255,64,64);
    
    public PortProbe(NetlistPort p,
            int originX, int originY ,
            Graphics g , Color portColor ,
            DefaultSymbolPanel panel ,
            boolean extended)
    {
                m_color = portColor;                 
                m_extended = extended;                 
                m_container = panel; 
                port = p;                
                // getY is negative (the ascent), so originY - y - height/2 centres the text on the
                // wire: y = -10 and height 13 give a baseline at originY + 4.
                Rectangle2D sbounds = g.getFontMetrics().getStringBounds(port.toString(),g);
                
        // type 1: input port
        if (port.getType()==1) {
            
            // The stub is 20 pixels long, or 40 when the symbol is extended and the port is pulled
            // out.
            int outerX = originX - 20;
            if (m_extended && port.isPulledOut())
            {
                outerX = originX - 40;
            }
                
            line = new Line( outerX , originY , originX, originY , port.getWidth() , m_container.getInputColor());
            // Two thin 5-pixel strokes going back from the origin form an arrowhead that points
            // into the symbol.
            spLine1 = new Line( originX , originY ,originX - 5  ,originY - 5
                    , Line.THIN ,  m_container.getInputColor());
            spLine2 = new Line( originX , originY ,originX - 5  ,originY + 5
                    , Line.THIN ,  m_container.getInputColor());
            
            // The input label sits just inside the symbol, 3 pixels right of the origin.
            textX = originX + 3;
            textY = originY - (int) sbounds.getY() - (int) sbounds.getHeight() / 2;
            startX = outerX;
            startY = originY - (int) sbounds.getHeight() / 2;
            endX = originX + 5 + (int)sbounds.getWidth();
            endY = originY + (int) sbounds.getHeight() / 2;
            // A 6-wide oval at outerX - 3 is centred on the wire's outer end, so originX - 23 for
            // a 20-pixel stub and originX - 43 for a 40-pixel one.
            if (!port.isPulledOut())
                ovalX = originX - 23;
            else
                ovalX = originX - 43;
            ovalY = originY- 3;
            
        } else {
            
            int outerX = originX + 20;
            if (m_extended && port.isPulledOut())
            {
                outerX = originX + 40;
            }
            
            // type 3: bidirectional port
            if (port.getType()==3) {
              
                // Bidirectional ports get an arrowhead at each end: one pointing left at the
                // origin and one pointing right at outerX.
                line = new Line( originX , originY , outerX , originY
                        , port.getWidth() , m_container.getBidirColor());
                spLine1 = new Line( originX , originY ,originX + 5  ,originY - 5
                        , Line.THIN , m_container.getBidirColor());
                spLine2 = new Line( originX , originY ,originX + 5  ,originY + 5
                        , Line.THIN , m_container.getBidirColor());
                spLine3 = new Line( outerX , originY ,outerX - 5  ,originY + 5
                        , Line.THIN , m_container.getBidirColor());
                spLine4 = new Line( outerX , originY ,outerX - 5  ,originY - 5
                        , Line.THIN , m_container.getBidirColor());
            } else {
                
                // Output arrowheads sit at the outer end and point away from the symbol.
                line = new Line( originX , originY , outerX , originY
                        , port.getWidth() , m_container.getOutputColor());
                spLine1 = new Line( outerX , originY , outerX - 5  ,originY - 5
                        , Line.THIN , m_container.getOutputColor());
                spLine2 = new Line( outerX , originY ,outerX - 5  ,originY + 5
                        , Line.THIN , m_container.getOutputColor());
            }
            
            // The label is right-aligned, ending 3 pixels left of the origin; the hover box runs
            // from the label's left edge to the wire's end.
            textX = originX - 3 - (int)sbounds.getWidth();
            textY = originY - (int) sbounds.getY() - (int) sbounds.getHeight() / 2;
            startX = textX;
            endX = outerX;
            startY = originY - (int) sbounds.getHeight() / 2;
            endY = originY + (int) sbounds.getHeight() / 2;
            
            // Not pulled out: originX + 17 centres the oval on the 20-pixel outer end. Pulled out:
            // the oval is centred on the origin.
            if (!port.isPulledOut())
                ovalX = originX + 17;
            else
                ovalX = originX - 3;
            ovalY = originY - 3;
        }
        
        // When not extended, the oval is centred on the origin whatever the type or pull-out
        // state.
        if (!extended)
        {
            ovalX = originX - 3;
            ovalY = originY - 3;
        }        
    }

    public boolean handleMouseOver(int pX, int pY) {
        if (pX >= startX && pX <= endX &&
                pY >= startY && pY <= endY) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Set the color for this probe
     */
    public void setColor(Color c)
    {
        this.m_color = c;
    }
    
    /** Draw the port and lines.
     *  @param g Graphics to draw upon
     */
    public void draw(Graphics g) {
        // Label, wire and arrowheads use m_color; only the oval can change colour below.
        g.setColor(m_color);
        g.drawString(port.toString(),textX,textY);
        line.draw(g);
        spLine1.draw(g);
        spLine2.draw(g);
        
        // spLine3 and spLine4 are set together, only for type 3, so checking one is enough.
        if (spLine3!=null) {
            spLine3.draw(g);
            spLine4.draw(g);
        }
        
        // Grounded takes priority over pulled-up; if neither holds, the oval keeps m_color.
        if(port.isGrounded())
            g.setColor(Color.gray);
        else if (port.isPulledUp())
        {
            g.setColor(m_positive);
        }                
        // Bidirectional ports draw no oval.
        if (port.getType()!=3)
            g.fillOval(ovalX,ovalY,6,6);
    }
}
