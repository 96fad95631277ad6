/*
 * Stand-in for ePerlJNI, the bridge into the Perl interpreter that the native eperl library embeds, which cannot be
 * had: the machine's perl does the work. The ePerlJNI objects of one IP Toolbench session (one shared objects hub)
 * share one resident perl process, as the Perl plugins share one interpreter: the first init_ePerlJNI starts it
 * with its argv (later ones add their -I paths) in the project directory, the exit_ePerlJNI matching the last init
 * ends it. Java and perl exchange messages over perl's stdin and stdout (ePerlJNI.pl beside this class is the
 * perl side): code to evaluate, subs to call, and perl's calls of methods of the Java objects it was given.
 * Strings, numbers and booleans reach perl as their text, other objects as handles. What perl prints goes to
 * System.out and System.err.
 */
package altera.ipbu.flowbase.perl;

import altera.ipbu.flowbase.SharedObjectsInterface;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class ePerlJNI
{
	private static final String MARK = "\u0001ePerlJNI ";
	private static final Hashtable SESSIONS = new Hashtable();	// shared objects hub -> its Perl

	private SharedObjectsInterface m_objBase;

	/** The resident perl process of a session and the Java objects it holds handles of. */
	private static class Perl
	{
		Process process;
		OutputStream in;
		InputStream out;
		Vector objects = new Vector();
		IdentityHashMap handles = new IdentityHashMap();
		int users;
	}

	public ePerlJNI(SharedObjectsInterface objBase)
	{
		m_objBase = objBase;
	}

	/**
	 * Starts the session's perl with argv (argv[0] is the program name) and the loop of ePerlJNI.pl, or adds the
	 * -I paths of argv to the running one.
	 */
	public int init_ePerlJNI(String[] argv) throws Exception
	{
		synchronized (SESSIONS)
		{
			Perl perl = (Perl) SESSIONS.get(m_objBase);
			if (perl == null)
			{
				Vector command = new Vector(Arrays.asList(argv));
				command.set(0, "perl");
				command.add("-e");
				command.add(";" + resource("ePerlJNI.pl"));
				ProcessBuilder builder = new ProcessBuilder(command);
				String dir = m_objBase.getFlowManager().getProjectDirectory();
				if (dir != null && new File(dir).isDirectory())
					builder.directory(new File(dir));
				perl = new Perl();
				perl.process = builder.start();
				perl.in = perl.process.getOutputStream();
				perl.out = new BufferedInputStream(perl.process.getInputStream());
				copyToSystemErr(perl.process.getErrorStream());
				SESSIONS.put(m_objBase, perl);
			}
			else
			{
				for (int i = 1; i < argv.length; i++)
					if (argv[i].startsWith("-I"))
						talk(perl, "eval", new Object[] {"unshift @INC, '" + argv[i].substring(2).replaceAll("([\\\\'])", "\\\\$1") + "';"});
			}
			perl.users++;
			return 0;
		}
	}

	/**
	 * Evaluates the code in package main.
	 */
	public int run_Perl_Script(String script) throws Exception
	{
		talk(session(), "eval", new Object[] {script});
		return 0;
	}

	public int run_Perl_Script(byte[] script) throws Exception
	{
		talk(session(), "eval", new Object[] {script});
		return 0;
	}

	/**
	 * Compiles a plugin script into the package of the plugin id, through the shell script's ePerl::eval_buffer.
	 */
	public int eval_Perl_Buffer(String script, String pluginId) throws Exception
	{
		talk(session(), "call", new Object[] {"ePerl::eval_buffer", pluginId, script});
		return 0;
	}

	public int eval_Perl_Buffer(byte[] script, String pluginId) throws Exception
	{
		talk(session(), "call", new Object[] {"ePerl::eval_buffer", pluginId, script});
		return 0;
	}

	/**
	 * Calls the sub args[1] of the package of plugin id args[0] with the other arguments, through the shell
	 * script's ePerl::call, and waits until it returns.
	 * @return Object what the sub returns.
	 * @throws Exception with perl's message when the sub dies.
	 */
	public Object eval_Perl_Function(Object[] args) throws Exception
	{
		Object[] fields = new Object[args.length + 1];
		fields[0] = "ePerl::call";
		System.arraycopy(args, 0, fields, 1, args.length);
		return talk(session(), "call", fields);
	}

	/**
	 * Ends the session's perl once every init has had its exit.
	 */
	public int exit_ePerlJNI() throws Exception
	{
		synchronized (SESSIONS)
		{
			Perl perl = (Perl) SESSIONS.get(m_objBase);
			if (perl != null && --perl.users <= 0)
			{
				SESSIONS.remove(m_objBase);
				perl.in.close();
				perl.process.waitFor(10, TimeUnit.SECONDS);
			}
			return 0;
		}
	}

	private Perl session() throws Exception
	{
		Perl perl = (Perl) SESSIONS.get(m_objBase);
		if (perl == null)
			throw new IllegalStateException("ePerlJNI: perl is not running");
		return perl;
	}

	private static String resource(String name) throws IOException
	{
		InputStream in = ePerlJNI.class.getResourceAsStream(name);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1; c = in.read())
			text.write(c);
		in.close();
		return text.toString("UTF-8");
	}

	private static void copyToSystemErr(final InputStream err)
	{
		Thread pump = new Thread("perl stderr")
		{
			public void run()
			{
				try
				{
					BufferedReader reader = new BufferedReader(new InputStreamReader(err));
					for (String line = reader.readLine(); line != null; line = reader.readLine())
						System.err.println(line);
				}
				catch (IOException e)
				{
				}
			}
		};
		pump.setDaemon(true);
		pump.start();
	}

	/**
	 * Sends a message to perl and serves perl's messages until its answer; perl's other output goes to System.out.
	 */
	private Object talk(Perl perl, String kind, Object[] fields) throws Exception
	{
		synchronized (SESSIONS)
		{
			send(perl, kind, fields);
			while (true)
			{
				String line = readLine(perl.out);
				if (line == null)
					throw new IOException("ePerlJNI: perl ended");
				int mark = line.indexOf(MARK);
				if (mark < 0)
				{
					System.out.println(line);
					continue;
				}
				System.out.print(line.substring(0, mark));
				String[] head = line.substring(mark + MARK.length()).split(" ");
				Object[] message = new Object[Integer.parseInt(head[1])];
				for (int i = 0; i < message.length; i++)
				{
					String field = readLine(perl.out);
					byte[] data = new byte[Integer.parseInt(field.substring(1))];
					new DataInputStream(perl.out).readFully(data);
					String text = new String(data, "UTF-8");
					message[i] = field.charAt(0) == 'u' ? null : field.charAt(0) == 'o' ? perl.objects.get(Integer.parseInt(text)) : text;
				}
				if (head[0].equals("return"))
					return message[0];
				if (head[0].equals("die"))
					throw new Exception("Perl: " + String.valueOf(message[0]).trim());
				try
				{
					send(perl, "return", new Object[] {callJava(message)});
				}
				catch (Throwable e)
				{
					send(perl, "die", new Object[] {(e instanceof InvocationTargetException ? e.getCause() : e).toString()});
				}
			}
		}
	}

	private static void send(Perl perl, String kind, Object[] fields) throws IOException
	{
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		message.write((MARK + kind + " " + fields.length + "\n").getBytes("UTF-8"));
		for (int i = 0; i < fields.length; i++)
		{
			Object field = fields[i];
			char type = 's';
			byte[] data;
			if (field == null)
			{
				type = 'u';
				data = new byte[0];
			}
			else if (field instanceof byte[])
				data = (byte[]) field;
			else if (field instanceof Boolean)
				data = ((Boolean) field).booleanValue() ? "1".getBytes() : new byte[0];
			else if (field instanceof String || field instanceof Number || field instanceof Character)
				data = field.toString().getBytes("UTF-8");
			else
			{
				type = 'o';
				Integer handle = (Integer) perl.handles.get(field);
				if (handle == null)
				{
					handle = new Integer(perl.objects.size());
					perl.objects.add(field);
					perl.handles.put(field, handle);
				}
				data = handle.toString().getBytes();
			}
			message.write((type + "" + data.length + "\n").getBytes("UTF-8"));
			message.write(data);
		}
		perl.in.write(message.toByteArray());
		perl.in.flush();
	}

	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c = in.read();
		if (c == -1)
			return null;
		for (; c != -1 && c != '\n'; c = in.read())
			line.write(c);
		return line.toString("UTF-8");
	}

	/**
	 * Perl's call {object or class name, method or "new", arguments...}: a method of the object, a static method
	 * or constructor of the class (from the application's class loader).
	 */
	private Object callJava(Object[] call) throws Exception
	{
		Object target = call[0];
		String name = (String) call[1];
		Object[] args = Arrays.copyOfRange(call, 2, call.length);
		boolean isClass = target instanceof String;
		Class type = isClass ? m_objBase.getAppResource().getApplicationClassLoader().loadClass((String) target) : target.getClass();
		for (int pass = 0; pass < 2; pass++)
		{
			if (isClass && name.equals("new"))
			{
				Constructor[] constructors = type.getConstructors();
				for (int i = 0; i < constructors.length; i++)
				{
					Object[] converted = convert(constructors[i].getParameterTypes(), args, pass == 1);
					if (converted != null)
						return constructors[i].newInstance(converted);
				}
				continue;
			}
			for (Class c = type; c != null; c = c.getSuperclass())
			{
				Method[] methods = c.getDeclaredMethods();
				for (int i = 0; i < methods.length; i++)
				{
					Method m = methods[i];
					Object[] converted = m.getName().equals(name) && isClass == Modifier.isStatic(m.getModifiers())
						? convert(m.getParameterTypes(), args, pass == 1) : null;
					if (converted == null)
						continue;
					try
					{
						m.setAccessible(true);
					}
					catch (RuntimeException e)
					{
						continue;
					}
					return m.invoke(isClass ? null : target, converted);
				}
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.length + " arguments");
	}

	/**
	 * @return the arguments for the parameter types, null if they don't fit; loose turns text into int and boolean.
	 */
	private static Object[] convert(Class[] types, Object[] args, boolean loose)
	{
		if (types.length != args.length)
			return null;
		Object[] converted = new Object[args.length];
		for (int i = 0; i < args.length; i++)
		{
			Class t = types[i];
			if (args[i] == null ? !t.isPrimitive() : t.isInstance(args[i]))
				converted[i] = args[i];
			else if (loose && args[i] instanceof String && (t == int.class || t == Integer.class))
			{
				try
				{
					converted[i] = Integer.valueOf((String) args[i]);
				}
				catch (NumberFormatException e)
				{
					return null;
				}
			}
			else if (loose && args[i] instanceof String && (t == boolean.class || t == Boolean.class))
				converted[i] = Boolean.valueOf(args[i].equals("1") || ((String) args[i]).equalsIgnoreCase("true"));
			else
				return null;
		}
		return converted;
	}
}
