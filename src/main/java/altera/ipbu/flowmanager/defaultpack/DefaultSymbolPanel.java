/*
 * Draws a schematic block for the current netlist's ports: inputs along the left edge, and outputs
 * then bidirectional ports along the right. When symbol drawing is off, or there are no ports, it
 * shows a centred image instead. Layout is built lazily inside paint: while m_loadPortlist is set,
 * createSymbol measures the widest label, sizes and centres the box and rebuilds the PortProbe
 * list, and then the flag is cleared. redrawSymbol, component resizes and the debounce timer set
 * the flag again. In extended mode, mouse motion highlights the probe under the pointer and shows
 * its description in the status label.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.SharedAccessInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.netlist.NetlistPort;
import altera.ipbu.flowbase.netlist.NetlistPortInterface;
import altera.ipbu.flowbase.plugin.PluginFrameInterface;
import altera.ipbu.flowbase.plugin.PluginInterface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JLabel;

class DefaultSymbolPanel extends WPanel implements SharedAccessInterface
{
    /**
     * PortProbe objects in drawing order: all inputs, then outputs, then bidirectional ports. The
     * list is rebuilt from scratch on every layout pass.
     */
    private Vector	m_portList = new Vector(40);

    /**
     * Inner symbol box, recomputed by createSymbol and centred in the panel.
     */
    private int		m_rectX;
    private int		m_rectY;
    private int		m_rectWidth;
    private int		m_rectHeight;
    /**
     * Outer frame, 40 px larger than the inner box on every side; only drawn in extended mode, but
     * also used for sizing.
     */
    private int		m_topRectX;
    private int		m_topRectY;
    private int		m_topRectWidth;
    private int		m_topRectHeight;
    /**
     * Middle frame, 20 px larger than the inner box on every side.
     */
    private int		m_midRectX;
    private int		m_midRectY;
    private int		m_midRectHeight;
    private int		m_midRectWidth;
    
    private int		m_textX;
    private int		m_textY;
    /**
     * Vertical pitch of one port row; also used as the empty row above the first port.
     */
    private int		m_portHeight = 16;

    /**
     * Half sizes are kept so the image can be centred; both are replaced when the image_size
     * parameter parses.
     */
    private int		m_imageWidthby2 = 50;
    private int		m_imageHeightby2 = 50;
    private int		m_imageWidth = 100;
    private int		m_imageHeight = 100;

    private Cursor	m_handCursor = new Cursor(Cursor.HAND_CURSOR);
    private Cursor	m_defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    /**
     * True means the next draw must recompute the layout. It starts true so the first paint builds
     * the symbol, and it stays true while createSymbol keeps returning false.
     */
    private boolean	m_loadPortlist = true;

    private Color	m_backColor = Color.white;
    private Color	m_symbolColor = Color.blue;
    private Color	m_inputColor = new Color(0x00,0x80,0x00);
    private Color	m_bidirColor = new Color(0xFF,0x80,0x40);
    private Color	m_outputColor = new Color(0x80,0x00,0xFF);
    private Color	m_highlightColor = new Color(0xFF,0x40,0x40);

    private Font	m_symbolFont = DATABASE.SYMBOL_FONT_SMALL;
    /**
     * Extended mode selects the large font, draws the outer frames and titles, and is required for
     * the mouse listeners installed in jbInit.
     */
    private boolean	m_bDrawExtended = false;

    private Image	m_image = null;

    private static final String DRAWSYMBOL_KEY = "draw_symbol";
    private static final String IMAGE_KEY = "image_file";
    private static final String IMAGESIZE_KEY = "image_size";
    private static final String NOACTIVECORE_KEY = "no_title";

    private SharedObjectsInterface	OBJBASE = null;
    /**
     * When true, paint skips the module-name caption in non-extended mode; the parameter defaults
     * to true.
     */
    private boolean	m_bNoActiveCore = false;

    private boolean	m_drawSymbol = false;
    /**
     * Probe currently highlighted by the mouse, or null.
     */
    private PortProbe	m_currentProbe = null;
    private JLabel	m_statusBarLabel = null;

    /**
     * Daemon timer thread, so pending redraws do not keep the JVM running.
     */
    private Timer	m_timer = new Timer(true);
    /**
     * Pending debounce task. A cancelled TimerTask cannot be scheduled again, so redrawSymbol
     * replaces it with a new one each time.
     */
    private MyTimerTask	m_timerTask = new MyTimerTask();

    private PluginFrameInterface m_pluginFrame = null;

    public DefaultSymbolPanel()
    {
	// add this line to make the component double-buffered.
	super(true);
    }

    /**
     * Call after setSharedObjects and setDrawExtended, because jbInit reads OBJBASE and
     * m_bDrawExtended. Exceptions are printed and swallowed, so a failure leaves the panel only
     * partly set up.
     */
    public void initialize(PluginInterface plugin)
    {
	try {
	    jbInit(plugin);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    //----------------------------------------------------------------------------

    public void setSharedObjects(SharedObjectsInterface base)
    {
	OBJBASE = base;
    }

    public void setPluginFrame(PluginFrameInterface frame)
    {
	m_pluginFrame = frame;
    }

    //----------------------------------------------------------------------------

    public void setBackColor(Color color) { m_backColor = color; }
    public Color getBackColor() { return m_backColor; }
    public void setSymbolColor(Color color) { m_symbolColor = color; }
    public Color getSymbolColor() { return m_symbolColor; }
    public void setInputColor(Color color) { m_inputColor = color; }
    public Color getInputColor() { return m_inputColor; }
    public void setOutputColor(Color color) { m_outputColor = color; }
    public Color getOutputColor() { return m_outputColor; }
    public void setBidirColor(Color color) { m_bidirColor = color; }
    public Color getBidirColor() { return m_bidirColor; }

    //----------------------------------------------------------------------------

    public void setSymbolFont(Font font) { m_symbolFont = font; }
    public void setStatusBarLabel(JLabel label) { m_statusBarLabel = label; }

    //----------------------------------------------------------------------------

    public void setDrawSymbol(boolean drawSymbol) 
    { 
	m_drawSymbol = drawSymbol; 
	repaint();
    }

    /**
     * This only swaps fields and does not repaint; it must precede initialize to affect listener
     * installation.
     */
    public void setDrawExtended(boolean bExtended)
    {
	m_bDrawExtended = bExtended;
	if ( m_bDrawExtended )
	    setSymbolFont(DATABASE.SYMBOL_FONT_LARGE);
	else
	    setSymbolFont(DATABASE.SYMBOL_FONT_SMALL);
    }

    //----------------------------------------------------------------------------

    private void jbInit(PluginInterface plugin) throws Exception
    {
	boolean bDrawSymbol = plugin.getBooleanParamValue(DRAWSYMBOL_KEY, false);
	setDrawSymbol(bDrawSymbol);
	// A non-null tooltip text registers the component with the Swing tooltip manager.
	if ( m_bDrawExtended )
	    setToolTipText("");

	// The image is loaded once; later calls keep the existing image.
	if ( m_image == null ) {
	    String filePath = plugin.getStringParamValue(IMAGE_KEY, "altera/ipbu/flowmanager/resources/symbol.gif");
	    String size = plugin.getStringParamValue(IMAGESIZE_KEY, "100:100");
	    // The null branch only matters if the parameter lookup returns null despite its default;
	    // an empty string skips parsing and keeps the 100 by 100 field defaults.
	    if ( size == null ) {
		size = "77:73";
	    }
	    if ( size.length() > 0 ) {
		Dimension	dim = StaticValues.getDimension(size);
		m_imageWidth = (int)dim.getWidth();
		m_imageHeight = (int)dim.getHeight();
		// Integer halves, so an odd width such as 77 centres on 38.
		m_imageWidthby2 = m_imageWidth/2;
		m_imageHeightby2 = m_imageHeight/2;
	    }

	    // The resource is resolved through the application class loader. Toolkit loads the image
	    // asynchronously, and drawImage with this panel as observer repaints once pixels arrive.
	    URL url = OBJBASE.getAppResource().getApplicationClassLoader().getResource(filePath);
	    m_image = Toolkit.getDefaultToolkit().getImage(url);
	}

	// Hover tracking and resize handling are installed only when both symbol drawing and extended
	// mode are on.
	if ( bDrawSymbol && m_bDrawExtended ) {
	    addMouseMotionListener(new MouseMotionAdapter() {
		public void mouseMoved(MouseEvent e) {
		    mouseOver(e);
		}
	    });

	    // Positions are centred on the panel size, so a resize must force a full layout rebuild
	    // rather than just a repaint.
	    addComponentListener(new ComponentAdapter() {
		public void componentResized(ComponentEvent e) {
		    enableRedraw(true);
		    repaint();
		}
	    });
	}

	m_bNoActiveCore = plugin.getBooleanParamValue(NOACTIVECORE_KEY, true);
    }

    //----------------------------------------------------------------------------

    private void populatePortList(Graphics g, NetlistPort[] inputs, NetlistPort[] outputs, NetlistPort[] inouts)
    {
	// Input probes sit on the box's left edge and output probes on its right edge, each column
	// starting one row below the top.
	int	startX = m_rectX;
	int	startY = m_rectY+m_portHeight;
	int	outX = m_rectX+m_rectWidth;
	int	outY = startY;
	int	i;

	// Clearing first keeps repeated layout passes from accumulating duplicate probes.
	m_portList.removeAllElements();

	if ( inputs != null ) {
	    for ( i=0; i<inputs.length; i++ ) {
		NetlistPort port = inputs[i];
		m_portList.add(new PortProbe(port,startX,startY,g,getSymbolColor(), this, m_bDrawExtended));
		startY += m_portHeight;
	    }
	}

	if ( outputs != null ) {
	    for ( i=0; i<outputs.length; i++ ) {
		NetlistPort port = outputs[i];
		m_portList.add(new PortProbe(port,outX,outY,g,getSymbolColor(), this, m_bDrawExtended));
		outY += m_portHeight;
	    }
	    // One blank row separates outputs from bidirectional ports. For example, with m_rectY 100
	    // and two outputs, the outputs land at 116 and 132 and the first bidirectional port at
	    // 164.
	    if ( outputs.length > 0 )
		outY += m_portHeight;
	}

	if ( inouts != null ) {
	    for ( i=0; i<inouts.length; i++ ) {
		NetlistPort port = inouts[i];
		m_portList.add(new PortProbe(port,outX,outY,g,getSymbolColor(), this, m_bDrawExtended));
		outY += m_portHeight;
	    }
	}
    }

    //-------------------------------------------------------------------------
    
    private boolean createSymbol(Graphics g)
    {
	// Every port label is measured with the font currently set on g; paint sets m_symbolFont
	// before calling draw.
	NetlistPortInterface ports = OBJBASE.getNetlist().getPortSection();
	int	maxLabelWidth = 0;
	NetlistPort[] inputs = ports.getInputPorts();
	NetlistPort port;
	NetlistPort[] outputs = ports.getOutputPorts();
	NetlistPort[] inouts = ports.getBidirPorts();

	Rectangle2D textBounds;

	if ( inputs != null ) {
	    for ( int i=0; i<inputs.length; i++ ) {
		port = inputs[i];
		textBounds = g.getFontMetrics().getStringBounds(port.toString(),g);
		if ( maxLabelWidth < (int)textBounds.getWidth() )
		    maxLabelWidth = (int)textBounds.getWidth();
	    }
	}

	if ( outputs != null ) {
	    for ( int i=0; i<outputs.length; i++ ) {
		port = outputs[i];
		textBounds = g.getFontMetrics().getStringBounds(port.toString(),g);
		if ( maxLabelWidth < (int)textBounds.getWidth() )
		    maxLabelWidth = (int)textBounds.getWidth();
	    }
	}

	if ( inouts != null ) {
	    for ( int i=0; i<inouts.length; i++ ) {
		port = inouts[i];
		textBounds = g.getFontMetrics().getStringBounds(port.toString(),g);
		if ( maxLabelWidth < (int)textBounds.getWidth() )
		    maxLabelWidth = (int)textBounds.getWidth();
	    }
	}
	// Three pixels of padding beyond the widest label.
	maxLabelWidth += 3;

	// The height is one top row plus the rows of the taller side. When the right side is taller
	// and has bidirectional ports, one extra row is added for the separator. For example, 1 input,
	// 2 outputs and 1 bidirectional port give 16 + 16*4 = 80.
	int realHeight = m_portHeight;
	int outputNum = (outputs != null ? outputs.length : 0)+(inouts != null ? inouts.length : 0);
	int inputNum = inputs != null ? inputs.length : 0;
	if ( outputNum > inputNum ) {
	    if ( inouts != null && inouts.length > 0 )
		realHeight += (m_portHeight*(outputNum+1));
	    else
		realHeight += (m_portHeight*outputNum);
	}
	else
	    realHeight += (m_portHeight*inputNum);

	// The box is twice the widest label, so input labels fill the left half and output labels the
	// right half, centred on the panel.
	m_rectX = (getWidth()/2) - maxLabelWidth;
	m_rectY = (getHeight()/2) - (realHeight/2);
	m_rectWidth = (maxLabelWidth)*2;
	m_rectHeight = realHeight;

	m_topRectX = m_rectX-40;
	m_topRectY = m_rectY-40;
	m_topRectWidth = m_rectWidth+80;
	m_topRectHeight = m_rectHeight+80;

	m_midRectX = m_rectX-20;
	m_midRectY = m_rectY-20;
	m_midRectWidth = m_rectWidth+40;
	m_midRectHeight = m_rectHeight+40;

	// When the panel is more than 20 px narrower or shorter than the outer frame, it is enlarged
	// to frame plus 20 and layout is abandoned without building probes. The redraw flag stays set,
	// so a later paint retries at the new size.
	if ( getWidth() + 20 < m_topRectWidth || m_topRectHeight > getHeight() + 20 ) {
	    setSize(m_topRectWidth+20, m_topRectHeight+20);
	    return false;
	}
	populatePortList(g,inputs,outputs,inouts);
	return true;

    } // createSymbol //

    /**
     * Matches the size createSymbol requests, so an enclosing scroll pane can size the view.
     * Before the first layout all fields are zero, giving 20 by 20.
     */
    public Dimension getPreferredSize()
    {
	return new Dimension(m_topRectWidth+20, m_topRectHeight+20);
    }

    //-------------------------------------------------------------------------
    
    private boolean isRedraw()
    {
	return m_loadPortlist;
    }

    private void enableRedraw(boolean bRedraw)
    {
	m_loadPortlist = bRedraw;
    }

    private void draw(Graphics g)
    {
	if ( isRedraw() ) {
	    // An aborted layout draws nothing this pass.
	    if ( !createSymbol(g) )
		return;
	    enableRedraw(false);
	}

	// center is the rounded-up half. For 5 probes it is 3, giving pairs (0,4), (1,3) and (2,2), so
	// the middle probe of an odd count is drawn twice.
	int center = (m_portList.size()+1)/2;
	int right_port_index = m_portList.size()-1;

	// With no ports, the else branch shows the image instead of a symbol.
	if ( center > 0 ) {
    	    g.setColor(m_symbolColor);

	    if ( m_bDrawExtended ) {
		// A gray rectangle offset by 3 px under the background fill gives the outer frame a drop
		// shadow.
		g.setColor(Color.gray);
		g.fillRect(m_topRectX+2, m_topRectY+2, m_topRectWidth+3, m_topRectHeight+3);
		g.setColor(m_backColor);
		g.fillRect(m_topRectX-1, m_topRectY-1, m_topRectWidth+3, m_topRectHeight+3);
		g.setColor(DATABASE.DEFAULT_BACKGROUND);
		g.drawRect(m_midRectX+1, m_midRectY+1, m_midRectWidth-2, m_midRectHeight-2);
		g.setColor(m_symbolColor);
		g.drawRect(m_midRectX, m_midRectY, m_midRectWidth, m_midRectHeight);
		g.drawRect(m_topRectX, m_topRectY, m_topRectWidth, m_topRectHeight);
		// The module name is written above the inner box and the netlist top name above the middle
		// frame.
		g.drawString(OBJBASE.getNetlist().getModuleName(), m_rectX-15, m_rectY-5);
		g.drawString(OBJBASE.getFlowManager().getNetlistTop(), m_midRectX-15, m_midRectY-5);
	    }
    	    g.drawRect(m_rectX,m_rectY,m_rectWidth,m_rectHeight);
    	    g.setColor(DATABASE.DEFAULT_BACKGROUND);

	    // draw ports pairwise from both ends of the list towards the middle
	    synchronized(this) {
		for ( int i=0; i<center; i++ ) {
	    	    g.setColor(m_symbolColor);
		    ((PortProbe)m_portList.get(i)).draw(g);
	    	    g.setColor(m_symbolColor);
		    ((PortProbe)m_portList.get(right_port_index-i)).draw(g);
		}
	    }
	}
	else {
    	    g.setColor(Color.gray);
    	    // A gray margin 3 px wide frames the image.
    	    g.fillRect(getWidth()/2-(m_imageWidthby2+3),getHeight()/2-(m_imageHeightby2+3),m_imageWidth+6,m_imageHeight+6);
	    g.drawImage(m_image, getWidth()/2 - m_imageWidthby2, getHeight()/2 - m_imageHeightby2, m_imageWidth, m_imageHeight, this);
	}
    } // draw //
	
    //-------------------------------------------------------------------------
    
    private class MyTimerTask extends TimerTask {
	/**
	 * Runs on the timer thread: it marks the layout stale and queues a repaint.
	 */
	public void run() {
	    enableRedraw(true);
	    repaint();
	}
    }

    public void redrawSymbol()
    {
	// Each call cancels the pending task and reschedules, so a burst of notifications within 150
	// ms causes one rebuild.
	m_timerTask.cancel();
	m_timerTask = new MyTimerTask();
	m_timer.schedule(m_timerTask, 150);
    }

    //-------------------------------------------------------------------------
    
    public synchronized void paint(Graphics g)
    {
	String  displayName;

	g.setPaintMode();

	// The extended symbol view uses the HTML background; otherwise the configurable back colour is
	// used.
	if ( m_bDrawExtended && m_drawSymbol )
	    g.setColor(DATABASE.HTML_BACKGROUND);
	else
	    g.setColor(getBackColor());
	g.fillRect(0,0,getWidth(),getHeight());
	if ( m_drawSymbol ) {
	    g.setFont(m_symbolFont);
	    draw(g);
	}
	else {
	    // Leaves a 1 px border in the background colour around a white interior for the image.
	    g.setColor(Color.white);
	    g.fillRect(1,1,getWidth()-2,getHeight()-2);
	    g.drawImage(m_image, getWidth()/2 - m_imageWidthby2, getHeight()/2 - m_imageHeightby2, m_imageWidth, m_imageHeight, this);
	}

	if ( !m_bDrawExtended && !m_bNoActiveCore ) {
	    displayName = OBJBASE.getNetlist().getModuleName();
	    // A null or empty module name falls back to a prompt text.
	    if ( displayName == null || displayName.length() < 1 )
		displayName = "select your core";
	    g.setFont(DATABASE.CONTROL_FONT);
	    Rectangle2D textBounds = g.getFontMetrics().getStringBounds(displayName,g);
	    int textRowX = (int)((double)getWidth()/2-(textBounds.getWidth()/2));
	    g.setColor(getSymbolColor());
	    // The string bounds' y is minus the ascent, so this baseline puts the bottom of the
	    // descenders 3 px above the panel bottom, horizontally centred.
	    g.drawString(displayName,textRowX,(int)((double)getHeight()-textBounds.getHeight()-textBounds.getY()-3));
	}
    }

    //-------------------------------------------------------------------------

    private void mouseOver(MouseEvent e)
    {
	int	x = e.getX();
	int	y = e.getY();
	String	portDescription = "";
	Cursor	cursor = m_defaultCursor;

	// de-highlight the old probe
	if ( m_currentProbe != null ) {
	    // The previous highlight is always cleared first, so at most one probe is highlighted.
	    m_currentProbe.setColor(getSymbolColor());
	    m_currentProbe = null;
	    repaint();
	}

	for ( int i=0; i<m_portList.size(); i++ ) {
	    // The first probe that reports a hit wins; later overlapping probes are ignored.
	    if ( ((PortProbe)m_portList.get(i)).handleMouseOver(x,y) ) {
		// highlight the new probe
		m_currentProbe = (PortProbe)m_portList.get(i);
		m_currentProbe.setColor(m_highlightColor);
		portDescription = m_currentProbe.port.getDescription();
		if ( portDescription == null )
		    portDescription = "";
		repaint();
		break;
	    }
	}
	setCursor(cursor);
	// m_statusBarLabel must be set before mouse movement reaches here; an empty string clears the
	// status text when no probe is hit.
	m_statusBarLabel.setText(portDescription);
    }
    
    //-------------------------------------------------------------------------
    
    public void uninitialize() throws Exception {}
    
}
