package altera.ipbu.flowbase.plugin;

import java.io.File;

/**
 * An existing design file with the name of the variation file but another extension.
 */
public class ConflictingFile extends SummaryFile
{
  public ConflictingFile(File file, String description)
  {
    super(file, description);
  }
}
