package altera.ipbu.launcher;

import altera.ipbu.flowmanager.FlowManagerMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The launcher of IP Toolbench and its class loader: jars (the wizard jar, additional jars) are added
 * to it while the flow runs, and it answers the manifest values of those jars and of the product.
 */
public class IPClassLoader extends URLClassLoader
{
	/** The loader of the running IP Toolbench, set by the launcher. */
	public static IPClassLoader		CLASS_LOADER		= null;

	/** The product's manifest, a class-path resource (it is also the manifest of flowmanager.jar). */
	private static final String		PRODUCT_MANIFEST	= "altera/ipbu/flowmanager/MANIFEST.MF";

	private Hashtable	m_jarFiles			= new Hashtable();	// Added jars: path key -> JarFile
	private Vector		m_manifests			= new Vector();		// Manifests of the added jars, in the order added
	private Manifest	m_productManifest	= new Manifest();

	/**
	 * Constructor.
	 * The parent is the loader that loaded this class.
	 * @throws IOException if the product's manifest cannot be read.
	 */
	public IPClassLoader() throws IOException
	{
		super(new URL[0], IPClassLoader.class.getClassLoader());
		InputStream	in = getResourceAsStream(PRODUCT_MANIFEST);
		if (in != null)
		{
			m_productManifest.read(in);
			in.close();
		}
	}

	/**
	 * Start of IP Toolbench.
	 * @param args the command line.
	 * @throws IOException if the product's manifest cannot be read.
	 */
	public static void main(String[] args) throws IOException
	{
		CLASS_LOADER = new IPClassLoader();
		FlowManagerMain.iptb_main(args, null);
	}

	private static String getKey(String pathJarFile)
	{
		return pathJarFile.startsWith("jar:") ? pathJarFile : new File(pathJarFile).getAbsolutePath();
	}

	/**
	 * addJarFile.
	 * Adds a jar to the search path; a jar added before is ignored.
	 * @param pathJarFile a file path, or a URL of the form "jar:&lt;url&gt;!/".
	 * @throws IOException if the jar cannot be opened.
	 */
	public void addJarFile(String pathJarFile) throws IOException
	{
		String	key = getKey(pathJarFile);
		if (m_jarFiles.containsKey(key))
			return;
		URL		url;
		JarFile	jar;
		if (pathJarFile.startsWith("jar:"))
		{
			url = new URL(pathJarFile);
			jar = ((JarURLConnection) url.openConnection()).getJarFile();
		}
		else
		{
			jar = new JarFile(pathJarFile);
			url = new File(pathJarFile).toURI().toURL();
		}
		addURL(url);
		m_jarFiles.put(key, jar);
		if (jar.getManifest() != null)
			m_manifests.add(jar.getManifest());
	}

	/**
	 * getResourceFromJar.
	 * @param resourceName the resource path.
	 * @return byte[] the resource data, null if resourceName is null or the resource is not found.
	 */
	public byte[] getResourceFromJar(String resourceName)
	{
		if (resourceName == null)
			return null;
		InputStream	in = getResourceAsStream(resourceName);
		if (in == null)
			return null;
		try
		{
			ByteArrayOutputStream	out = new ByteArrayOutputStream();
			byte					buffer[] = new byte[8192];
			int						n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * getResourceURL.
	 * @param resourceName the resource path.
	 * @return URL the resource URL, null if not found.
	 */
	public URL getResourceURL(String resourceName)
	{
		return getResource(resourceName);
	}

	/**
	 * getJarFileObject.
	 * @param pathJarFile the path the jar was added with.
	 * @return JarFile the jar, null if it has not been added.
	 */
	public JarFile getJarFileObject(String pathJarFile)
	{
		return (JarFile) m_jarFiles.get(getKey(pathJarFile));
	}

	/**
	 * getManifestObject.
	 * @param pathJarFile the path the jar was added with.
	 * @return Manifest the manifest of the jar, null if the jar has not been added or has none.
	 * @throws IOException if the manifest cannot be read.
	 */
	public Manifest getManifestObject(String pathJarFile) throws IOException
	{
		JarFile	jar = getJarFileObject(pathJarFile);
		return jar == null ? null : jar.getManifest();
	}

	/**
	 * getManifestValue.
	 * Looks the key up in the main attributes of the added jars' manifests, then of the product's manifest.
	 * @param key the attribute name.
	 * @return String the value, null if not found or if key is no legal attribute name (e.g. a class name).
	 */
	public String getManifestValue(String key)
	{
		Attributes.Name	name;
		try
			{ name = new Attributes.Name(key); }
		catch (Exception e)
			{ return null; }
		for (int i = 0; i < m_manifests.size(); i++)
		{
			String	value = ((Manifest) m_manifests.get(i)).getMainAttributes().getValue(name);
			if (value != null)
				return value;
		}
		return m_productManifest.getMainAttributes().getValue(name);
	}
}
