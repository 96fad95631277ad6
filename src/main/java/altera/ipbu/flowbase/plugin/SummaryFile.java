package altera.ipbu.flowbase.plugin;

import java.io.File;

/**
 * A file written by the generation, with its description for the file summary.
 */
public class SummaryFile extends File
{
  protected String m_description;

  public SummaryFile(File file, String description)
  {
    super(file.getPath());
    m_description = description;
  }

  /**
   * @return the row of the file summary table (File, Description)
   */
  public String getHTML()
  {
    return "<TR><TD>" + getName() + "</TD><TD>" + (m_description == null ? "" : m_description) + "</TD></TR>";
  }
}
