/*
 * Paints a side panel with a 350-pixel-high image at the bottom, background colour above it, and
 * an optional title written vertically from bottom to top.
 */
package altera.ipbu.flowmanager.shape;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.controls.WPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

public class WizLabel extends WPanel
{

   private Image m_image  =null;
   private String m_szTitle = null;

   
   // build a panel of the required size
   public WizLabel () 
   {
      super();
      // Default width is 20; only this constructor sets a BorderLayout.
      setPreferredSize(new Dimension(20, 350));
      setLayout(new BorderLayout());
   }
      
   
   // build a panel of the required size
   public WizLabel (int nWidth) 
   {
      super();
      setPreferredSize(new Dimension(nWidth, 350));
   }
   

   // store the image
   public void setImage(Image image) {
      m_image = image;
   }

   // store the title
   public void setTitle(String szTitle) 
   {
      m_szTitle  = szTitle;   
   }
   
   public void paint( Graphics g )
   {
      g.setColor(DATABASE.SIDE_PANEL_BACKGROUND);
      g.fillRect( 0, 0, getWidth(), getHeight()-350 );         
      // The image is scaled to the full width and 350 pixels high, with the background colour
      // behind transparent pixels.
      g.drawImage(m_image, 0,getHeight()-350, getWidth(), 350, DATABASE.SIDE_PANEL_BACKGROUND, this);      
      
      if (m_szTitle != null && m_szTitle.length() > 0)
      {   
         // Moving the origin to the bottom-left and rotating by -90 degrees makes x run up the
         // panel and y run across it; both are undone in reverse order so later drawing uses
         // normal coordinates.
         g.translate(0,getHeight());
         ((Graphics2D) g).rotate(-Math.PI/2);
         
         paintTitle(g);
         
         ((Graphics2D) g).rotate(Math.PI/2);
         g.translate(0,-getHeight());
      }
   }
      
   private void paintTitle(Graphics g) 
   {
      g.setFont(DATABASE.SIDE_TITLE_FONT);
      g.setColor(DATABASE.SIDE_PANEL_COLOR);
      
      int ascent = g.getFontMetrics().getAscent();
      int descent = g.getFontMetrics().getDescent();
      int height = ascent + descent;
      int pos_x = this.getWidth()/2;
      int pos_y = 0;
      
      // The baseline is chosen so the text is centred across the panel; e.g. width 20, ascent 12,
      // descent 4 gives height 16 and pos_y 10+12-8 = 14, so the text spans 2 to 18 around the
      // middle at 10.
      if (ascent > descent) { 
         pos_y = pos_x + (ascent-(height/2));
      }
      else {
         pos_y = pos_x - (descent-(height/2));
      }
      
      // The text starts 2 pixels above the bottom edge.
      g.drawString(m_szTitle, 2,  pos_y);
   }      
}
