/*
 * Checks that a fresh loader answers manifest keys from the product's own manifest and gives null
 * for keys it lacks. It then builds a jar in a per-test temporary folder, with a manifest and one
 * entry, adds it, and expects its manifest values to take precedence over the product's and its
 * entry to be readable as bytes.
 */
package altera.ipbu.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The launcher's loader: object ids and settings from the manifests, resources of added core jars.
 */
public class IPClassLoaderTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void manifestValuesComeFromAddedJarsFirstThenFromTheProduct() throws Exception
   {
      IPClassLoader loader = new IPClassLoader();
      assertEquals("altera.ipbu.flowmanager.data.FlowManagerDatabase", loader.getManifestValue("StateMachineInterface"));
      assertNull(loader.getManifestValue("Wizard-Database"));
      // createObject looks class names up as keys too: no value, no exception
      assertNull(loader.getManifestValue("altera.ipbu.flowmanager.defaultpack.DefaultDebugObject"));

      Manifest manifest = new Manifest();
      manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
      manifest.getMainAttributes().putValue("Wizard-Database", "cores/x/wizard.ptf");
      manifest.getMainAttributes().putValue("StateMachineInterface", "x.Database");
      File jar = new File(tmp.getRoot(), "x.jar");
      JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
      out.putNextEntry(new ZipEntry("cores/x/wizard.ptf"));
      out.write("MEGACORE { }".getBytes());
      out.close();

      // Before addJarFile the loader knows neither the jar nor its entry.
      assertNull(loader.getJarFileObject(jar.getPath()));
      assertNull(loader.getResourceFromJar("cores/x/wizard.ptf"));
      loader.addJarFile(jar.getPath());
      assertNotNull(loader.getJarFileObject(jar.getPath()));
      assertEquals("cores/x/wizard.ptf", loader.getManifestValue("Wizard-Database"));
      // The added jar's value replaces the product's for the same key.
      assertEquals("x.Database", loader.getManifestValue("StateMachineInterface"));
      assertArrayEquals("MEGACORE { }".getBytes(), loader.getResourceFromJar("cores/x/wizard.ptf"));
   }
}
