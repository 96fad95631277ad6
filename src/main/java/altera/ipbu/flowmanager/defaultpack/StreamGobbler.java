/*
 * Reads a stream line by line on its own thread until end of stream, storing each line in the
 * viewer's iniFile field. Each line overwrites the last, so the field ends up holding the final
 * line read.
 */
package altera.ipbu.flowmanager.defaultpack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamGobbler extends Thread
{
    InputStream is;
    String type;
    String iniFile;
    DefaultHtmlViewer viewer;
    
    StreamGobbler(InputStream is, String type, DefaultHtmlViewer v)
    {
        this.is = is;
        this.type = type;
        viewer = v;
    }
    
    public void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line=null;
            while ( (line = br.readLine()) != null)
            {
                viewer.iniFile = line;
            }
        } catch (IOException ioe)
        {
            // An IOException ends the reading and is only printed; the field keeps the last line
            // read before it.
            System.out.println("IOException in StreamGobbler.run()\t----------- "+ioe.toString());
        }
    }
}
