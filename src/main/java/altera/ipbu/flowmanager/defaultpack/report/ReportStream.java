/*
 * Redirects PrintStream output into a Swing text Document, so anything printed to this stream is
 * appended to the report's text. Every print and println overload converts its argument with
 * String.valueOf and passes it on to addText, which inserts at the document's current end; println
 * adds StaticValues.NL. The byte-level write methods also go through print, and flush empties the
 * document instead of pushing bytes out.
 */
package altera.ipbu.flowmanager.defaultpack.report;

import altera.ipbu.flowbase.StaticValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.text.Document;

/** extends PrintStream and overrides all common print commands to 
 * add text to document, so the text can be shown in report step
 */

public class ReportStream extends PrintStream {

    Document m_document;

    public ReportStream(Document p_document) throws Exception {
        // The superclass needs a real OutputStream, so a temporary file is created;
        // File.createTempFile throws if the file cannot be made, which is why the constructor
        // declares Exception.
        super(new FileOutputStream(File.createTempFile("iptb_report",".log")));
        m_document = p_document;
    }
    protected void addText(String p_msg) {
        try {
            // Inserting at getLength() appends, so successive prints keep their order; a
            // BadLocationException or any other failure is silently dropped.
            m_document.insertString(m_document.getLength(), p_msg, null);
        } catch (Exception e) {
        }       
    }
    public PrintStream getPrintStream() {
        return null;
    }
 
    public void print(int p_msg) { 
        print(String.valueOf(p_msg)); 
    }
    public void print(char c) {
        print( String.valueOf(c) );
    }
    public void print(float f) {
        print( String.valueOf(f) );
    }
    public void print(double d) {
        print( String.valueOf(d) );
    }
    public void print(long l) {
        print( String.valueOf(l) );
    }
    public void print(boolean b) {
        print( String.valueOf(b) );
    }
    public void print(String s) {
        addText(s);
    }
    public void print(char[] s) {
        print( String.valueOf(s) );
    }
    public void print(Object o) {
        print( String.valueOf(o) );
    }

    
    public void println() {
        addText(StaticValues.NL);
    }
    public void println(int p_msg) { 
        println(String.valueOf(p_msg)); 
    }
    public void println(char c) {
        println( String.valueOf(c) );
    }
    public void println(float f) {
        println( String.valueOf(f) );
    }
    public void println(double d) {
        println( String.valueOf(d) );
    }
    public void println(long l) {
        println( String.valueOf(l) );
    }
    public void println(boolean b) {
        println( String.valueOf(b) );
    }
    public void println(String s) {
        addText(s + StaticValues.NL);
    }
    public void println(char[] s) {
        println( String.valueOf(s) );
    }
    public void println(Object o) {
        println( String.valueOf(o) );
    }

    /** clears the document */
    public void flush() {
        try {
            m_document.remove(0,m_document.getLength());
        } catch ( Exception e) {
        }
    }

    public void write(int b) {
        // The int is narrowed to a char, so write(65) inserts "A".
        print( String.valueOf((char) b) );
    }
    public void write(byte[] buf, int off, int len) {
        // Decodes the slice with the platform default charset before appending it.
        print( new String(buf, off, len) );
    }
}
