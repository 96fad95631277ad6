package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.BaseListener;
import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.SharedAccessInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.controls.WLabel;
import altera.ipbu.flowbase.controls.WTaskButton;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;
import altera.ipbu.flowbase.plugin.ConflictingFile;
import altera.ipbu.flowbase.plugin.PluginInterface;
import altera.ipbu.flowbase.plugin.PluginListener;
import altera.ipbu.flowbase.plugin.PluginSynchronizer;
import altera.ipbu.flowbase.plugin.PluginUIInterface;
import altera.ipbu.flowbase.plugin.PluginWorkerInterface;
import altera.ipbu.flowbase.plugin.SummaryFile;
import altera.ipbu.flowbase.plugin.TaskPanelInterface;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * This class is responsible for managing the plugins associated with the ip toolbench. Plugins are
 * read from the plugin sections of the description data and kept in a hash map by id.
 * It also keeps the worker plugins, the task buttons and the files listed at generation time.
 */
public class DefaultPluginSynchronizer implements PluginSynchronizer, BaseListener, SharedAccessInterface
{
  protected DefaultButtonPanel m_buttonPanel = new DefaultButtonPanel();
  protected SharedObjectsInterface OBJBASE = null;
  protected boolean m_bActiveListener = true;
  /**
   * Order matters: getWorkerList and prepareWorkers use this order, adjusted by each worker's
   * sequence.
   */
  protected Vector m_workerList = new Vector(5);
  protected Vector m_taskList = new Vector(5);
  /**
   * Keyed by plugin id; the first plugin created for an id wins.
   */
  protected Hashtable m_pluginMap = new Hashtable(20);
  protected JLabel m_progressLabel = new WLabel();
  protected JProgressBar m_progressBar = new JProgressBar(0, 100);
  /**
   * Holds both ConflictingFile and SummaryFile entries; duplicates are detected with contains.
   */
  protected Vector m_vecSummaryFiles = new Vector(10);
  protected int m_nStatus = -1;

  public DefaultPluginSynchronizer()
  {
  }

  /**
   * setSharedObjects
   *
   * @param obj SharedObjectsInterface
   */
  public void setSharedObjects(SharedObjectsInterface obj)
  {
    OBJBASE = obj;
  }

  /**
   * initialize
   * BaseInterface method
   */
  public void initialize() throws Exception
  {
    try
    {
      // Cleared so a repeated initialize starts without earlier plugins, tasks or workers.
      m_taskList.clear();
      m_pluginMap.clear();
      m_workerList.clear();

      // Only load in the script plugin if there is a script file
      if (OBJBASE.getFlowManager().getScriptFile() != null)
      {
        if (FlowConstants.isDebugIntermidate())
          System.out.println("MSG DPS-2: Loading script file...");

        // The id is derived from the script file's hash code, so the same script file gives the
        // same id.
        String id = "DPS:" + OBJBASE.getFlowManager().getScriptFile().hashCode();
        UserDataInterface section = OBJBASE.getWizardData().get_section_by_path("PLUGIN " + id);
        section.add_child_data("plugin_script", OBJBASE.getFlowManager().getScriptFile());
        section.add_child_data("class", "altera.ipbu.flowmanager.defaultpack.perl.DefaultPerlPlugin");
        String plugclss = section.get_data_by_path("class");
        if (plugclss != null && plugclss.length() > 0)
        {
          PluginInterface plugin = (PluginInterface)OBJBASE.createObject(plugclss);
          plugin.setPluginData(section);
          plugin.setPluginId(id);
          // The script plugin is initialized here but never put in m_pluginMap, the task list or
          // the worker list, so getPlugin does not return it.
          OBJBASE.getFlowManager().dueMethod(plugin, "initialize");
        }
      }
    }
    catch (Exception e)
    {
      // A failing script plugin is only logged; the plugin sections are still loaded.
      e.printStackTrace(System.err);
    }

    // Creating all plugins from the wizard data plugin section.
    loadPluginSection();

    // Loading the ip toolbench settings resource named in the manifest
    String iptbfile = OBJBASE.getFlowManager().getManifestValue("IPTBSettings");
    if (iptbfile != null && iptbfile.length() > 0)
    {
      // Creating the GUI data object from the resource
      UserDataInterfaceExtension guiData = new UserDataInterfaceExtension(null, OBJBASE);

      guiData.setDataSource(OBJBASE.getAppResource().getResourceURL(iptbfile));
      guiData.initialize();

      OBJBASE.getFlowManagerUI().setGUIData(guiData);

      //
      // Now we'll have to check the template file for the indicated plug in sections to install
      //
      UserDataInterfaceExtension plugsect = (UserDataInterfaceExtension)guiData.get_child_by_path("MEGACORE/PLUGIN_SECTION");
      if (plugsect != null)
      {
        // Template plugins come after the wizard data ones; createPlugin skips ids already
        // created, so wizard data definitions win on duplicate ids.
        processPluginSection(plugsect);
      }

      // Creating all the tasks once all the plugins have been loaded ...
      TaskPanelInterface task = (TaskPanelInterface)OBJBASE.createObject("TaskPanelInterface");
      // The task panel gets a copy, so later additions to m_taskList do not reach it.
      task.setTaskList( (Vector)m_taskList.clone());
      task.initialize();
      OBJBASE.getFlowManagerUI().setTaskComponent(task.getUIComponent());
    }
    else
    {
      // Thrown after the wizard data plugins have already been created.
      throw new NullPointerException("Couldn't locate resource based on manifest value of iptb-ptf");
    }
  }

  protected void loadPluginSection()
  {
    processPluginSection( (UserDataInterfaceExtension) OBJBASE.getWizardData().get_section_by_path("MEGACORE/PLUGIN_SECTION"));
  }

  protected void processPluginSection(UserDataInterfaceExtension sectionPlugin)
  {
    // Comment entries are skipped, non-section entries other than link_to are ignored, and each
    // section goes to createPlugin.
    int ecount = sectionPlugin.get_child_count();
    for (int i = 0; i < ecount; i++)
    {
      UserDataInterfaceExtension data = (UserDataInterfaceExtension) sectionPlugin.get_child(i);
      if (!data.is_comment() )
      {
        if (!data.is_section() )
        {
          // A link_to entry points to another plugin section whose plugins are loaded as well
          if (data.get_name().equals("link_to") )
          {
            try
            {
              UserDataInterfaceExtension linked_data = data.getLinkedData(data.get_data());
              if (linked_data != null)
              {
                processPluginSection(linked_data);
              }
            }
            catch (Exception excp)
            {
              System.err.println("ERROR DPS-3: Failed to resolve link " + data.get_data());
            }
          }
        }
        else
        {
          try
          {
            createPlugin(data);
          }
          catch (Exception excp)
          {
            // One failing plugin is logged and the rest of the section is still processed.
            System.err.println("ERROR DPS-4: Failed to create plugin for id " + data.get_data());
            excp.printStackTrace(System.err);
          }
        }
      }
    }
  }

  /**
   * uninitialize
   * BaseInterface method
   */
  public void uninitialize() throws Exception
  {
  }

  /**
   * Returns this object for the interface names it implements.
   * BaseInterface method
   * @param interfaceName String
   * @return Object
   */
  public Object getNextGenerationObject(String interfaceName)
  {
    if (interfaceName.equals("PluginSynchronizer"))
    {
      return this;
    }
    else if (interfaceName.equals("BaseInterface"))
    {
      return this;
    }
    else if (interfaceName.equals("SharedAccessInterface"))
    {
      return this;
    }
    else
    {
      return null;
    }
  }

  /**
   * activatePlugin
   *
   * @param id String
   */
  public void activatePlugin(String id)
  {
    try
    {
      PluginInterface plugin = getPlugin(id);
      // Only the first matching type is acted on; an unknown id gives null, which matches none of
      // them and does nothing.
      if (plugin instanceof PluginUIInterface)
      {
        ( (PluginUIInterface)plugin).activate();
      }
      else if (plugin instanceof PluginWorkerInterface)
      {
        ( (PluginWorkerInterface)plugin).start();
      }
      else if (plugin instanceof PluginListener)
      {
        if ( ( (PluginListener)plugin).isActiveListener())
        {
          ( (PluginListener)plugin).pluginNotification(null, 10000, this);
        }
      }
    }
    catch (Exception excp)
    {
      System.err.println("ERROR DPS-1: Couldn't activate plug in " + id);
      excp.printStackTrace();
    }
  }

  /**
   * getPlugin
   *
   * @param id String
   * @return PluginInterface
   */
  public PluginInterface getPlugin(String id)
  {
    return (PluginInterface)m_pluginMap.get(id);
  }

  /**
   * isActiveListener
   *
   * @return boolean
   */
  public boolean isActiveListener()
  {
    return m_bActiveListener;
  }

  /**
   * createPlugin
   *
   * @param data UserDataInterface
   */
  public void createPlugin(UserDataInterface data) throws Exception
  {
    if (data != null)
    {
      if (data.get_name().equals("PLUGIN") )
      {
        String plugclss = data.get_data_by_path("class");
        String id = data.get_data();

        // A repeated id is skipped silently, so the first definition of an id stays.
        if (getPlugin(id) != null)
        {
          if (FlowConstants.isDebugComplete())
            System.out.println("MSG DPS-4: Plug-in already created for id " + id);
          return;
        }

        // A plugin is enabled unless its id has a false value in the private section; a missing
        // entry defaults to "1".
        if (!StaticValues.getBoolean(OBJBASE.getNetlist().getPrivateSection().getValue(id, "1")))
        {
          if (FlowConstants.isDebugComplete())
            System.out.println("MSG DPS-3: Plug in " + id + " is disabled, either through command line or in the Wizard.ptf");
          return;
        }

        if (FlowConstants.isDebugIntermidate())
          System.out.println("MSG DPS-1: Creating plug-in " + id);

        // A PLUGIN section without a class creates nothing and raises no error.
        if (plugclss != null && plugclss.length() > 0)
        {
          PluginInterface plugin = (PluginInterface)OBJBASE.createObject(plugclss);
          plugin.setPluginData(data);
          plugin.setPluginId(id);
          // If initialize or the task creation throws, the plugin is not stored, so the same id
          // can be created again later.
          plugin.initialize();
          createIPToolbenchTask(plugin, data);
          m_pluginMap.put(id, plugin);
          if (plugin instanceof PluginWorkerInterface)
          {
            addWorker( (PluginWorkerInterface)plugin);
          }
        }
      }
      else
      {
        throw new Exception("Invalid element found in PLUGIN_SECTION " + data.get_name());
      }
    }
    else
    {
      throw new NullPointerException();
    }
  }

  public synchronized void addWorker(PluginWorkerInterface worker)
  {
    if (!m_workerList.contains(worker))
    {
      m_workerList.add(worker);
    }
  }

  public synchronized void insertWorker(PluginWorkerInterface worker, int seq)
  {
    // seq is a zero-based position. Moving A to 2 in [A, B, C] removes it first, giving [B, C],
    // then [B, C, A]; a position past the end appends.
    if (seq >= 0)
    {
      if (m_workerList.contains(worker))
      {
        m_workerList.remove(worker);
      }
      if (seq <= m_workerList.size() )
        m_workerList.add(seq, worker);
      else
        m_workerList.add(worker);
    }
    else
    {
      // A negative seq appends the worker only if it is not already listed.
      addWorker(worker);
    }
  }

  public synchronized void removeWorker(PluginWorkerInterface worker)
  {
    if (m_workerList.contains(worker))
    {
      m_workerList.remove(worker);
    }
  }

  /**
   * getWorkerList
   *
   * @return PluginWorkerInterface[]
   */
  public synchronized PluginWorkerInterface[] getWorkerList()
  {
    // Works on a copy so the stored order is untouched. Sequences are one-based: with A, B, C
    // where only C has sequence 1, the result is [C, A, B].
    Vector orderly = (Vector)m_workerList.clone();
    for (int i = 0; i < m_workerList.size(); i++)
    {
      PluginWorkerInterface worker = (PluginWorkerInterface)m_workerList.get(i);
      // canWork is asked again on every call, so a worker can drop in and out of the result.
      if (!worker.canWork())
      {
        // Leave out workers that can't work
        orderly.remove(worker);
      }
      else if (worker.getSequence() > 0 && worker.getSequence() <= orderly.size() )
      {
        orderly.remove(worker);
        orderly.insertElementAt(worker, worker.getSequence() - 1);
      }
    }
    PluginWorkerInterface[] workers = new PluginWorkerInterface[orderly.size()];
    for (int i = 0; i < orderly.size(); i++)
    {
      workers[i] = (PluginWorkerInterface)orderly.get(i);
    }
    return workers;
  }

  /**
   * getProgressLabel
   *
   * @return JLabel
   */
  public JLabel getProgressLabel()
  {
    return m_progressLabel;
  }

  /**
   * getProgressBar
   *
   * @return JProgressBar
   */
  public JProgressBar getProgressBar()
  {
    return m_progressBar;
  }

  /**
   * addGenerateTimeFile
   *
   * @param confFile ConflictingFile
   */
  public void addGenerateTimeFile(ConflictingFile confFile)
  {
    if (!m_vecSummaryFiles.contains(confFile))
    {
      m_vecSummaryFiles.add(confFile);
    }
  }

  /**
   * addGenerateTimeFile
   *
   * @param sumFile SummaryFile
   */
  public void addGenerateTimeFile(SummaryFile sumFile)
  {
    if (!m_vecSummaryFiles.contains(sumFile))
    {
      m_vecSummaryFiles.add(sumFile);
    }
  }

  /**
   * addGenerateTimeFile
   *
   * @param relname String
   * @param description String
   */
  public void addGenerateTimeFile(String relname, String description)
  {
    // relname is resolved against the current output directory.
    SummaryFile sumFile = new SummaryFile(new File(OBJBASE.getFlowManager().getOutputDirectory(), relname), description);
    addGenerateTimeFile(sumFile);
  }

  public SummaryFile[] getGenerateTimeFiles()
  {
    if (m_vecSummaryFiles.size() > 0)
    {
      SummaryFile[] files = new SummaryFile[m_vecSummaryFiles.size()];
      for (int i = 0; i < m_vecSummaryFiles.size(); i++)
      {
        files[i] = (SummaryFile)m_vecSummaryFiles.get(i);
      }
      return files;
    }
    // Returns null rather than an empty array when no files were listed.
    return null;
  }

  /**
   * prepareWorkers
   *
   * @throws Exception
   */
  public void prepareWorkers() throws Exception
  {
    // Files from a previous generation are dropped before the workers prepare; a worker throwing
    // from prepare stops the remaining ones.
    m_vecSummaryFiles.clear();
    PluginWorkerInterface[] workers = getWorkerList();

    for (int i = 0; i < workers.length; i++)
    {
      workers[i].prepare();
    }
  }

  /**
   * getStatus
   *
   * @return int
   */
  public int getStatus()
  {
    return m_nStatus;
  }

  /**
   * setStatus
   *
   * @param status int
   */
  public void setStatus(int status)
  {
    m_nStatus = status;
  }

  /**
   * Creates the WTaskButton component from the TASK section of a plugin
   * section, when the plugin task is visible, and adds it to the task list.
   *
   * @param pi PluginInterface
   * @param section UserDataInterface
   */
  protected void createIPToolbenchTask(PluginInterface pi, UserDataInterface section) throws Exception
  {
    UserDataInterface tSect = section.get_child_by_path("TASK");
    // A task is made only when the section has a TASK child and plugin_task_visible is not false.
    if (tSect != null && pi.getBooleanParamValue("plugin_task_visible", true) )
    {
      // Without a TASK name, the window_title parameter is used for the task.
      if (tSect.get_data() == null || tSect.get_data().length() < 1)
      {
        tSect.set_data(section.get_data_by_path("window_title"));
      }

      WTaskButton tButton = new WTaskButton(tSect, OBJBASE.getAppResource());
      // The button's action command carries the plugin id.
      tButton.setActionCommand(pi.getPluginId());

      // Unless said otherwise in the description data, then the button is enabled
      tButton.setEnabled(pi.getBooleanParamValue("plugin_task_enabled", true));

      // The button listens to the plugin's private section.
      OBJBASE.getNetlist().getPrivateSection().getPluginPrivateSection(pi.getPluginId()).addListener(tButton);
      if (!m_taskList.contains(tButton))
      {
        m_taskList.add(tButton);
      }
    }
  }
}
